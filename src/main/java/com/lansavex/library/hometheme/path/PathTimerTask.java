/*
 * Turns each queued itinerary into arrays of track-point coordinates and hands them to a listener
 * that the task holds only weakly. The fluent setters configure the task before it is scheduled,
 * and run reads that configuration when it executes. With the database cache on, run first asks
 * DBManager for points stored under normalizeFactor and reports them itself. Otherwise, or when
 * that lookup fails or comes back empty, it hands the itinerary to ItineraryManager's asynchronous
 * normalizer. cancel sets a volatile flag that the loop checks after each itinerary.
 */
package com.lansavex.library.hometheme.path;

import com.telterel.app.utils.Log;
import com.lansavex.library.model.database.DBCostants;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.BaseContentItineraryTrackPoint;
import com.lansavex.library.utils.ItineraryManager;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;
import java.util.TimerTask;

public class PathTimerTask extends TimerTask
{
    public static final String LOG_TAG = PathTimerTask.class.getName();

    /**
     * A weak reference, so a pending task does not keep the listener alive; once it is collected,
     * run stops before its next itinerary.
     */
    WeakReference<ItineraryManager.NormalizeTrackListener> listener;

    List<PathTaskObject> itinerariesList;

    boolean useDatabaseCache = false;

    boolean useMemoryCache = false;

    LatLngBounds visibleBoundsRegion;

    /**
     * Volatile because cancel is usually called from a thread other than the Timer thread that
     * runs the loop.
     */
    volatile boolean cancelled = false;

    /**
     * Stays 0 until set; run only forwards it to the asynchronous normalizer.
     */
    int maxTrackPointsNumbers = 0;

    /**
     * Selects which stored points the cache query returns, and is forwarded to the normalizer; the
     * cached and computed paths must use the same value.
     */
    int normalizeFactor = 0;

    public PathTimerTask()
    {
        super();
    }

    public TimerTask setPathTaskObjectList(List<PathTaskObject> itinerariesList)
    {
        this.itinerariesList = itinerariesList;
        return this;
    }

    public TimerTask setListener(ItineraryManager.NormalizeTrackListener listener)
    {
        this.listener = new WeakReference<ItineraryManager.NormalizeTrackListener>(listener);
        return this;
    }

    public TimerTask setVisibleBoundsRegion(LatLngBounds visibleBoundsRegion)
    {
        this.visibleBoundsRegion = visibleBoundsRegion;
        return this;
    }

    public int getMaxTrackPointsNumbers()
    {
        return maxTrackPointsNumbers;
    }

    public TimerTask setMaxTrackPointsNumbers(int maxTrackPointsNumbers)
    {
        this.maxTrackPointsNumbers = maxTrackPointsNumbers;
        return this;
    }

    public TimerTask setNormalizeFactor(int normalizeFactor)
    {
        this.normalizeFactor = normalizeFactor;
        return this;
    }

    public TimerTask useDatabaseCache(boolean useDatabaseCache)
    {
        this.useDatabaseCache = useDatabaseCache;
        return this;
    }

    public TimerTask useMemCache(boolean useMemoryCache)
    {
        this.useMemoryCache = useMemoryCache;
        return this;
    }

    public int getNormalizeFactor()
    {
        return normalizeFactor;
    }

    @Override
    public boolean cancel()
    {
        cancelled = true;
        return super.cancel();
    }

