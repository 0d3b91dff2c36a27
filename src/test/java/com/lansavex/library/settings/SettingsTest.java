/*
 * Opens the settings in MainActivity before each test and checks what they store and start. The
 * tests cover the flexibility-day counter and AR radius in PrefManager, social login with a
 * stubbed Twitter profile and logout, and the offline toggles that start the sync services and
 * show their progress. The @After hook clears the Twitter stub property. The helpers find the
 * radius segment, poll the main looper, drain the started-service queue and read label text.
 */
package com.lansavex.library.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.model.network.offline.SyncImageService;
import com.lansavex.library.model.network.offline.SyncMapBroadcastMessage;
import com.lansavex.library.model.network.offline.SyncMapService;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.PrefManager;

import host.AppHost;
import host.ContentServerRule;

import it.fvg.turismo.fvglive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	private AppHost host;
	private MainActivity main;

	/** The gear overlay opens the settings. */
	@Before
	public void openSettings() {
		host = new AppHost(null);
		main = (MainActivity) host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		// host.tap takes the view id by its resource name.
		host.tap("main_frame_overlay_setting");
	}

	@After
	public void signOut() {
		System.clearProperty("stubs.twitter.profile");
	}

	@Test
	public void flexibilityDaysAndArRadiusAreStored() {
		// The counter is read first so the checks are relative: 3 days becomes 4, then 2 after two
		// removals.
		int days = PrefManager.getInstance().getFlexibilityCounter();
		host.tap("settings_flexibility_add_button");
		assertEquals(days + 1, PrefManager.getInstance().getFlexibilityCounter());
		host.tap("settings_flexibility_remove_button");
		host.tap("settings_flexibility_remove_button");
		assertEquals(String.valueOf(days - 1), text(R.id.settings_flexibility_counter_label));

		// The segment is found by its visible label; tapping it stores a radius of 2500.
		View radius2500 = segment("2500");
		radius2500.performClick();
		assertEquals(2500, PrefManager.getInstance().getArgeoRadius());
		// a second tap unticks it: the radius stays as it was
		radius2500.performClick();
		assertEquals(2500, PrefManager.getInstance().getArgeoRadius());
	}

	@Test
	public void socialLoginShowsTheNameGivesOwnerlessWishlistsTheProfileAndSyncs() throws Exception {
		// Facebook login does not sign in here: the login buttons stay visible and no social type
		// is saved.
		host.tap("common_facebook_login");
		assertEquals(View.VISIBLE, main.findViewById(R.id.settings_profile_login_button_container).getVisibility());
		assertNull(PrefManager.getInstance().getLastUserSocialType());

		// The wishlist has no social profile when saved, so the login must give it the new
		// profile.
		Wishlist ownerless = new Wishlist();
		ownerless.setWishlistid("ownerless-1");
		ownerless.setTitle("Mine");
		DBManager.getInstance().persist(ownerless);
		// The stub value holds the profile id and name the assertions expect: id 42, name Anna
		// Rossi.
		System.setProperty("stubs.twitter.profile", "42,Anna Rossi");
		main.findViewById(R.id.common_twitter_login).performClick();
		// AQuery delivers the answer from its own thread
		List<String> started = new ArrayList<>();
		// getNextStartedService removes each intent it returns, so the actions are gathered across
		// polls instead of being read once.
		waitFor(() -> {
			started.addAll(startedServices());
			return started.contains("SYNC_WISHLIST");
		});
		// waitFor returns quietly on timeout, so the check is asserted again.
		assertTrue(started.contains("SYNC_WISHLIST"));
		host.settle(500);
		assertEquals("Anna Rossi", text(R.id.settings_profile_name));
		ImageView picture = (ImageView) main.findViewById(R.id.settings_profile_image);
		// The profile picture loads asynchronously, so the test waits for a drawable.
		waitFor(() -> picture.getDrawable() != null);
		assertNotNull(picture.getDrawable());
		assertEquals(View.GONE, main.findViewById(R.id.settings_profile_login_button_container).getVisibility());
		// Picks the wishlist "ownerless-1" from those now owned by "42". If it is not among them,
		// the variable keeps the unsaved object and the assertion fails.
		for (Wishlist w : DBManager.getInstance().getWishlistsByOwner("42")) {
			ownerless = w.getWishlistid().equals("ownerless-1") ? w : ownerless;
		}
		assertEquals("42", ownerless.getSocialProfile().getId());

		// Logout brings back the login buttons and clears the saved social type.
		host.tap("common_logout");
		assertEquals(View.VISIBLE, main.findViewById(R.id.settings_profile_login_button_container).getVisibility());
		assertNull(PrefManager.getInstance().getLastUserSocialType());
	}

	@Test
	public void offlineTogglesStartAndStopTheDownloadsAndShowTheirState() {
		host.tap("settings_offline");
		ListView rows = (ListView) main.findViewById(R.id.settings_offline_listview);
		assertEquals("OFFLINE MAP", ((TextView) rows.getChildAt(0).findViewById(R.id.settings_offline_switch_label)).getText());
		// Row 0 is the map, then there is one row per theme, hence the count of 1 plus the number
		// of themes.
		assertEquals(1 + main.getPresenter().getThemeList().size(), rows.getCount());

		// Turning on the map row starts SyncMapService and marks the map, tracked under id -1, as
		// downloaded.
		rows.getChildAt(0).findViewById(R.id.settings_offline_toggle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent map = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(SyncMapService.class.getName(), map.getComponent().getClassName());
		assertTrue(PrefManager.getInstance().isOfflineContentDownloaded(-1));
		// the service's progress shows on the map row
		SyncMapBroadcastMessage.SenderBuilder.getInstance(main).identifier(map.getAction())
				.status(SyncMapBroadcastMessage.Status.IN_PROGRESS).percent(40).send();
		// The broadcast carries the service intent's action as identifier, so it updates the row
		// showing 40%.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("40%", ((TextView) rows.getChildAt(0).findViewById(R.id.settings_offline_progress_label)).getText());
		// A second tap stops the map download and clears its flag.
		rows.getChildAt(0).findViewById(R.id.settings_offline_toggle).performClick();
		assertFalse(SyncMapService.SyncMapServiceUtils.shouldRun());
		assertFalse(PrefManager.getInstance().isOfflineContentDownloaded(-1));

		long theme = main.getPresenter().getThemeList().get(0).getIdentifier();
		// Row 1 is the first theme; its toggle starts SyncImageService and marks that theme's
		// identifier as downloaded.
		View row = rows.getChildAt(1);
		row.findViewById(R.id.settings_offline_toggle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SyncImageService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(PrefManager.getInstance().isOfflineContentDownloaded(theme));
		assertEquals("Pending...", ((TextView) row.findViewById(R.id.settings_offline_progress_label)).getText());
		// Turning the row off drops the pending download and hides its progress label.
		row.findViewById(R.id.settings_offline_toggle).performClick();
		assertFalse(SyncImageService.SyncImageServiceUtils.isDownloadOfflineEventInPending(theme));
		assertEquals(View.GONE, row.findViewById(R.id.settings_offline_progress_label).getVisibility());
	}

	/** The segment of the AR-radius row with that label. */
	private View segment(String label) {
		// The segments are TextViews inside the container's first child; none matching the label
		// throws AssertionError.
		ViewGroup group = (ViewGroup) ((ViewGroup) main.findViewById(R.id.swseg_checkbox_container)).getChildAt(0);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((TextView) group.getChildAt(i)).getText().toString().equals(label)) {
				return group.getChildAt(i);
			}
		}
		throw new AssertionError("no segment " + label);
	}

	/** Runs the main looper until the check holds or about 10 s have passed. */
	private static void waitFor(BooleanSupplier check) throws InterruptedException {
		// Polls up to 500 times, idling the looper and sleeping 20 ms each time. It returns
		// without failing when time runs out, so callers assert afterwards.
		for (int n = 0; !check.getAsBoolean() && n < 500; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private List<String> startedServices() {
		List<String> actions = new ArrayList<>();
		// Drains every queued start-service intent, so a later call sees only services started
		// after this one.
		for (Intent sent; (sent = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
			actions.add(sent.getAction());
		}
		return actions;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
