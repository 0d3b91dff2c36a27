/* Stand-in for the Google Maps Android API (not served here): a marker kept on the stand-in map. */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

	private final Collection<Marker> map;
	private final MarkerOptions options;
	private LatLng position;
	private boolean infoWindowShown;

	/** Made by GoogleMap.addMarker; remove() takes the marker out of the map's collection. */
	public Marker(Collection<Marker> map, MarkerOptions options) {
		this.map = map;
		this.options = options;
		this.position = options.getPosition();
	}

	public void remove() {
		map.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