    @Override
    public void run()
    {
        // Itineraries are handled in list order, one after another, on the Timer thread.
        for (PathTaskObject itinerary : itinerariesList)
        {
            // Checked on every pass: with no listener set, or one already collected, the remaining
            // itineraries are dropped silently.
            if (listener == null || listener.get() == null)
            {
                Log.d(LOG_TAG, "Listener is null on pathTimerTask ... ");
                return;
            }
            // Normalization runs when the database cache is off, or when reading from it throws
            // SQLException or finds no points for the factor.
            boolean performNormalization = useDatabaseCache == false;
            if (useDatabaseCache)
            {
                Log.d(LOG_TAG, "Task load from db cache !");

                // onNormalizeStart is sent only on this cache path; the asynchronous normalizer is
                // handed the listener to report on its own.
                ItineraryManager.NormalizeTrackListener startListener = listener.get();
                if (startListener != null)
                {
                    startListener.onNormalizeStart(itinerary, itinerary.itineraryFile);
                }

                List<BaseContentItineraryTrackPoint> itineraryTrackPointsCollection = null;
                try
                {
                    // Returns the points stored for this itinerary at normalizeFactor; a null
                    // result without an exception triggers neither delivery nor normalization.
                    itineraryTrackPointsCollection = DBManager.getInstance().getItineraryTrackPoints(itinerary.getItinerary(), normalizeFactor);
                } catch (SQLException e)
                {
                    e.printStackTrace();
                    performNormalization = true;
                }
                // An empty result means nothing is cached for this factor, so the points are
                // computed instead.
                if (itineraryTrackPointsCollection != null && itineraryTrackPointsCollection.isEmpty())
                {
                    performNormalization = true;
                }
                ItineraryManager.NormalizeTrackListener currentListener = listener.get();
                if (currentListener != null && itineraryTrackPointsCollection != null && itineraryTrackPointsCollection.size() > 0)
                {
                    // Parallel arrays in list order, so index i in both arrays is the same point.
                    double[] normalizedLats = new double[itineraryTrackPointsCollection.size()];
                    double[] normalizedLons = new double[itineraryTrackPointsCollection.size()];
                    int i = 0;
                    for (BaseContentItineraryTrackPoint itineraryTrackPoint : itineraryTrackPointsCollection)
                    {
                        normalizedLats[i] = itineraryTrackPoint.getLatitude();
                        normalizedLons[i] = itineraryTrackPoint.getLongitude();
                        ++i;
                    }

                    // The last argument is true only when the content type equals the zone
                    // constant.
                    currentListener.onNormalizeEnd(itinerary, itinerary.itineraryFile, normalizedLats, normalizedLons, itinerary.getItinerary().getType() == DBCostants.BASECONTENT_TYPE_ZONE);
                }

            }

            if (performNormalization)
            {
                // Runs asynchronously, so this loop goes on to the next itinerary without waiting
                // for the result.
                ItineraryManager.normalizeBaseContentsTrackPointsAsync(itinerary, //
                        visibleBoundsRegion, //
                        itinerary.itineraryFile, //
                        maxTrackPointsNumbers, //
                        normalizeFactor, //
                        listener.get(), //
                        useMemoryCache, //
                        itinerary.getItinerary().getType() == DBCostants.BASECONTENT_TYPE_ZONE);
            }
            // Checked only after the current itinerary has been dispatched, so the error is
            // reported for that itinerary and the rest of the list is skipped.
            if (cancelled)
            {
                Log.d(LOG_TAG, "Task cancelled!");
                ItineraryManager.NormalizeTrackListener errorListener = listener.get();
                if (errorListener != null)
                {
                    errorListener.onNormalizeError(itinerary, itinerary.itineraryFile, new NormalizedTaskCancelledException());
                }
                break;
            }
        }

    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Pairs a content record with its track file; run reads itineraryFile directly.
     */
    public static class PathTaskObject
    {
        File itineraryFile;
        private BaseContent itinerary;

        public PathTaskObject(BaseContent itinerary, File itineraryFile)
        {
            this.setItinerary(itinerary);
            this.itineraryFile = itineraryFile;
        }

        /**
         * Uses the content id when there is one, otherwise the default Object text.
         */
        @Override
        public String toString()
        {
            if (getItinerary() != null && getItinerary().getId() != null)
            {
                return getItinerary().getId();
            }
            return super.toString();
        }

        public BaseContent getItinerary()
        {
            return itinerary;
        }

        public void setItinerary(BaseContent itinerary)
        {
            this.itinerary = itinerary;
        }
    }

    /**
     * Handed to onNormalizeError to signal cancellation; run never throws it.
     */
    public static class NormalizedTaskCancelledException extends InterruptedException
    {
        private static final long serialVersionUID = 7820538339249229226L;

    }
}
