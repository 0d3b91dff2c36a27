/*
 * Tests the offline downloads: theme attachments go into the image file cache, and the offline map
 * goes into its map file. Both are driven through the start and stop events of SyncImageService
 * and SyncMapService. Each test registers a local broadcast receiver per tag before firing,
 * settles the host and the main looper, and then reads the status, count and percent extras that
 * were recorded. The map test swaps the static DBManager.DATABASE_FILE_MAP_PATH and restores it in
 * a finally block, because every test shares that field.
 */
package com.lansavex.library.model.network.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.navigation.MainActivity;

import host.AppHost;
import host.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The sharedPreferences file where the DOWNLOAD_MAP_ flags are read.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("sharedPreferences", 0);

	@Test
	public void themeImagesGoToTheFileCache() throws Exception {
		AppHost host = new AppHost(null);
		host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		// Receivers are registered before the events fire, so even the first broadcast is
		// recorded.
		List<Intent> sea = listen("offline-sea");
		List<Intent> gone = listen("offline-gone");

		SyncImageService.SyncImageServiceUtils.fireStartDownloadOfflineAttachmentsEvent(app, "offline-sea", null, 1L);
		// A theme that is no longer there ends at once.
		SyncImageService.SyncImageServiceUtils.fireStartDownloadOfflineAttachmentsEvent(app, "offline-gone", null, 99L);
		settle(host);

		// The first broadcast on the tag carries status 1 and the last carries status 3. The last
		// one also carries the number of file requests and how many were performed, and the two
		// must match.
		assertEquals(1, sea.get(0).getIntExtra(SyncImageBroadcastMessage.EXTRA_RESULT_SERVICE_STATUS, 0));
		Intent done = sea.get(sea.size() - 1);
		assertEquals(3, done.getIntExtra(SyncImageBroadcastMessage.EXTRA_RESULT_SERVICE_STATUS, 0));
		int total = done.getIntExtra(SyncImageBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS, 0);
		assertTrue(total > 4);
		assertEquals(total, done.getIntExtra(SyncImageBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS_PERFORMED, 0));
		AQuery aq = new AQuery(app);
		// AQuery's file cache must hold both the theme image and a content photo.
		assertNotNull(aq.getCachedFile(DBManager.getInstance().getTheme(1L).getImageUrl()));
		assertNotNull(aq.getCachedFile("http://127.0.0.1:18080/img/photo_lagoon.png"));
		// The DOWNLOAD_MAP_ key ends with the theme id, 1 here. The map test reads the same key
		// with -1.
		assertTrue(prefs.getBoolean("DOWNLOAD_MAP_1", false));
		// Theme 99 does not exist, yet its tag still gets a final status 3 broadcast.
		assertEquals(3, gone.get(gone.size() - 1).getIntExtra(SyncImageBroadcastMessage.EXTRA_RESULT_SERVICE_STATUS, 0));
	}

	@Test
	public void offlineMapIsDownloadedToTheMapFile() throws Exception {
		AppHost host = new AppHost(null);
		List<Intent> map = listen("offline-map");

		// The host has no external storage (no map path): the map goes to the app's own files.
		// A second start while the first is queued is ignored.
		SyncMapService.SyncMapServiceUtils.fireStartDownloadMapEvent(app, "offline-map");
		// Sent while the first start is still queued, this start adds no second download.
		SyncMapService.SyncMapServiceUtils.fireStartDownloadMapEvent(app, "offline-map");
		settle(host);
		List<Integer> statuses = new ArrayList<>();
		for (Intent i : map) {
			statuses.add(i.getIntExtra(SyncMapBroadcastMessage.EXTRA_RESULT_SERVICE_STATUS, 0));
		}
		assertEquals(1, (int) statuses.get(0));
		// The broadcast with status 2 reports 100 percent.
		assertEquals(100, map.get(statuses.indexOf(2)).getIntExtra(SyncMapBroadcastMessage.EXTRA_RESULT_PROGRESS_PERCENT, 0));
		assertEquals(3, (int) statuses.get(statuses.size() - 1));
		// The whole map is 9216 bytes, written to the app's own files directory.
		assertEquals(9216, app.getFileStreamPath(DBManager.DATABASE_FILE_MAP_NAME).length());
		assertTrue(prefs.getBoolean("DOWNLOAD_MAP_-1", false));
		// Stopped before it ends: the partial file in the app's files goes.
		SyncMapService.SyncMapServiceUtils.fireStartDownloadMapEvent(app, "offline-map");
		// The stop is sent right after the start, before settling, so the download ends partway.
		SyncMapService.SyncMapServiceUtils.fireStopDownloadMapEvent(app);
		settle(host);
		assertFalse(app.getFileStreamPath(DBManager.DATABASE_FILE_MAP_NAME).exists());

		String path = DBManager.DATABASE_FILE_MAP_PATH;
		// Pointing the map path at the external files directory sends the next download there.
		DBManager.DATABASE_FILE_MAP_PATH = app.getExternalFilesDir(null) + File.separator;
		try {
			File sdFile = new File(DBManager.DATABASE_FILE_MAP_PATH, DBManager.DATABASE_FILE_MAP_NAME);
			SyncMapService.SyncMapServiceUtils.fireStartDownloadMapEvent(app, "offline-map");
			settle(host);
			assertEquals(9216, sdFile.length());

			// Stopped before it ends: the partial file goes.
			sdFile.delete();
			SyncMapService.SyncMapServiceUtils.fireStartDownloadMapEvent(app, "offline-map");
			SyncMapService.SyncMapServiceUtils.fireStopDownloadMapEvent(app);
			settle(host);
			assertFalse(sdFile.exists());
			// The default of true in this read makes the check pass only if the flag is stored as
			// false.
			assertFalse(prefs.getBoolean("DOWNLOAD_MAP_-1", true));
		} finally {
			DBManager.DATABASE_FILE_MAP_PATH = path;
		}

		// The same percent twice goes out once, so no broadcast reads as 0 percent.
		List<Intent> progress = listen("offline-progress");
		SyncMapBroadcastMessage.SenderBuilder sender = SyncMapBroadcastMessage.SenderBuilder.getInstance(app).identifier("offline-progress");
		sender.status(SyncMapBroadcastMessage.Status.IN_PROGRESS).percent(40).send();
		// The repeated 40 is not sent again, so only one broadcast arrives.
		sender.percent(40).send();
		settle(host);
		assertEquals(1, progress.size());
		assertEquals(40, progress.get(0).getIntExtra(SyncMapBroadcastMessage.EXTRA_RESULT_PROGRESS_PERCENT, 0));
	}

	/** Runs the started services, then delivers the broadcasts they sent last. */
	private static void settle(AppHost host) {
		host.settle(500);
		// Idling the main looper delivers the local broadcasts that were posted while the services
		// ran.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The broadcasts sent on that tag. */
	private List<Intent> listen(String tag) {
		// Filled on the main looper as broadcasts are delivered, so it is read only after settle.
		final List<Intent> received = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(tag));
		return received;
	}
}
