/* Stand-in for the Google Maps Android API (not served here): a polygon kept on the stand-in map. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {

	private final Collection<Polygon> map;
	private final List<LatLng> points;
	private final float strokeWidth;
	private int fillColor;

	/** Made by GoogleMap.addPolygon; remove() takes the polygon out of the map's collection. */
	public Polygon(Collection<Polygon> map, PolygonOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.strokeWidth = options.getStrokeWidth();
		this.fillColor = options.getFillColor();
	}

	public void remove() {
		map.remove(this);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}
}
