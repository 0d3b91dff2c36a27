/*
 * Tests the signed-in wishlist sync end to end against the test content server. The test launches
 * the app and stores a social login in PrefManager. It persists two wishlists owned by that
 * profile, then runs the SYNC_WISHLIST request twice: once to send the new lists, and once after
 * one list is flagged for deletion. After each sync it reads the owner's lists back from the
 * database, and it also checks that the synced public list is left as it was.
 */
package com.lansavex.library.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.SocialProfile;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.PrefManager;

import host.AppHost;
import host.ContentServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WishlistSyncTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	@After
	public void logOut() {
		// Frees PrefManager after each test so the stored social login does not carry over into
		// the next one.
		PrefManager.freeResources();
	}

	/**
	 * Signed in, the wishlist sync sends the changed lists, deletes the removed ones on the
	 * server, and then keeps the owner's lists as the server has them.
	 */
	@Test
	public void signedInSyncSendsChangedListsDeletesRemovedOnesAndRefetches() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHost host = new AppHost(null);
		host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		DBManager db = DBManager.getInstance();
		assertEquals("Weekend FVG", db.getWishlistsByOwner("myfvg_social_id").get(0).getTitle());

		// Load, set and save build the stored login that the sync reads. Profile id u1 is the
		// owner given to the two wishlists below.
		PrefManager.getInstance().load(app);
		PrefManager.getInstance().setLastUserSocialType("FB");
		PrefManager.getInstance().setLastSocialProfileResponse(new JSONObject("{\"id\":\"u1\",\"name\":\"Ann\"}"));
		PrefManager.getInstance().save(app);
		SocialProfile ann = new SocialProfile();
		ann.setId("u1");
		Wishlist trip = wishlist("w-trip", ann);
		Wishlist old = wishlist("w-old", ann);
		BaseContent beach = db.getBaseContent("1001");
		beach.setMyFvgStartDate(1751673600000L);
		db.associateWishlistBaseContents(trip, beach);
		sync(host);
		// After the first sync the new list carries flag 1, and both lists of u1 are kept.
		assertEquals(1, db.getWishlistsByOwner("u1").get(0).getFlag());
		assertEquals(2, db.getWishlistsByOwner("u1").size());

		// Flag 2 marks the list for deletion; the next sync removes it from the database.
		old.setFlag(2);
		db.persist(old);
		sync(host);
		List<Wishlist> lists = db.getWishlistsByOwner("u1");
		assertEquals(1, lists.size());
		assertEquals("w-trip", lists.get(0).getWishlistid());
		List<BaseContent> contents = db.getWishlistBaseContents(lists.get(0));
		assertEquals("1001", contents.get(0).getBaseContentId());
		// The start date set before the first sync comes back unchanged after the refetch.
		assertEquals(1751673600000L, contents.get(0).getMyFvgStartDate());
		assertEquals("Weekend FVG", db.getWishlistsByOwner("myfvg_social_id").get(0).getTitle());
		// On a device, a service stopped with stopService drops the requests queued behind.
		assertNull(shadowOf(app).getNextStoppedService());
	}

	/**
	 * Persists a wishlist titled with its own id and owned by the given profile.
	 */
	private static Wishlist wishlist(String id, SocialProfile owner) throws Exception {
		Wishlist w = new Wishlist();
		w.setWishlistid(id);
		w.setTitle(id);
		w.setSocialProfile(owner);
		DBManager.getInstance().persist(w);
		return w;
	}

	/** As MyFVG asks for it after a change. */
	private static void sync(AppHost host) {
		// Starts the sync as a plain request and settles the host before returning, so the checks
		// read the sync's outcome.
		RESTClientManager.getInstance().performRequest(RuntimeEnvironment.getApplication(),
				RESTClientInterface.RESTAction.SYNC_WISHLIST.name(), RESTClientInterface.RESTAction.SYNC_WISHLIST, null);
		host.settle(500);
	}
}
