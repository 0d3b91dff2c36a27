/*
 * Shows a theme's POIs in the Wikitude AR view by supplying the hooks of ARWorldAbstractFragment
 * (layout, license key, world path and listeners). The first location fix and every requestdata
 * call from the world load the POIs near the user and pass them as JSON to a JavaScript function.
 * A markerselected call looks the POI up in the list last loaded and opens its detail in
 * MainActivity. lastKnownLocaton and architectView are inherited fields, and the hosting activity
 * must be a MainActivity because it is cast to one.
 */
package com.lansavex.library.ar;

import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;

import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.lansavex.library.ar.base.ARLocationProvider;
import com.lansavex.library.ar.base.ARLocationProviderInterface;
import com.lansavex.library.ar.base.ARWorldAbstractFragment;
import com.lansavex.library.ar.utils.ARUtils;
import com.lansavex.library.ar.utils.ARWorldConstants;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.LocaleManager;
import com.wikitude.architect.ArchitectView;

import it.fvg.turismo.fvglive.R;

import org.json.JSONArray;

import java.util.List;

/**
 * AR mode of a theme (argument "KP_ATI", the theme id): the world (assets ar/index.html) gets the
 * theme's POIs within the AR radius of the settings around the user, on the first location fix
 * and whenever it asks for them (requestdata). A selected marker opens its detail.
 */
public class ARGeoFragment extends ARWorldAbstractFragment {

    /**
     * Argument key holding the theme id as a long.
     */
    private static final String KEY_THEME_ID = "KP_ATI";
    /**
     * Content type passed to getBaseContents to ask for POIs.
     */
    private static final int TYPE_POI = 1;

    /**
     * POIs last sent to the world.
     */
    private List<BaseContent> pois;

    public ARGeoFragment() {
    }

    @Override
    public BaseManager onCreateManager() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_ar_geo;
    }

    @Override
    public String getWikitudeSDKLicenseKey() {
        return ARWorldConstants.WIKITUDE_SDK_KEY;
    }

    @Override
    public int getArchitectViewId() {
        return R.id.fag_architect_view;
    }

    @Override
    public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener() {
        return null;
    }

    @Override
    public ArchitectView.ArchitectUrlListener getUrlListener() {
        // Each call from the world is a URL whose host names the action; returning true marks it
        // as handled, and false hands unknown actions back.
        return new ArchitectView.ArchitectUrlListener() {
            @Override
            public boolean urlWasInvoked(String url) {
                // architectsdk://<action>[?id=<baseContentId>]
                Uri uri = Uri.parse(url);
                String action = uri.getHost();
                if (ARWorldConstants.ARNativeActions.requestdata.name().equals(action)) {
                    // The world asks for data again, so the POIs are reloaded around the current
                    // last fix.
                    loadPois();
                } else if (ARWorldConstants.ARNativeActions.markerselected.name().equals(action)) {
                    // The id query parameter is the POI's base content id, which is matched
                    // against the list last loaded.
                    showDetail(uri.getQueryParameter("id"));
                } else if (ARWorldConstants.ARNativeActions.markerdeselected.name().equals(action)) {
                    Log.d(this, "marker deselected " + uri.getQueryParameter("id"));
                } else {
                    return false;
                }
                return true;
            }
        };
    }

    @Override
    public LocationListener getLocationListener() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Checked before the field is overwritten, so only the very first fix triggers a
                // load; later fixes only move the user in the world.
                boolean firstFix = lastKnownLocaton == null;
                lastKnownLocaton = location;
                architectView.setLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy());
                if (firstFix) {
                    loadPois();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    @Override
    public ARLocationProviderInterface getLocationProvider(LocationListener locationListener) {
        return new ARLocationProvider(getActivity(), locationListener);
    }

    @Override
    public String getARchitectWorldPath() {
        return ARWorldConstants.AR_WORLD_DEFAULT_URL;
    }

    /**
     * Sends the world the theme's POIs around the last known location; nothing before a fix.
     */
    private void loadPois() {
        if (lastKnownLocaton == null) {
            return;
        }
        try {
            // The theme id comes from the KP_ATI argument, which the fragment must have been
            // given.
            Theme theme = DBManager.getInstance().getTheme(getArguments().getLong(KEY_THEME_ID));
            String locale = LocaleManager.getInstance().getAppLocale(getActivity()).toString();
            // pois is replaced here, before the JSON step, so a failure after this line leaves the
            // new list in place while the world stays unchanged.
            pois = DBManager.getInstance().getBaseContents(locale, theme, TYPE_POI, lastKnownLocaton.getLatitude(), lastKnownLocaton.getLongitude());
            // The network state is passed along with the list, and a host that is not a
            // MainActivity would make the cast throw, which is caught below.
            JSONArray poiData = ARUtils.toJSONArray(pois, DeviceManager.isNetworkAvailable(getActivity()), (MainActivity) getActivity());
            // The JSON array is pasted in as a literal argument, giving a call such as
            // World.loadPoisFromJsonData([...]).
            architectView.callJavascript("World.loadPoisFromJsonData(" + poiData.toString() + ")");
        } catch (Exception e) {
            // Any failure in the lookup, the conversion or the call is only logged, and the world
            // keeps what it had.
            Log.e(this, "AR POIs not loaded", e);
        }
    }

    private void showDetail(String baseContentId) {
        // Linear search by id; an id not in the list does nothing.
        for (BaseContent baseContent : pois) {
            if (baseContent.getBaseContentId().equals(baseContentId)) {
                // The detail gets both the id and the POI itself in its bundle.
                Bundle b = new Bundle();
                b.putString("id", baseContentId);
                b.putParcelable("baseContent", baseContent);
                ((MainActivity) getActivity()).setContentMode(MainActivity.ContentMode.DETAIL, b);
                return;
            }
        }
    }
}
