/*
 * Opens the mountain theme map, taps the camera button and checks that the AR fragment gets the
 * theme id and loads its world. It then simulates a GPS fix and parses the JavaScript call the
 * fragment last sent to the world to check which points are sent. A simulated marker selection
 * opens the detail, and two back presses return first to the AR world and then to the map.
 */
package com.lansavex.library.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.lansavex.library.hometheme.HomeThemeMapFragmentTest;
import com.lansavex.library.navigation.MainActivity;
import com.wikitude.architect.ArchitectView;

import host.AppHost;
import host.ContentServerRule;
import it.fvg.turismo.fvglive.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ARGeoFragmentTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Test
	public void cameraButtonOpensTheARWorldWithTheNearbyPoisAndASelectedMarkerOpensItsDetail() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The device is given a camera and an enabled GPS provider before the map opens.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AppHost host = new AppHost(null);
		MainActivity main = HomeThemeMapFragmentTest.openThemeMap(host, "MOUNTAINS");

		View camera = main.findViewById(R.id.main_frame_overlay_camera);
		assertEquals(View.VISIBLE, camera.getVisibility());
		camera.performClick();
		host.settle(2000);
		// The fragment is found by its tag, and its KP_ATI argument must equal the id of the theme
		// selected.
		ARGeoFragment ar = (ARGeoFragment) main.getSupportFragmentManager().findFragmentByTag("AR_frag");
		assertEquals(main.getPresenter().getThemeSelected().getIdentifier(), ar.getArguments().getLong("KP_ATI"));
		ArchitectView world = (ArchitectView) ar.getView().findViewById(R.id.fag_architect_view);
		assertEquals("ar/index.html", world.getWorldPath());

		// 80 m from the mountain hut, 2.5 km from the ski area: only the hut is within the 500 m of the settings
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(46.4860);
		here.setLongitude(13.6010);
		here.setTime(System.currentTimeMillis());
		// The fix is delivered to listeners of the GPS provider, and settle gives the fragment
		// time to send the nearby points to the world.
		shadowOf(locationManager).simulateLocation(here);
		host.settle(500);
		String script = world.getLastJavascript();
		// The array is cut from between the first '(' and the last ')' of the script, so a call
		// like f([{...}]) yields [{...}].
		JSONArray pois = new JSONArray(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
		assertEquals(1, pois.length());
		assertEquals("1004", pois.getJSONObject(0).getString("id"));
		// The latitude travels as a string, 46.4853, not as a number.
		assertEquals("46.4853", pois.getJSONObject(0).getString("latitude"));

		// Acts as the world calling back with the id of the tapped point, 1004, and checks the
		// fragment's listener received it; the detail then opens.
		assertTrue(world.getUrlListener().urlWasInvoked("architectsdk://markerselected?id=1004"));
		host.settle(2000);
		assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("Mountain hut above Tarvisio"));

		// back from the detail: the AR world of the same theme again
		main.onBackPressed();
		host.settle(2000);
		ar = (ARGeoFragment) main.getSupportFragmentManager().findFragmentByTag("AR_frag");
		// Back from the detail, the AR fragment shown again has the same theme id.
		assertEquals(main.getPresenter().getThemeSelected().getIdentifier(), ar.getArguments().getLong("KP_ATI"));
		assertTrue(ar.isVisible());

		// back from the AR world: the map it was opened from
		main.onBackPressed();
		host.settle(2000);
		assertTrue(main.findViewById(R.id.fragment_theme_map_mapcontainer).isShown());
	}
}
