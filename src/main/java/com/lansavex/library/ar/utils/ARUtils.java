/*
 * Turns a list of content items into a JSON array of point-of-interest objects, one per item,
 * keyed by the ARWorldConstants attribute names. Each object holds the id, latitude, longitude,
 * short description and two marker image URLs. A null list gives null rather than an empty array.
 */
package com.lansavex.library.ar.utils;

import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.navigation.MainActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ARUtils {
	public static JSONArray toJSONArray(List<BaseContent> list, boolean isOnline, MainActivity activity) {
		if (list != null) {
			JSONArray array = new JSONArray();
			String markerImageUrlIdle;
			String markerImageUrlSelected;
			for (BaseContent bc : list) {
				HashMap<String, String> poiInformation=new HashMap<String, String>();
				poiInformation.put(ARWorldConstants.POI_ATTR_ID, bc.getBaseContentId());
				// Coordinates are stored as strings, not JSON numbers, so a latitude of 48.2
				// becomes "48.2".
				poiInformation.put(ARWorldConstants.POI_ATTR_LATITUDE, String.valueOf(bc.getLatitude()));
				poiInformation.put(ARWorldConstants.POI_ATTR_LONGITUDE, String.valueOf(bc.getLongitude()));
				poiInformation.put(ARWorldConstants.POI_ATTR_DESCRIPTION, String.valueOf(bc.getDescriptionShort()));

				// Reset for each item so one item's URLs never carry over to the next.
				markerImageUrlIdle=null;
				markerImageUrlSelected=null;

				// Presenter URLs are used only when online, an activity with a presenter is given,
				// and the item has a related theme.
				if(isOnline && activity!=null && activity.getPresenter()!=null){
					if(bc!=null && bc.getRelatedTheme()!=null){
						markerImageUrlIdle=activity.getPresenter().getMarkerIconUrl(bc.getRelatedTheme(),bc);
						markerImageUrlSelected=activity.getPresenter().getMarkerSelectedIconUrl(bc.getRelatedTheme(),bc);
					}
				}
				// fall back to the bundled marker images when no urls are available
				if(markerImageUrlIdle==null){
					markerImageUrlIdle="assets/marker_idle.png";
				}
				if(markerImageUrlSelected==null){
					markerImageUrlSelected="assets/marker_selected.png";
				}

				poiInformation.put(ARWorldConstants.POI_ATTR_IMGURL_IDLE, markerImageUrlIdle);
				poiInformation.put(ARWorldConstants.POI_ATTR_IMGURL_SELECTED, markerImageUrlSelected);
				// The map's entries become the fields of a new JSONObject.
				array.put(new JSONObject(poiInformation));
			}
			
			return array;	
		} else
			return null;
	}
}
