/*
 * Checks that opening a shared .fvglive file in MyFvgProxyActivity through a VIEW intent shares
 * the wishlist on the local server and stores its owner's profile. The test first posts the
 * owner's wishlist to the server with send(), then writes the file with Jackson. It opens the file
 * once with no saved sign-in and again after saving a social login in PrefManager, checking the
 * SocialProfile table and the server each time. open() waits for the activity to start
 * SplashPageActivity, and the @After hook calls PrefManager.freeResources after each test.
 */
package com.lansavex.library.myfvg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.model.database.DBHelper;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.SocialProfile;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.utils.PrefManager;

import host.ContentServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MyFvgProxyActivityTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	@After
	public void logOut() {
		PrefManager.freeResources();
	}

	/**
	 * Opening a friend's .fvglive file shares the wishlist with the signed-in user on the server,
	 * stores the owner's profile and restarts the app; without a sign-in it only restarts.
	 */
	@Test
	public void openingASharedFileSharesTheWishlistWithTheSignedInUser() throws Exception {
		// The application context gives the cache directory where the shared file is written.
		Application app = RuntimeEnvironment.getApplication();
		// The owner's list is on the server, and the file MyFVG wrote for it is on this device.
		send("POST", "wishlist?token=x", "data=" + URLEncoder.encode(
				"{\"id\":\"w-olga\",\"ownerId\":\"o1\",\"ownerType\":\"FB\",\"title\":\"Olga's trip\",\"contents\":[]}", "UTF-8"));
		// The profile's id "o1" and type FB, and the wishlist id "w-olga", match the JSON posted
		// above, so the file refers to the list on the server.
		SocialProfile olga = new SocialProfile();
		olga.setId("o1");
		olga.setName("Olga");
		olga.setType(SocialProfile.SocialType.FB);
		Wishlist list = new Wishlist();
		list.setWishlistid("w-olga");
		list.setSocialProfile(olga);
		File file = new File(app.getCacheDir(), "condivisione.fvglive");
		// Jackson writes the WishlistShared wrapper as JSON, which is the file content the
		// activity reads back.
		new ObjectMapper().writeValue(file, new WishlistShared(list));
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
		// The private helper field is read by reflection so the test can query the SocialProfile
		// table directly.
		DBHelper helper = ReflectionHelpers.getField(DBManager.getInstance(), "helper");

		// No sign-in is saved yet, so the activity only restarts the app and no profile "o1" may
		// be stored.
		open(view);
		assertTrue(helper.getSocialProfileDao().queryForEq("id", "o1").isEmpty());

		// Loading first, then saving, makes the activity read a FB sign-in for profile "f1" (Bob)
		// on the next open.
		PrefManager.getInstance().load(app);
		PrefManager.getInstance().setLastUserSocialType("FB");
		PrefManager.getInstance().setLastSocialProfileResponse(new JSONObject("{\"id\":\"f1\",\"name\":\"Bob\"}"));
		PrefManager.getInstance().save(app);
		open(view);
		SocialProfile stored = helper.getSocialProfileDao().queryForEq("id", "o1").get(0);
		assertEquals("Olga", stored.getName());
		assertEquals(SocialProfile.SocialType.FB, stored.getType());
		// The id parameter is empty and the owner is Bob's "f1", so a response holding the title
		// shows the server now lists Olga's wishlist for Bob.
		assertTrue(send("GET", "wishlist?id=&ownerId=f1&token=x", null).contains("Olga's trip"));
	}

	/** Starts the activity as the VIEW intent does and waits until it restarts the app. */
	private static void open(Intent view) {
		Application app = RuntimeEnvironment.getApplication();
		// setup() runs the activity through create, start and resume with the VIEW intent.
		Robolectric.buildActivity(MyFvgProxyActivity.class, view).setup();
		Intent next = null;
		// Each round moves the main looper 100 ms forward and checks for a started activity, for
		// up to 20 s of real time so work off the main thread can finish. If nothing starts, next
		// stays null and the test fails on the last line.
		for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(SplashPageActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Sends one HTTP request to the myfvg path and returns the whole response body as a string.
	 */
	private static String send(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/myfvg/" + path).openConnection();
		c.setRequestMethod(method);
		// A body, such as the form-encoded "data=" value above, is written as UTF-8 only when
		// given; GET passes null.
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// With the "\A" delimiter the Scanner returns the whole stream as one token. An empty body
		// makes next() throw NoSuchElementException.
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}
}
