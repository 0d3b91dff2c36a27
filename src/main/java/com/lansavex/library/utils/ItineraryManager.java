/*
 * Loads geographic track points from comma-separated text files into caller-supplied latitude and
 * longitude arrays, then reduces them to fewer points for display. loadCoordsFromFile does the
 * parsing and keeps per-file results in one LRU cache. Both normalize methods call it, then either
 * copy every point or copy the indices returned by PathUtils.simplifyGeoPath. The listener variant
 * also keeps reduced results per id and percentage in a second cache and reports progress through
 * NormalizeTrackListener. initPathCache must run before any cache is used, because both caches
 * start as null.
 */
package com.lansavex.library.utils;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.androidquery.AQuery;
import com.lansavex.library.model.database.bo.BaseContent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class ItineraryManager {

    public final static String LOG_TAG = ItineraryManager.class.getName();

    /**
     * verbose mode
     */
    public static boolean verboseMode = false;

    private static final String RETURN_LINE = "\r";
    private static final String BREAK_LINE = "\n";

    /**
     * Every occurrence of this word is removed from a token before it is parsed as a number, so
     * the word can appear next to the numbers in the file.
     */
    private static final String PARSER_STRING_TRACK = "track";
    private static final String EMPTY_STRING = "";

    /**
     * Cache for the loaded tracks, Map <filename_lats(or lons),Lats or Lons>
     */
    private static LruCache<String, double[]> itineraryPointCache = null;

    /**
     * Cache for the normalized tracks, Map <id_lats(or lons)_percent,Lats or Lons>
     */
    private static LruCache<String, double[]> normalizedPointCache = null;


    /**
     * Initialize path cache
     */
    public static void initPathCache(int memSizeMb) {

        // The same limit is passed as maxSize to each of the two caches separately; for example
        // memSizeMb 2 yields 2097152 for each.
        final int cacheSize = 1024 * 1024 * memSizeMb;
        ItineraryManager.itineraryPointCache = new LruCache<String, double[]>(cacheSize);
        ItineraryManager.normalizedPointCache = new LruCache<String, double[]>(cacheSize);

    }

    /**
     * Clear the path cache
     */
    public static void clearPathCache() {
        Log.d(LOG_TAG, "Low memory, clearing path cache ...");
        // Each cache is locked on its own object, the same monitor the put blocks take, so an
        // eviction cannot interleave with the storing of a lats/lons pair.
        synchronized (itineraryPointCache) {
            itineraryPointCache.evictAll();
        }

        synchronized (normalizedPointCache) {
            normalizedPointCache.evictAll();
        }

    }


    /**
     * Fills itineraryLats and itineraryLons from index 0 and returns how many points were written.
     * It returns 0 when no point lies inside visibleBound, when parsing fails or when the track
     * exceeds the arrays' length; a null visibleBound accepts every track. With useCache, an
     * earlier result for the same path is copied back without reading the file, so the arrays must
     * then be at least as long as the cached track. Slots beyond the returned count, or all slots
     * when 0 is returned, may still hold values written by this call.
     */
    public static int loadCoordsFromFile(File itineraryTracksFile, LatLngBounds visibleBound, double itineraryLats[], double itineraryLons[], boolean useCache) throws Exception {

        int coordsCount = 0;
        boolean isInVisibleBounds = false;

        // if ever been loaded i can get from cache
        if (useCache) {
            // Both halves must be present and of equal length; if either was evicted on its own,
            // the method falls through to reading the file.
            double[] lats = itineraryPointCache.get(itineraryTracksFile.getPath() + "_lats");
            double[] lons = itineraryPointCache.get(itineraryTracksFile.getPath() + "_lons");

            if (lats != null && lons != null && lats.length == lons.length) {
                if (verboseMode)
                    Log.d(LOG_TAG, "Loading track points from cache ...");

                for (int i = 0; i < lats.length; i++) {

                    double lat = lats[i];
                    double lon = lons[i];

                    // Once one point is inside the bound the flag stays set, and the short-circuit
                    // skips contains for the remaining points.
                    if (isInVisibleBounds || visibleBound == null || visibleBound.contains(new LatLng(lat, lon)))
                        isInVisibleBounds = true;

                    itineraryLats[coordsCount] = lat;
                    itineraryLons[coordsCount] = lon;

                    coordsCount++;

                }

                // A track with no visible point is reported as empty even though the arrays were
                // filled.
                if (!isInVisibleBounds)
                    coordsCount = 0;

                return coordsCount;

            }
        }

        if (itineraryTracksFile != null && itineraryTracksFile.exists()) {

            FileInputStream stream = null;
            FileChannel fc = null;

            // Fixed read buffer; each byte is cast to one char, so multi-byte characters are not
            // decoded.
            byte[] buffer = new byte[200000];
            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
            char currentChar = 0;
            StringBuilder trackPointChars = new StringBuilder();
            String trackPositionString = null;
            // Position within the current three-field group: 0 expects longitude, 1 latitude, and
            // 2 a third value that is dropped when the point is stored.
            int bracketIndex = 0;

            try {

                if (verboseMode)
                    Log.d(LOG_TAG, "Loading track points from file ...");

                // parsing file
                double nextLon = 0;
                double nextLat = 0;

                stream = new FileInputStream(itineraryTracksFile);
                fc = stream.getChannel();
                boolean endFile = false;

                while (!endFile) {

                    // The channel writes into byteBuffer from its current position, and the clear
                    // at the end of each pass resets it. This way buffer is refilled from index 0,
                    // which the loop over buffer[count] relies on.
                    int bytesRead = fc.read(byteBuffer);

                    if (bytesRead == -1) {
                        endFile = true;
                        break;
                    }

                    for (int count = 0; count < bytesRead; ++count) {

                        // Checked before every byte, so a file with more points than the arrays
                        // can hold throws here, and the catch below turns that into a result of 0.
                        if (coordsCount >= itineraryLats.length)
                            throw new Exception("Track point in itinerary files exceed max itineraries point...");

                        currentChar = ((char) buffer[count]);

                        // A comma closes a token. Example: the text 13.7,45.6,0, gives lon 13.7 at
                        // the first comma and lat 45.6 at the second; at the third comma the point
                        // (45.6, 13.7) is stored and the 0 is dropped. A final group that is not
                        // followed by its third comma is never stored.
                        if (currentChar == ',') {


                            trackPositionString = trackPointChars.toString();
                            // Line breaks are not filtered out character by character below, so
                            // they are stripped here together with the track word.
                            trackPositionString = trackPositionString.replace(PARSER_STRING_TRACK, EMPTY_STRING).replace(BREAK_LINE, EMPTY_STRING).replace(RETURN_LINE, EMPTY_STRING);

                            if (bracketIndex == 0) {
                                nextLon = Double.parseDouble(trackPositionString);
                                bracketIndex++;
                            } else if (bracketIndex == 1) {
                                nextLat = Double.parseDouble(trackPositionString);
                                bracketIndex++;
                            } else {

                                // one point inside the bounds is enough to keep the whole track
                                if (isInVisibleBounds || visibleBound == null || visibleBound.contains(new LatLng(nextLat, nextLon)))
                                    isInVisibleBounds = true;

                                itineraryLats[coordsCount] = nextLat;
                                itineraryLons[coordsCount] = nextLon;
                                coordsCount++;
                                bracketIndex = 0;
                            }

                            trackPointChars = new StringBuilder();

                        } else if (currentChar == '{' || currentChar == '}' || currentChar == ':' || currentChar == '"') {
                            continue;
                        } else {
                            trackPointChars.append(currentChar);
                        }

                    }

                    byteBuffer.clear();
                }

            } catch (Exception e) {
                // Any parse or overflow error discards the whole track. The log shows the most
                // recently built token if there is one, otherwise the exception message.
                Log.e(LOG_TAG, (trackPositionString != null ? " - trackPositionString= " + trackPositionString : e.getMessage()), e);
                coordsCount = 0;
                isInVisibleBounds = false;
            } finally {
                // Closing in finally releases the file on success and on failure alike; an
                // exception thrown by close propagates to the caller.
                if (stream != null)
                    stream.close();

                if (fc != null)
                    fc.close();

                if (byteBuffer != null)
                    byteBuffer.clear();
            }
        }


        // This also covers a missing file, which leaves the flag at its initial false and the
        // count at 0.
        if (!isInVisibleBounds)
            coordsCount = 0;

        // Only visible, non-empty results are cached, as copies trimmed to coordsCount, so later
        // writes to the caller's arrays do not change the cached values.
        if (coordsCount > 0 && useCache) {

            synchronized (itineraryPointCache) {
                itineraryPointCache.put(itineraryTracksFile.getPath() + "_lats", Arrays.copyOf(itineraryLats, coordsCount));
                itineraryPointCache.put(itineraryTracksFile.getPath() + "_lons", Arrays.copyOf(itineraryLons, coordsCount));
            }

            if (verboseMode)
                Log.d(LOG_TAG, "Trackpoints cached ...");

        }

        return coordsCount;
    }

    /**
     * Resolves the track file for the itinerary's boundary URL through AQuery's file cache and
     * loads all its points without a visibility filter. It then writes either all of them or a
     * reduced subset into normleLats and normleLons from index 0. The output arrays are left
     * untouched when the guard fails or the file yields no points, and they must be long enough
     * for the points written.
     */
    public static void normalizeBaseContentsTrackPoints(Context ctx, BaseContent itinerary, double normleLats[], double normleLons[], double itineraryLats[], double itineraryLons[],
                                                        int percentMax, boolean useCache) throws Exception {

        // Returns silently on a null itinerary, or when the output arrays are null, empty or of
        // different lengths.
        if (itinerary == null || normleLats == null || normleLons == null ||
            normleLats.length <= 0 || normleLons.length <= 0 ||
            normleLats.length != normleLons.length)
            return;

        AQuery aq = new AQuery(ctx);

        if (verboseMode)
            Log.d(LOG_TAG, "********** Start Normalizing tracks files ... ********");

        String itineraryTracksFileUrl = itinerary.getBoundaryPointsUrl();

        Log.d(LOG_TAG, "Opening track file : " + itineraryTracksFileUrl + " ...");

        File itineraryTracksFile = aq.getCachedFile(itineraryTracksFileUrl);

        if (itineraryTracksFile != null && itineraryTracksFile.exists()) {

            // A null bound keeps every parsed track. itineraryLats and itineraryLons act as
            // scratch buffers and must hold the whole track, otherwise the load returns 0.
            int pointsCount = ItineraryManager.loadCoordsFromFile(itineraryTracksFile, null, itineraryLats, itineraryLons, useCache);

            if (pointsCount > 0) { // if points found for the boundary

                int numMaxNormalizePoints = pointsCount;

                // At 95 percent or more, every point is copied. Below that, percentMax percent of
                // the points is kept: 1250 points at 50 percent gives 625, 41 at 10 gives 4.
                if (percentMax < 95)
                    numMaxNormalizePoints = Double.valueOf(pointsCount / 100.0 * percentMax).intValue();

                // This always starts true here; only the full-copy branch below turns it off.
                boolean executeNormalization = true;

                // Taken when percentMax is 95 or more, because below that the truncated target is
                // always smaller than pointsCount.
                if (executeNormalization && numMaxNormalizePoints >= pointsCount) {
                    if (verboseMode)
                        Log.d(LOG_TAG, "Normalizing tracks files positions, selected 100% , simply copy ... ");

                    executeNormalization = false;
                    for (int order = 0; order < pointsCount; order++) {

                        normleLats[order] = itineraryLats[order];
                        normleLons[order] = itineraryLons[order];

                    }
                }

                if (executeNormalization) {

                    if (verboseMode)
                        Log.d(LOG_TAG, "Normalizing tracks files positions ...");

                    // The returned indices point into the itinerary arrays. Each one is copied in
                    // order to the next output slot, so the output holds as many points as indices
                    // were returned.
                    int[] arrayPositions = PathUtils.simplifyGeoPath(itineraryLats, itineraryLons, numMaxNormalizePoints);

                    int order = 0;
                    for (int pos : arrayPositions) {

                        normleLats[order] = itineraryLats[pos];
                        normleLons[order] = itineraryLons[pos];
                        order++;
                    }
                }


            }
        }

        if (verboseMode)
            Log.d(LOG_TAG, "********** End Normalizing tracks files ... ********");

    }


    /**
     * Runs on the calling thread, so every listener callback fires before it returns. It produces
     * the reduced point arrays for the track in itineraryTracksFile, identified by id, and passes
     * them to onNormalizeEnd together with drawArea. Nothing happens when the file is null or
     * missing. The listener decides through shouldPerformNormalizeStep whether the file is read
     * and whether points are copied, so with a null listener nothing is loaded.
     */
    public static void normalizeBaseContentsTrackPointsAsync(final Object id, final LatLngBounds visibleBound, final File itineraryTracksFile,
                                                             final int maxNumTrackpoints, final int percentMax, final NormalizeTrackListener listener,
                                                             boolean useMemCache,final boolean drawArea) {

        double normleLats[] = null;
        double normleLons[] = null;
        int pointsCount = 0;
        boolean foundNormalizedPointsInMemCache = false;
        boolean hadNoErrors = true;
        boolean storeNormalizePointsOnMemCache = false;

        // Reduced results are cached only when useMemCache is set and percentMax is below 95.
        if (useMemCache)
            if (percentMax < 95)
                storeNormalizePointsOnMemCache = true;


        if (verboseMode)
            Log.d(LOG_TAG, "********** Start Normalizing tracks files ... ********");

        if (itineraryTracksFile != null && itineraryTracksFile.exists()) {

            if (listener != null)
                listener.onNormalizeStart(id, itineraryTracksFile);

            try {

                // Cache keys combine id.toString() and percentMax, so one track reduced at 10 and
                // at 50 percent is stored twice; for example id 42 at 50 gives the keys 42_lats_50
                // and 42_lons_50.
                if (storeNormalizePointsOnMemCache) {

                    //First read from memcache if there
                    double[] cachedLats = normalizedPointCache.get(id.toString() + "_lats_" + percentMax);
                    double[] cachedLons = normalizedPointCache.get(id.toString() + "_lons_" + percentMax);

                    if (cachedLats != null && cachedLons != null && cachedLats.length == cachedLons.length) {
                        if (verboseMode)
                            Log.d(LOG_TAG, "Loading normalized track points from cache ...");

                        // A cached result is used only if at least one of its points lies in
                        // visibleBound, or if the bound is null. Otherwise pointsCount drops back
                        // to 0 and the file path below runs.
                        boolean isInVisibleBounds = false;

                        for (int i = 0; i < cachedLats.length; i++) {


                            double lat = cachedLats[i];
                            double lon = cachedLons[i];

                            if (isInVisibleBounds || visibleBound == null || visibleBound.contains(new LatLng(lat, lon)))
                                isInVisibleBounds = true;

                            if (verboseMode)
                                Log.d(LOG_TAG, "Getting cached point with pos: " + i + " lat :" + lat + " lon : " + lon);

                            pointsCount++;

                        }

                        if (!isInVisibleBounds)
                            pointsCount = 0;

                        if (pointsCount > 0) {
                            // The listener receives the cached arrays themselves, not copies.
                            normleLats = cachedLats;
                            normleLons = cachedLons;
                            foundNormalizedPointsInMemCache = true;
                        }

                    }

                }

                if (!foundNormalizedPointsInMemCache) {


                    // Stays false without a listener, so the file is read only when the listener
                    // agrees to READING_FILE.
                    boolean readTrackFile = false;

                    if (listener != null)
                        readTrackFile = listener.shouldPerformNormalizeStep(id, itineraryTracksFile, NormalizeTrackListener.NormalizeTrackStep.READING_FILE);

                    // Scratch buffers sized by maxNumTrackpoints; a file with more points than
                    // this makes loadCoordsFromFile return 0.
                    double itineraryLats[] = new double[maxNumTrackpoints];
                    double itineraryLons[] = new double[maxNumTrackpoints];

                    // useMemCache is passed on, so the raw points also go through the per-file
                    // cache and the visibility check.
                    if (readTrackFile)
                        pointsCount = ItineraryManager.loadCoordsFromFile(itineraryTracksFile, visibleBound, itineraryLats, itineraryLons, useMemCache);

                    Log.d(LOG_TAG, "coordinates count: " + pointsCount);

                    if (pointsCount > 0) { // if points found for the boundary

                        int numMaxNormalizePoints = pointsCount;

                        // Unlike normalizeBaseContentsTrackPoints, tracks of 1000 points or fewer
                        // are never reduced, and the integer division happens before the
                        // multiplication. For example, 1250 points at 50 percent gives 1250 / 100
                        // = 12, times 50 = 600, and 1099 points at 10 percent gives 100.
                        if (percentMax < 95 && pointsCount > 1000)
                            numMaxNormalizePoints = Double.valueOf(pointsCount / 100 * percentMax).intValue();

                        // Allocated at the target size even if the listener then declines
                        // NORMALIZE_FILE; in that case the listener receives arrays of this length
                        // that hold only zeros.
                        normleLats = new double[numMaxNormalizePoints];
                        normleLons = new double[numMaxNormalizePoints];

                        boolean executeNormalization = false;

                        if (listener != null)
                            executeNormalization = listener.shouldPerformNormalizeStep(id, itineraryTracksFile, NormalizeTrackListener.NormalizeTrackStep.NORMALIZE_FILE);

                        // A declined step leaves the output arrays unfilled, so storing them in
                        // the cache is switched off.
                        if (!executeNormalization)
                            storeNormalizePointsOnMemCache = false;

                        if (executeNormalization && numMaxNormalizePoints >= pointsCount) {
                            if (verboseMode)
                                Log.d(LOG_TAG, "Normalizing tracks files positions, selected 100% , simply copy ... ");

                            executeNormalization = false;
                            for (int order = 0; order < pointsCount; order++) {

                                if (verboseMode)
                                    Log.d(LOG_TAG, "Normalized points result: order:" + order + " lat:" + itineraryLats[order] + " lon:" + itineraryLons[order]);

                                normleLats[order] = itineraryLats[order];
                                normleLons[order] = itineraryLons[order];

                            }
                        }

                        if (executeNormalization) {

                            if (verboseMode)
                                Log.d(LOG_TAG, "Normalizing tracks files positions ...");

                            // The output arrays have numMaxNormalizePoints slots, so the copy
                            // below relies on simplifyGeoPath returning no more indices than that.
                            int[] arrayPositions = PathUtils.simplifyGeoPath(itineraryLats, itineraryLons, numMaxNormalizePoints);

                            int order = 0;
                            for (int pos : arrayPositions) {

                                if (verboseMode)
                                    Log.d(LOG_TAG, "Normalized points result: order:" + pos + " lat:" + itineraryLats[pos] + " lon:" + itineraryLons[pos]);

                                normleLats[order] = itineraryLats[pos];
                                normleLons[order] = itineraryLons[pos];
                                order++;
                            }
                        }


                    } else {
                        if (verboseMode)
                            Log.d(LOG_TAG, "Tracks has no points or it is no visible or precached, any normalization is necessary!");

                    }
                }

                // Called after either path. The arrays are null when the file was not read or no
                // visible points were found.
                if (listener != null)
                    listener.onNormalizeEnd(id, itineraryTracksFile, normleLats, normleLons,drawArea);

            } catch (Exception e) {

                // Any exception, including one thrown by onNormalizeEnd itself, is reported
                // through onNormalizeError and prevents the caching step below.
                e.printStackTrace();
                hadNoErrors = false;
                if (listener != null)
                    listener.onNormalizeError(id, itineraryTracksFile, e);
            }

        }


        // Stores copies only for results computed in this call, never for one just read from the
        // cache, and only when no exception occurred.
        if (pointsCount > 0 && hadNoErrors && storeNormalizePointsOnMemCache && !foundNormalizedPointsInMemCache) {

            synchronized (normalizedPointCache) {
                normalizedPointCache.put(id.toString() + "_lats_" + percentMax, Arrays.copyOf(normleLats, normleLats.length));
                normalizedPointCache.put(id.toString() + "_lons_" + percentMax, Arrays.copyOf(normleLons, normleLons.length));
            }

            if (verboseMode)
                Log.d(LOG_TAG, "Normalized Trackpoints cached ...");

        }

        if (verboseMode)
            Log.d(LOG_TAG, "********** End Normalizing tracks files ... ********");

    }

    /**
     * Lets the caller veto each stage and receive the outcome; every callback gets the id and file
     * passed to normalizeBaseContentsTrackPointsAsync.
     */
    public static interface NormalizeTrackListener {

        /**
         * READING_FILE is asked before the track file is parsed and NORMALIZE_FILE before points
         * are copied or reduced; neither is asked when a cached reduced result is used.
         */
        enum NormalizeTrackStep {READING_FILE, NORMALIZE_FILE;}


        boolean shouldPerformNormalizeStep(Object id, File normalizedFile, NormalizeTrackStep step);

        void onNormalizeStart(Object id, File normalizedFile);

        /**
         * lats and lons are null when the file was not read or no visible points were found.
         */
        void onNormalizeEnd(Object id, File normalizedFile, double[] lats, double[] lons,boolean drawArea);

        void onNormalizeError(Object id, File normalizedFile, Exception e);
    }

}
