/*
 * Helpers for the map path layer. They widen a visible region, decide whether polylines need
 * reloading, and choose a normalization factor from the zoom level and configured resources. They
 * also build a PathTimerTask configured from these values, which the caller then schedules.
 */
package com.lansavex.library.hometheme.path;

import android.content.Context;

import com.lansavex.library.utils.ItineraryManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.fvg.turismo.fvglive.R;

import java.util.List;

public class PathTimerTaskUtils
{
    /**
     * Each side moves outward by zoomOutScale times the span. For example, latitudes 45 to 46 with
     * scale 1 give a diffx of -1 and a result of 44 to 47; longitudes 13 to 14 likewise become 12
     * to 15. A scale of 0 returns the same box.
     */
    public static LatLngBounds getLatLngBounds(LatLngBounds visibleBoundsRegion, int zoomOutScale)
    {
        double diffx = (visibleBoundsRegion.southwest.latitude - visibleBoundsRegion.northeast.latitude);
        double diffy = (visibleBoundsRegion.southwest.longitude - visibleBoundsRegion.northeast.longitude);
        return new LatLngBounds(new LatLng(visibleBoundsRegion.southwest.latitude + zoomOutScale * diffx, visibleBoundsRegion.southwest.longitude + zoomOutScale * diffy), new LatLng(visibleBoundsRegion.northeast.latitude - zoomOutScale * diffx, visibleBoundsRegion.northeast.longitude - zoomOutScale * diffy));
    }

    /**
     * Reloads when there is no earlier region, when the visible box is no longer fully inside the
     * loaded one, or when the factor changed. It also reloads when the center has drifted a
     * quarter of the loaded height or width.
     */
    public static boolean shouldReloadPolylines(LatLngBounds visibleBoundsRegion, LatLngBounds lastVisibleBoundsRegion, int factor, int lastFactor)
    {
        boolean shouldReload = false;
        if (lastVisibleBoundsRegion == null)
        {
            shouldReload = true;
        } else
        {
            LatLng centerLoaded = lastVisibleBoundsRegion.getCenter();
            LatLng visibleCenter = visibleBoundsRegion.getCenter();

            shouldReload = (lastVisibleBoundsRegion.contains(visibleBoundsRegion.northeast) && lastVisibleBoundsRegion.contains(visibleBoundsRegion.southwest) && factor == lastFactor) == false;
            if (shouldReload == false)
            {
                // The threshold is half the distance from the loaded center to its northeast edge.
                // For loaded latitudes 44 to 47, the center is 45.5 and the threshold is 0.75, so
                // a visible center at 46.3 triggers a reload.
                shouldReload = Math.abs(centerLoaded.latitude - visibleCenter.latitude) >= Math.abs(centerLoaded.latitude - lastVisibleBoundsRegion.northeast.latitude) / 2.d;
            }
            if (shouldReload == false)
            {
                shouldReload = Math.abs(centerLoaded.longitude - visibleCenter.longitude) >= Math.abs(centerLoaded.longitude - lastVisibleBoundsRegion.northeast.longitude) / 2.d;
            }

        }

        return shouldReload;
    }

    /**
     * Check if is needed to load itinerary from database normalized cache layer.
     *
     * @param zoom : current zoom level
     */
    public static boolean shouldLoadFromCache(Context ctx, double zoom)
    {

        // Both resources must agree: the zoom is at or below the configured level, and the cache
        // flag resource is true.
        return zoom <= ctx.getResources().getInteger(R.integer.track_normalized_db_cache_zoom_level) && ctx.getResources().getBoolean(R.bool.track_normalize_use_db_cache);
    }

    /**
     * When the cache applies, the factor is the one the cached rows are queried under. Otherwise
     * the highest whole-number threshold not above the zoom picks the resource; for example, zoom
     * 14.7 uses zl_14.
     */
    public static int getPathFactor(Context ctx, double zoom)
    {
        int factor = ctx.getResources().getInteger(R.integer.track_normalized_db_cache_factor);

        boolean loadFromCache = shouldLoadFromCache(ctx, zoom);
        if (loadFromCache == false)
        {
            if (zoom >= 17.d)
            {
                factor = ctx.getResources().getInteger(R.integer.track_normalize_factor_zl_17);
            } else if (zoom >= 16.d)
            {
                factor = ctx.getResources().getInteger(R.integer.track_normalize_factor_zl_16);
            } else if (zoom >= 15.d)
            {
                factor = ctx.getResources().getInteger(R.integer.track_normalize_factor_zl_15);
            } else if (zoom >= 14.d)
            {
                factor = ctx.getResources().getInteger(R.integer.track_normalize_factor_zl_14);
            } else if (zoom >= 13.d)
            {
                factor = ctx.getResources().getInteger(R.integer.track_normalize_factor_zl_13);
            } else if (zoom >= 12.d)
            {
                factor = ctx.getResources().getInteger(R.integer.track_normalize_factor_zl_12);
            } else if (zoom >= 11.d)
            {
                factor = ctx.getResources().getInteger(R.integer.track_normalize_factor_zl_11);
            } else if (zoom >= 10.d)
            {
                factor = ctx.getResources().getInteger(R.integer.track_normalize_factor_zl_10);
            } else
            {
                // Zoom levels below 10 reuse the level 10 factor.
                factor = ctx.getResources().getInteger(R.integer.track_normalize_factor_zl_10);
            }
        }
        return factor;
    }

    /**
     * The factor is chosen through shouldLoadFromCache, but the task's cache switch comes from the
     * caller's useDatabaseCache. The memory cache is always on, and lastVisibleBoundsRegion
     * becomes the region given to the normalizer.
     */
    public static PathTimerTask getPathTimerTask(Context ctx, double zoom, List<PathTimerTask.PathTaskObject> pathTaskObjectList, LatLngBounds lastVisibleBoundsRegion, boolean useDatabaseCache, ItineraryManager.NormalizeTrackListener listener)
    {
        int factor = getPathFactor(ctx, zoom);
        final int MAX_TRACKPOINTS_NUMBERS = ctx.getResources().getInteger(R.integer.max_trackpoints);

        PathTimerTask timerTask = new PathTimerTask();
        timerTask.setListener(listener);
        timerTask.setMaxTrackPointsNumbers(MAX_TRACKPOINTS_NUMBERS);
        timerTask.setNormalizeFactor(factor);
        timerTask.useDatabaseCache(useDatabaseCache);
        timerTask.useMemCache(true);
        timerTask.setPathTaskObjectList(pathTaskObjectList);
        timerTask.setVisibleBoundsRegion(lastVisibleBoundsRegion);

        return timerTask;
    }
}
