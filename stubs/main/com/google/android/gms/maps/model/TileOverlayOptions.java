/* Stand-in for the Google Maps Android API (not served here): a tile overlay and its TileProvider. */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

	private TileProvider tileProvider;
	private float zIndex;

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}

	public TileOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public TileProvider getTileProvider() {
		return tileProvider;
	}

	public float getZIndex() {
		return zIndex;
	}
}
