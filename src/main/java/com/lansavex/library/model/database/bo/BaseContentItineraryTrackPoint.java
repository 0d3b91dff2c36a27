/*
 * Holds one coordinate of an itinerary's track in base_content_itinerary_trackpoint and makes it
 * Parcelable. Each point also carries its position, a factor and a normalizationDate long. ORMLite
 * takes the key from getId, which joins the itinerary's getBaseContentId result with order, so
 * each order value names one point per itinerary. The itinerary reference is auto-created and
 * auto-refreshed.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents a track point of an itinerary {@link BaseContent}
 */
@DatabaseTable(tableName = "base_content_itinerary_trackpoint")
public class BaseContentItineraryTrackPoint extends DBBaseObject implements Parcelable {

    //region Constants

    public static final Creator<BaseContentItineraryTrackPoint> CREATOR = new Creator<BaseContentItineraryTrackPoint>() {
        @Override
        public BaseContentItineraryTrackPoint createFromParcel(Parcel in) {
            return new BaseContentItineraryTrackPoint(in);
        }

        @Override
        public BaseContentItineraryTrackPoint[] newArray(int size) {
            return new BaseContentItineraryTrackPoint[size];
        }
    };

    //endregion
    //region Members

    @DatabaseField(id = true, useGetSet = true)
    private String id;

    /**
     * Position inside the itinerary and part of the key, so two points with the same order on one
     * itinerary produce the same key.
     */
    @DatabaseField
    private int order;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    /**
     * Not set by the constructor, so it stays 0 until setFactor is called.
     */
    @DatabaseField
    private int factor;

    /**
     * Also left at 0 by the constructor until setNormalizationDate runs.
     */
    @DatabaseField
    private long normalizationDate;

    /**
     * No unique combo is declared here, so many points can reference the same itinerary.
     * Auto-refresh loads the itinerary's row when a point is read.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private BaseContent itinerary;

    //endregion
    //region Setup & Constructor

    /**
     * ONLY FOR DAO USE
     */
    BaseContentItineraryTrackPoint() {}

    /**
     * @param itinerary itinerary {@link BaseContent} the track point belongs to
     * @param order Order of the track point inside the itinerary
     * @param latitude Latitude of the track point
     * @param longitude Longitude of the track point
     */
    public BaseContentItineraryTrackPoint(BaseContent itinerary,
                                          int order,
                                          double latitude,
                                          double longitude) {
        this.itinerary = itinerary;
        this.order = order;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        // For example, an itinerary whose getBaseContentId is 12 with order 3 gives 12-3. The
        // itinerary must be non-null.
        return itinerary.getBaseContentId() + "-" + order;
    }

    //endregion
    //region Getters & Setters

    public BaseContent getItinerary() {
        return itinerary;
    }

    public void setItinerary(BaseContent itinerary) {
        this.itinerary = itinerary;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }

    //endregion
    //region Parcelable Implementation

    protected BaseContentItineraryTrackPoint(Parcel in) {
        // Reads must follow writeToParcel field for field: id, order, latitude, longitude, factor,
        // normalizationDate, then the flagged itinerary.
        super(in);
        this.id = in.readString();
        this.order = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.factor = in.readInt();
        this.normalizationDate = in.readLong();
        // Read last, after the long, because writeToParcel writes the presence byte and the
        // itinerary at the end.
        this.itinerary = (BaseContent)(in.readByte() == 0 ? null : in.readParcelable(BaseContent.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeInt(this.order);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.factor);
        dest.writeLong(this.normalizationDate);
        // A 0 byte stands for a null itinerary. Otherwise a 1 byte is followed by the parcelable.
        if (itinerary == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.itinerary, flags);
        }
    }

    public long getNormalizationDate() {
        return normalizationDate;
    }

    public void setNormalizationDate(long normalizationDate) {
        this.normalizationDate = normalizationDate;
    }

    //endregion
}
