/*
 * Tests what the sync writes to the database and what it asks the server, by launching the app
 * from the splash screen against the test content server. The first test reads back the synced
 * themes and theme links, contents and their categories, shared media, wishlists, itinerary track
 * points and two preference keys. The second test runs three launches in one test. It clears the
 * Robolectric log between them, so urls() sees only the request lines of the latest launch. Its
 * locale comes from the test's qualifiers and is switched before the third launch.
 */
package com.lansavex.library.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.model.database.DBHelper;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.BaseContentItineraryTrackPoint;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.navigation.MainActivity;

import host.AppHost;
import host.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Test
	public void firstSyncFillsTheTablesTheScreensRead() throws Exception {
		new AppHost(null).launch(SplashPageActivity.class, MainActivity.class, 60000);
		DBManager db = DBManager.getInstance();

		List<Long> themes = new ArrayList<>();
		for (Theme t : db.getThemes(null)) {
			themes.add(t.getIdentifier());
		}
		// Theme identifiers come back in the order 1, 2, 6.
		assertEquals(Arrays.asList(1L, 2L, 6L), themes);
		// Theme 6 is linked to both 1 and 2.
		DBHelper helper = ReflectionHelpers.getField(db, "helper");
		// Link rows are read straight from the DAO, reached through DBManager's private helper
		// field.
		assertEquals(2, helper.getThemeRelationshipDao().queryForEq("theme_id", 6L).size());

		BaseContent beach = db.getBaseContent("1001");
		assertEquals("Beaches", db.getBaseContentCategories(beach, null).get(0).getLabel());
		assertEquals(2, db.getBaseContentSubCategories(beach, null).size());
		assertFalse(beach.isEvents());
		assertTrue(db.getBaseContent("3001").isEvents());
		assertEquals(3, db.getBaseContent("1006").getType());
		// Given a type number, getBaseContents returns the stored contents of that type: two each
		// for types 6 and 5.
		assertEquals(2, db.getBaseContents(6).size());
		assertEquals(2, db.getBaseContents(5).size());
		assertEquals(4, db.getSharedMedia("Dradalor_categories.name_Wifi", null).size());
		// The wishlist owned by myfvg_social_id is synced with two contents.
		assertEquals(2, db.getWishlistBaseContents(db.getWishlistsByOwner("myfvg_social_id").get(0)).size());

		// The itinerary keeps its POIs; NormalizeTracksService stored 10% of its 40 track points,
		// the first and the last among them, in track order.
		BaseContent cyclePath = db.getBaseContent("2002");
		assertEquals("1002", db.getItineraryBaseContents(cyclePath).get(0).getBaseContentId());
		// At factor 10, 10% of the 40 track points gives 4 stored points. The first and last are
		// matched by latitude, and the middle two must be in increasing latitude.
		List<BaseContentItineraryTrackPoint> points = db.getItineraryTrackPoints(cyclePath, 10);
		assertEquals(4, points.size());
		assertEquals(45.678, points.get(0).getLatitude(), 1e-6);
		assertEquals(45.769, points.get(3).getLatitude(), 1e-6);
		assertTrue(points.get(1).getLatitude() < points.get(2).getLatitude());

		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sharedPreferences", 0);
		// The sync leaves kcsh true and a kcfs string that contains Mountains.
		assertTrue(prefs.getBoolean("kcsh", false));
		assertTrue(prefs.getString("kcfs", "").contains("Mountains"));
	}

	/**
	 * Each later sync asks every type for what changed since its newest stored row; a new locale
	 * empties the database and syncs from the start in that language.
	 */
	@Test
	@Config(qualifiers = "it-rIT")
	public void laterSyncAsksEachTypeSinceItsNewestRowAndNewLocaleStartsOver() throws Exception {
		new AppHost(null).launch(SplashPageActivity.class, MainActivity.class, 60000);
		// The it-rIT qualifiers make the stored titles Italian and the requests carry lang=it.
		assertEquals("Spiaggia di Lignano", DBManager.getInstance().getBaseContent("1001").getTitle());
		String first = urls();
		// The first sync asks POIs with state=1 and hotspots with status=1, with no since value.
		assertTrue(first, first.contains("poi.do?org=fvg&device=smartphone&lang=it&state=1"));
		assertTrue(first, first.contains("getHotspots?org=fvg&status=1"));

		// Clearing the log keeps the first launch's request lines out of the next urls() call.
		ShadowLog.clear();
		new AppHost(null).launch(SplashPageActivity.class, MainActivity.class, 60000);
		String next = urls();
		// POIs and areas since the newest of them, the events after them apart.
		assertTrue(next, next.contains("poi.do?org=fvg&device=smartphone&lang=it&since=1735695600&"));
		assertTrue(next, next.contains("event.do?org=fvg&device=smartphone&lang=it&since=1735699600&"));
		assertTrue(next, next.contains("route.do?org=fvg&device=smartphone&lang=it&since=1735697600&"));
		assertTrue(next, next.contains("highlight.do?org=fvg&device=smartphone&lang=it&since=1735704600&"));
		assertTrue(next, next.contains("accommodation.do?org=fvg&device=smartphone&lang=it&since=1735701600&"));
		// Hotspots send since in place of status.
		assertTrue(next, next.contains("getHotspots?org=fvg&since=1735706600"));

		ShadowLog.clear();
		// Switching to en-rUS makes the next launch meet a new locale.
		RuntimeEnvironment.setQualifiers("en-rUS");
		new AppHost(null).launch(SplashPageActivity.class, MainActivity.class, 60000);
		assertTrue(urls().contains("poi.do?org=fvg&device=smartphone&lang=en&state=1"));
		DBManager db = DBManager.getInstance();
		assertEquals("Lignano beach", db.getBaseContent("1001").getTitle());
		// The restart leaves a single 1001 row, now in English, rather than one per language.
		assertEquals(1, db.getBaseContents(1).stream().filter(b -> b.getBaseContentId().equals("1001")).count());
		// The track files are still cached from the first sync.
		assertEquals(4, db.getItineraryTrackPoints(db.getBaseContent("2002"), 10).size());
	}

	/**
	 * Joins every log message containing "URL= " into one string, one line each, for the contains
	 * checks.
	 */
	private static String urls() {
		StringBuilder out = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains("URL= ")) {
				out.append(item.msg).append('\n');
			}
		}
		return out.toString();
	}
}
