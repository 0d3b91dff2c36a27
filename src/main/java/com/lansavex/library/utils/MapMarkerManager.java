package com.lansavex.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.androidquery.AQuery;

/**
 * Static cache of scaled marker bitmaps keyed by URL, width and selection. initCache must run before any non-null
 * marker is stored, or put fails on the null cache.
 */
public class MapMarkerManager {

	public static final String LOG_TAG = MapMarkerManager.class.getName();
	
	public static boolean verboseMode = false;
	private static Bitmap emptyMarkerImage;
	private static Bitmap emptySelectedMarkerImage;
	private static LruCache<String, Bitmap> markersCache;
	
	
	@SuppressLint("NewApi")
	public static void initCache(int memClass) {
		
    	// memClass is in megabytes, e.g. 4 gives a 4,194,304-byte budget.
    	final int cacheSize = 1024 * 1024 * memClass;
    	markersCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number
                // of items.
            	
            	int numBytes;
            	// getByteCount exists from API 12; rows times height gives the same count on older
            	// devices.
            	if (Build.VERSION.SDK_INT < 12) {
            	    numBytes = bitmap.getRowBytes() * bitmap.getHeight();
            	} else {
            	    numBytes = bitmap.getByteCount();
            	}
            	return numBytes;
            }
        };
    }
    
    
    
	public static void setEmptyMarkerImage(Bitmap value) {
		emptyMarkerImage = value;
	}
	
	public static void setEmptySelectedMarkerImage(Bitmap value) {
		emptySelectedMarkerImage = value;
	}
	
	
    public static void clearCache() {
    	Log.d(LOG_TAG, "Low memory, clearing path cache ...");
    	synchronized (markersCache) {
    		markersCache.evictAll();
		}
    }
    
	/**
	 * On a miss, the AQuery cached image is scaled, or the placeholder is used when there is none.
	 * Either result is cached under the URL, width and selection, so later calls return the placeholder without
	 * rechecking.
	 */
	public synchronized static Bitmap getMarkerImage(Context ctx, String markerUrl, int requestedWidth, boolean selectedMarker) {
		
		Bitmap markerBackground = null;
    	if (markerUrl != null) {
    		String cacheKey = markerUrl + "|" + requestedWidth + "|" + selectedMarker;
    		if(markersCache != null && markersCache.size() > 0) {
    			markerBackground = markersCache.get(cacheKey);
            }
    		
    		if (markerBackground == null) {
    			Log.d(LOG_TAG,"Bitmap is not cached! loading from disk : "+markerUrl);
    			AQuery aq = new AQuery(ctx);
    			Bitmap image = aq.getCachedImage(markerUrl, requestedWidth);
    			
    			if (image == null) {
    				if (selectedMarker) {
    					markerBackground = emptySelectedMarkerImage;
    				} else {
    					markerBackground = emptyMarkerImage;
    				}
    			} else {
    				int width = requestedWidth;
    				// Keeps the aspect ratio with truncating division, e.g. 200x100 at width 50
    				// gives height 25.
    				int height = (image.getHeight() * requestedWidth) / image.getWidth();
    				image = Bitmap.createScaledBitmap(image, width, height, false);
    				markerBackground =  image;
    			}

    			if (markerBackground != null) {
    				markersCache.put(cacheKey, markerBackground);
    				Log.d(LOG_TAG,"Bitmap cached! : "+markerUrl);
    			}
    		}
    	}
		return markerBackground;
	}
}
