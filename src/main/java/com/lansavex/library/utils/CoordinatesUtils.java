/*
 * Geographic helpers: great-circle distance in meters, a squared planar distance on a Mercator
 * projection for cheap comparison, and inclusive bounding-box tests whose boxes come from numeric
 * string resources.
 */
package com.lansavex.library.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

import it.fvg.turismo.fvglive.R;

public class CoordinatesUtils {
	private final static double AVERAGE_RADIUS_OF_EARTH = 6371;
	private final static SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

	/**
	 * Haversine formula on a sphere of radius 6371 km, scaled to meters; for two points one degree
	 * of latitude apart, a is about 7.615e-5, c about 0.017453 rad, and the result about 111195 m.
	 */
	public static double getDistance(double latitudeFrom, double longitudeFrom, double latitudeTo, double longitudeTo) {
		double latDistance = Math.toRadians(latitudeFrom - latitudeTo);
		double lngDistance = Math.toRadians(longitudeFrom - longitudeTo);
		double a = (Math.sin(latDistance / 2) * Math.sin(latDistance / 2)) + (Math.cos(Math.toRadians(latitudeFrom))) * (Math.cos(Math.toRadians(latitudeTo))) * (Math.sin(lngDistance / 2)) * (Math.sin(lngDistance / 2));
		double c = 2 * (Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
		return AVERAGE_RADIUS_OF_EARTH * c * 1000/*meters*/;
	}

	/**
	 * Projects both points onto a Mercator plane one unit wide and returns the squared Euclidean
	 * distance with no square root, so results are in squared world widths, suit only ordering,
	 * and grow with latitude for equal ground distances.
	 */
	public static double getSquaredDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
		Point to = PROJECTION.toPoint(new LatLng(toLatitude, toLongitude));
		Point from = PROJECTION.toPoint(new LatLng(fromLatitude, fromLongitude));
		return (to.x - from.x) * (to.x - from.x) + (to.y - from.y) * (to.y - from.y);
	}
	
	/**
	 * Bounds are inclusive on all four sides and each axis is checked separately; every argument
	 * is unboxed, so a null Double throws NullPointerException.
	 */
	public static boolean isInside(Double latToCheck, Double lonToCheck, 
			Double bbUpperRightlat, Double bbUpperRightlon,
			Double bbBottomLeftlat, Double bbBottomLeftlon) {
		if (bbUpperRightlat >= latToCheck && latToCheck >= bbBottomLeftlat) {
			if (bbUpperRightlon >= lonToCheck && lonToCheck >= bbBottomLeftlon) {
				return true;
			}
		}

		return false;
	}
	
	public static boolean isInsideFVG(Context context, Double latToCheck, Double lonToCheck) {
		BoundingBox bb = getFVGBoundingBox(context);
		return isInside(latToCheck, lonToCheck,
				bb.bbUpperRightlat, bb.bbUpperRightlon,
				bb.bbBottomLeftlat, bb.bbBottomLeftlon);
	}
	
		
	public static boolean isInsideItaly(Context context, Double latToCheck, Double lonToCheck) {
		BoundingBox bb = getItalyBoundingBox(context);
		return isInside(latToCheck, lonToCheck,
				bb.bbUpperRightlat, bb.bbUpperRightlon,
				bb.bbBottomLeftlat, bb.bbBottomLeftlon);
	}
	
	@SuppressWarnings("unused")
	public static BoundingBox getFVGBoundingBox(Context context) {
		// Each call re-reads and parses the four resources; a non-numeric value makes
		// Double.valueOf throw NumberFormatException.
		return new BoundingBox(Double.valueOf(context.getString(R.string.fvg_boundingbox_bbUpperRightlat)),
				Double.valueOf(context.getString(R.string.fvg_boundingbox_bbUpperRightlon)),
				Double.valueOf(context.getString(R.string.fvg_boundingbox_bbBottomLeftlat)),
				Double.valueOf(context.getString(R.string.fvg_boundingbox_bbBottomLeftlon)));
	}
	
	public static BoundingBox getItalyBoundingBox(Context context) {
		return new BoundingBox(Double.valueOf(context.getString(R.string.italy_boundingbox_bbUpperRightlat)),
				Double.valueOf(context.getString(R.string.italy_boundingbox_bbUpperRightlon)),
				Double.valueOf(context.getString(R.string.italy_boundingbox_bbBottomLeftlat)),
				Double.valueOf(context.getString(R.string.italy_boundingbox_bbBottomLeftlon)));
	}
}
