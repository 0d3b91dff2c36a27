/* Stand-in for the Google Maps Android API (not served here): a polyline kept on the stand-in map. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

	private final Collection<Polyline> map;
	private final List<LatLng> points;
	private final float width;
	private final boolean geodesic;
	private int color;
	private float zIndex;

	/** Made by GoogleMap.addPolyline; remove() takes the polyline out of the map's collection. */
	public Polyline(Collection<Polyline> map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.width = options.getWidth();
		this.geodesic = options.isGeodesic();
		this.color = options.getColor();
		this.zIndex = options.getZIndex();
	}

	public void remove() {
		map.remove(this);
	}

	/** A copy, as the real API returns. */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public float getWidth() {
		return width;
	}

	public boolean isGeodesic() {
		return geodesic;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	/** The stand-in's polylines are never hidden. */
	public boolean isVisible() {
		return true;
	}
}
