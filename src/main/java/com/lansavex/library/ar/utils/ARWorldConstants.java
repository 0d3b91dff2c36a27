/*
 * Shared values for the AR world: the default title, license key, page path, native action names,
 * the JSON keys for point-of-interest data, and two data flags.
 */
package com.lansavex.library.ar.utils;

public class ARWorldConstants {



	public static final String AR_WORLD_DEFAULT_TITLE = "AR-World";

	/**
	 * Wikitude SDK license key
	 */
	public static final String WIKITUDE_SDK_KEY="YOUR_WIKITUDE_SDK_KEY";
	public static final String AR_WORLD_DEFAULT_URL = "ar/index.html";





	/**
	 * Constant names are lowercase, so name() returns values such as "markerselected".
	 */
	public static enum ARNativeActions{
		markerselected,
		markerdeselected,
		requestdata
	}
	
	/**
	 * toJSONArray writes these keys, except the name and altitude keys.
	 */
	public static final String POI_ATTR_LATITUDE="latitude";
	public static final String POI_ATTR_LONGITUDE="longitude";
	public static final String POI_ATTR_ID="id";
	public static final String POI_ATTR_NAME="name";
	public static final String POI_ATTR_IMGURL_IDLE="imageUrlIdle";
	public static final String POI_ATTR_IMGURL_SELECTED="imageUrlSelected";
	public static final String POI_ATTR_DESCRIPTION="description";
	public static final String POI_ATTR_ALTITUDE="altitude";

	/**
	 * Boolean wrappers, unboxed wherever they are tested.
	 */
	public static final Boolean USE_MOCK_POI_DATA=false;
	public static final Boolean USE_DISTANCE_FILTER_IN_POI_DATA=true;




}
