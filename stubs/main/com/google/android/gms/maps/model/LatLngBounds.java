/* Stand-in for the Google Maps Android API (not served here): a latitude/longitude box. */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/** Inclusive on every edge; a box whose west edge lies east of its east edge crosses the 180° meridian. */
	public boolean contains(LatLng point) {
		boolean inLongitude = southwest.longitude <= northeast.longitude
				? southwest.longitude <= point.longitude && point.longitude <= northeast.longitude
				: southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude && inLongitude;
	}

	public LatLng getCenter() {
		double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360 : northeast.longitude;
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + east) / 2);
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}
}
