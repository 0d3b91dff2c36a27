/*
 * Checks that a cached JSON track gives the same points each time it is read. The file's track
 * string holds longitude, latitude and altitude triples. Two loads into ten-slot arrays must each
 * report three points. Two asynchronous normalize passes over the same file must hand the listener
 * identical latitude arrays.
 */
package com.lansavex.library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItineraryManagerTest {

	/** A track read again from the caches, as the map does on each camera move, keeps every point. */
	@Test
	public void cachedTracksKeepTheirLastPoint() throws Exception {
		File track = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached-track.json");
		// Three triples with a trailing comma; the expected count of 3 shows that the trailing
		// comma adds no fourth point.
		Files.write(track.toPath(), "{\"track\":\"13.1,45.1,0,13.2,45.2,0,13.3,45.3,0,\"}".getBytes(StandardCharsets.UTF_8));
		double[] lats = new double[10];
		double[] lons = new double[10];
		// The arrays have room for ten points and the return value is the number filled; the
		// second identical call must not lose the last point, which is checked with lats[2] equal
		// to 45.3.
		assertEquals(3, ItineraryManager.loadCoordsFromFile(track, null, lats, lons, true));
		assertEquals(3, ItineraryManager.loadCoordsFromFile(track, null, lats, lons, true));
		assertEquals(45.3, lats[2], 1e-9);

		final List<double[]> drawn = new ArrayList<>();
		ItineraryManager.NormalizeTrackListener listener = new ItineraryManager.NormalizeTrackListener() {
			@Override
			public boolean shouldPerformNormalizeStep(Object id, File file, NormalizeTrackStep step) {
				return true;
			}

			@Override
			public void onNormalizeStart(Object id, File file) {
			}

			@Override
			public void onNormalizeEnd(Object id, File file, double[] lats, double[] lons, boolean drawArea) {
				// Only the latitudes are kept, one array per finished pass.
				drawn.add(lats);
			}

			@Override
			public void onNormalizeError(Object id, File file, Exception e) {
			}
		};
		for (int i = 0; i < 2; i++) {
			// drawn is read right after this loop, so both passes are expected to have called
			// onNormalizeEnd by then.
			ItineraryManager.normalizeBaseContentsTrackPointsAsync("track-1", (LatLngBounds) null, track, 10, 50, listener, true, false);
		}
		// The latitudes are the second value of each triple.
		assertArrayEquals(new double[]{45.1, 45.2, 45.3}, drawn.get(0), 1e-9);
		assertArrayEquals(drawn.get(0), drawn.get(1), 1e-9);
	}
}
