/* Stand-in for the Google Maps Android API (not served here): gives the tiles of a tile overlay. */
package com.google.android.gms.maps.model;

public interface TileProvider {

	/** Returned where the provider has no tile. */
	Tile NO_TILE = new Tile(-1, -1, null);

	Tile getTile(int x, int y, int zoom);
}
