/*
 * Registers one listener with the GPS and network providers of the system location service while
 * resumed and removes it on pause. On resume it also hands the listener the newest cached fix at
 * once, so the listener need not wait for the first update.
 */
package com.lansavex.library.ar.base;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Location updates from the GPS and network providers of the LocationManager. On resume the
 * listener first gets the newest last known location, if any.
 */
public class ARLocationProvider implements ARLocationProviderInterface {

    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final LocationListener locationListener;

    public ARLocationProvider(Context context, LocationListener locationListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = locationListener;
    }

    @Override
    public void onResume() {
        Location lastKnown = null;
        for (String provider : PROVIDERS) {
            // Disabled providers are skipped and stay unregistered until the next onResume, even
            // if they are turned on meanwhile.
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
                Location location = locationManager.getLastKnownLocation(provider);
                // The newest fix by time wins, so a GPS fix at time 1000 loses to a network fix at
                // 2000.
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
        }
        if (lastKnown != null) {
            // This is a direct call on the calling thread, made before any real update arrives.
            locationListener.onLocationChanged(lastKnown);
        }
    }

    @Override
    public void onPause() {
        locationManager.removeUpdates(locationListener);
    }
}
