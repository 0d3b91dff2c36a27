/*
 * Holds the latitude and longitude of a box's upper-right and bottom-left corners, as filled and
 * read by CoordinatesUtils for its containment tests.
 */
package com.lansavex.library.utils;

class BoundingBox {
	Double bbUpperRightlat;
	Double bbUpperRightlon;
	Double bbBottomLeftlat;
	Double bbBottomLeftlon;
	
	public BoundingBox(Double bbUpperRightlat, Double bbUpperRightlon,
			Double bbBottomLeftlat, Double bbBottomLeftlon) {
		super();
		this.bbUpperRightlat = bbUpperRightlat;
		this.bbUpperRightlon = bbUpperRightlon;
		this.bbBottomLeftlat = bbBottomLeftlat;
		this.bbBottomLeftlon = bbBottomLeftlon;
	}
	
}
