/* Stand-in for Google Play services location (a device, not served here): the location in stubs.location ("lat,lng"), or none. */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

	FusedLocationProviderApi() {
	}

	public Location getLastLocation(GoogleApiClient client) {
		String setting = System.getProperty("stubs.location");
		if (setting == null) {
			return null;
		}
		String[] latLng = setting.split(",");
		Location location = new Location("fused");
		location.setLatitude(Double.parseDouble(latLng[0].trim()));
		location.setLongitude(Double.parseDouble(latLng[1].trim()));
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
