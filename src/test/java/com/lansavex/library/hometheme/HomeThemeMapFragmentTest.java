/*
 * Opens a theme map on a phone and checks its markers, the detail a marker opens, and the camera
 * kept after back. It then moves the presenter's contents to one spot to see markers spread apart
 * or gathered into one cluster. Other tests check that show-on-map draws a track or an area, that
 * a tablet slides up a preview and colours the track, and that offline the map uses the downloaded
 * tile file and keeps the zoom within its levels. openTheme and openThemeMap are public helpers,
 * and the AR test also uses openThemeMap.
 */
package com.lansavex.library.hometheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.navigation.MainActivity;

import host.AppHost;
import host.ContentServerRule;
import it.fvg.turismo.fvglive.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeThemeMapFragmentTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	private final AppHost host = new AppHost(null);

	@Test
	public void themeMapShowsTheThemeContentsAndAMarkerTapOpensTheDetail() {
		MainActivity main = openThemeMap(host, "MOUNTAINS");
		GoogleMap map = mapOf(main);

		Set<String> titles = new HashSet<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		// Seven markers in all, one for each content, itinerary and Wi-Fi spot of the theme.
		assertEquals(new HashSet<String>(Arrays.asList("Trieste seafront walk", "Sauris loop", "Forni di Sopra nature area",
				"Mountain hut above Tarvisio", "Tarvisio ski area", "Wi-Fi Trieste", "Wi-Fi Grado")), titles);
		Marker hut = marker(map, "Mountain hut above Tarvisio");
		assertEquals(new LatLng(46.4853, 13.6012), hut.getPosition());

		// performMarkerClick returns true when the app handles the tap, here by opening the
		// detail.
		assertTrue(map.performMarkerClick(hut));
		host.settle(2000);
		assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("A wooden hut at 1500 metres, open in summer and winter."));

		// back on the map, the camera is where the tap left it
		main.onBackPressed();
		host.settle(2000);
		assertEquals(hut.getPosition(), mapOf(main).getCameraPosition().target);

		// three contents at one place get a marker each, side by side, so each can be tapped
		HomeThemeMapFragment fragment = fragmentOf(main);
		// The copied list holds the presenter's own objects, so moving them below moves the
		// contents the map draws.
		List<BaseContent> contents = new ArrayList<BaseContent>(main.getPresenter().getThemeContentsList());
		contents.addAll(main.getPresenter().getThemeItinerariesList());
		contents.addAll(main.getPresenter().getDradalorList());
		for (BaseContent content : contents.subList(0, 3)) {
			content.setLatitude(46.4853);
			content.setLongitude(13.6012);
		}
		// The markers are rebuilt from the moved contents; the camera then goes to the spot at
		// zoom 17 so clustering is worked out again.
		fragment.refreshContent(null);
		fragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(hut.getPosition(), 17));
		host.settle(1000);
		Set<LatLng> positions = new HashSet<LatLng>();
		for (BaseContent content : contents.subList(0, 3)) {
			positions.add(marker(fragment.getMap(), content.getTitle()).getPosition());
		}
		// Three distinct positions mean the three markers were spread apart rather than stacked.
		assertEquals(3, positions.size());

		// seven contents at one place stay a cluster: at zoom 17 its tap opens the detail over them
		for (BaseContent content : contents) {
			content.setLatitude(46.4853);
			content.setLongitude(13.6012);
		}
		fragment.refreshContent(null);
		fragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(hut.getPosition(), 17));
		host.settle(1000);
		// All seven now make a single cluster marker.
		assertEquals(1, fragment.getMap().getMarkers().size());
		assertTrue(fragment.getMap().performMarkerClick(fragment.getMap().getMarkers().get(0)));
		host.settle(2000);
		// The cluster's tap hands all seven contents to the presenter.
		assertEquals(7, main.getPresenter().getClusterListBaseContent().size());
	}

	@Test
	public void showOnMapFromADetailDrawsTheItineraryTrackOrTheZoneArea() {
		MainActivity main = openThemeMap(host, "MOUNTAINS");

		showOnMap(main, "Sauris loop");
		GoogleMap map = mapOf(main);
		// The camera is centred on the first track point at zoom 13.
		assertEquals(new LatLng(46.466, 12.706), map.getCameraPosition().target);
		assertEquals(13f, map.getCameraPosition().zoom, 0f);
		assertEquals(1, map.getPolylines().size());
		List<LatLng> track = map.getPolylines().get(0).getPoints();
		// A track of 41 points, whose first two are checked exactly.
		assertEquals(41, track.size());
		assertEquals(Arrays.asList(new LatLng(46.466, 12.706), new LatLng(46.46615, 12.70882)), track.subList(0, 2));

		showOnMap(main, "Forni di Sopra nature area");
		map = mapOf(main);
		assertEquals(1, map.getPolygons().size());
		// 17 points of the outline, closed on the first one
		assertEquals(18, map.getPolygons().get(0).getPoints().size());
		// The outline starts at this point, and the same point closes it.
		assertEquals(new LatLng(46.42, 12.615), map.getPolygons().get(0).getPoints().get(0));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
	public void onATabletAMarkerTapSlidesUpThePreviewAndDrawsTheItineraryTrack() {
		// a tablet opens the theme on its map
		MainActivity main = openTheme(host, "MOUNTAINS");
		HomeThemeMapFragment fragment = fragmentOf(main);
		GoogleMap map = fragment.getMap();

		assertTrue(map.performMarkerClick(marker(map, "Sauris loop")));
		host.settle(3000);
		assertTrue(fragment.isBaseContentDetailVisible());
		assertTrue(AppHost.texts(fragment.getView()).contains("A loop through meadows and woods."));
		assertEquals(1, map.getPolylines().size());
		// The drawn track uses the selected polyline colour.
		assertEquals(main.getResources().getColor(R.color.fvg_polyline_selected), map.getPolylines().get(0).getColor());

		// A tap on empty map away from the contents hides the preview.
		map.performMapClick(new LatLng(45.0, 12.0));
		host.settle(1000);
		assertFalse(fragment.isBaseContentDetailVisible());
	}

	@Test
	public void offlineTheDownloadedMapFileGivesTheTilesWithinZoom9To17_9() throws Exception {
		MainActivity main = (MainActivity) host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		// where SyncMapService stores the download when there is no external storage (as under Robolectric)
		try (FileOutputStream out = main.openFileOutput(DBManager.DATABASE_FILE_MAP_NAME, Context.MODE_PRIVATE)) {
			out.write(Files.readAllBytes(Paths.get("stubs/data/map/FVGOSM.mbtiles")));
		}
		// No active network, so the app treats the device as offline.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		openThemeMap(host, "MOUNTAINS");
		GoogleMap map = mapOf(main);
		// Offline the base map is turned off and replaced by one tile overlay read from the file.
		assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
		assertEquals(1, map.getTileOverlays().size());
		// The tile at x 274, y 180, zoom 9 is read from the file and is 103 bytes long.
		assertEquals(103, map.getTileOverlays().get(0).getTileProvider().getTile(274, 180, 9).data.length);
		assertEquals(7, map.getMarkers().size());

		// the first camera (zoom 8) is brought into the zoom levels of the file, and so is a later one
		assertEquals(9f, map.getCameraPosition().zoom, 0f);
		map.moveCamera(CameraUpdateFactory.zoomTo(19));
		// A later zoom to 19 is capped at 17.9.
		assertEquals(17.9f, map.getCameraPosition().zoom, 0f);
	}

	/** Starts the app (if not started yet) and taps the card of the theme on home. */
	private static MainActivity openTheme(AppHost host, String theme) {
		// Reuses the main activity the host already shows; otherwise it launches the app from the
		// splash page.
		MainActivity main = host.current instanceof MainActivity ? (MainActivity) host.current
				: (MainActivity) host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the theme name, ignoring case;
		// the first match is used.
		main.getWindow().getDecorView().findViewsWithText(found, theme, View.FIND_VIEWS_WITH_TEXT);
		View card = found.get(0);
		// Walks up from the matched text to the card overlay, which is what takes the click.
		while (card.getId() != R.id.home_theme_overlay) {
			card = (View) card.getParent();
		}
		card.performClick();
		host.settle(3000);
		return main;
	}

	/** Opens the theme, then (on a phone) the map mode button. */
	public static MainActivity openThemeMap(AppHost host, String theme) {
		MainActivity main = openTheme(host, theme);
		main.findViewById(R.id.main_frame_overlay_mode_map).performClick();
		host.settle(2000);
		return main;
	}

	private static HomeThemeMapFragment fragmentOf(MainActivity main) {
		return (HomeThemeMapFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_FRAGMENT_MAP);
	}

	private static GoogleMap mapOf(MainActivity main) {
		return fragmentOf(main).getMap();
	}

	private static Marker marker(GoogleMap map, String title) {
		for (Marker marker : map.getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		// Fails the test naming the title, instead of returning null.
		throw new AssertionError("no marker " + title);
	}

	/** Taps the content's marker (a phone opens its detail), then the detail's map button. */
	private void showOnMap(MainActivity main, String title) {
		mapOf(main).performMarkerClick(marker(mapOf(main), title));
		host.settle(2000);
		// The map button of the detail's control bar returns to the map showing the content.
		main.findViewById(R.id.ibc_controlbar_map).performClick();
		host.settle(4000);
	}
}
