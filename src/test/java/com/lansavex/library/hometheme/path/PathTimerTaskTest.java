/*
 * Tests how PathTimerTask picks a track at the cached zoom of 10. A 2000-point file written in the
 * track format is loaded first, with no database layer stored. Then a two-point layer is stored
 * for the same itinerary and the task is run again. The anonymous listener copies the arrays from
 * onNormalizeEnd into the lats and lons fields. The test reads those fields right after run()
 * returns, so the checks depend on onNormalizeEnd having been called by then.
 */
package com.lansavex.library.hometheme.path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.utils.ItineraryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PathTimerTaskTest {

	/**
	 * Overwritten by the listener on each run, so the checks always see the arrays from the latest
	 * run.
	 */
	private double[] lats, lons;

	private final ItineraryManager.NormalizeTrackListener listener = new ItineraryManager.NormalizeTrackListener() {
		@Override
		public boolean shouldPerformNormalizeStep(Object id, File file, NormalizeTrackStep step) {
			// Returning true for every step lets each normalize step run.
			return true;
		}

		@Override
		public void onNormalizeStart(Object id, File file) {
		}

		@Override
		public void onNormalizeEnd(Object id, File file, double[] lats, double[] lons, boolean drawArea) {
			// Keeps the result arrays on the test instance, where the assertions after run() read
			// them.
			PathTimerTaskTest.this.lats = lats;
			PathTimerTaskTest.this.lons = lons;
		}

		@Override
		public void onNormalizeError(Object id, File file, Exception e) {
		}
	};

	@Test
	public void atTheCachedZoomTheTrackComesFromTheDatabaseLayerOrElseFromItsFile() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// 2000 points in the format of the track files: longitude, latitude, altitude
		StringBuilder track = new StringBuilder("{\"track\":\"");
		for (int i = 0; i < 2000; i++) {
			// Point i has longitude 13 + i/10000 and latitude 46 or 46.001 as i is even or odd.
			// For i = 1999 that gives 13.1999 and 46.001, so the check on index 199 shows that the
			// reduced track ends at the file's last point.
			track.append(13 + i / 10000.0).append(',').append(46 + (i % 2) / 1000.0).append(",0,");
		}
		File file = new File(ctx.getCacheDir(), "route.json");
		Files.write(file.toPath(), track.append("\"}").toString().getBytes("UTF-8"));
		BaseContent itinerary = new BaseContent();
		itinerary.setId("route-1");
		itinerary.setType(4);
		List<PathTimerTask.PathTaskObject> list = Collections.singletonList(new PathTimerTask.PathTaskObject(itinerary, file));
		// The task is expected to take its cache path at zoom 10.
		assertTrue(PathTimerTaskUtils.shouldLoadFromCache(ctx, 10));

		// no layer stored yet: the file is reduced to the cache factor (10 %)
		PathTimerTaskUtils.getPathTimerTask(ctx, 10, list, null, true, listener).run();
		assertEquals(200, lats.length);
		assertEquals(46.0, lats[0], 0);
		assertEquals(13.0, lons[0], 0);
		assertEquals(46.001, lats[199], 1e-9);
		assertEquals(13.1999, lons[199], 1e-9);

		// the layer that NormalizeTracksService stores at sync (arrays end with a zero point)
		DBManager.getInstance().associateItineraryTrackPoints(itinerary, new double[]{46.1, 46.2, 0}, new double[]{13.1, 13.2, 0}, 10, 1L);
		// Same list and zoom as before, but now the stored layer is read. The expected arrays have
		// two entries, so the layer's trailing zero point is left out.
		PathTimerTaskUtils.getPathTimerTask(ctx, 10, list, null, true, listener).run();
		assertArrayEquals(new double[]{46.1, 46.2}, lats, 0);
		assertArrayEquals(new double[]{13.1, 13.2}, lons, 0);
	}
}
