/* Stand-in for the Google Maps Android API (not served here): the screen area of a camera position. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

public final class Projection {

	/** The stand-in's screen in pixels, with 256-pixel Web-Mercator tiles. */
	private static final int SCREEN_WIDTH = 1080, SCREEN_HEIGHT = 1920, TILE_SIZE = 256;

	private final CameraPosition camera;

	/** A snapshot: later camera moves do not change it. */
	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	public VisibleRegion getVisibleRegion() {
		double worldWidth = TILE_SIZE * Math.pow(2, camera.zoom);
		SphericalMercatorProjection projection = new SphericalMercatorProjection(worldWidth);
		Point center = projection.toPoint(camera.target);
		double north = projection.toLatLng(new Point(center.x, Math.max(0, center.y - SCREEN_HEIGHT / 2.0))).latitude;
		double south = projection.toLatLng(new Point(center.x, Math.min(worldWidth, center.y + SCREEN_HEIGHT / 2.0))).latitude;
		double halfWidth = Math.min(180, 180 * SCREEN_WIDTH / worldWidth);
		double west = halfWidth == 180 ? -180 : camera.target.longitude - halfWidth;
		double east = halfWidth == 180 ? 180 : camera.target.longitude + halfWidth;
		return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
	}
}
