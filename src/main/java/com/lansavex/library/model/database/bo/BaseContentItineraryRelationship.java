/*
 * Records that a BaseContent sits on an itinerary BaseContent, with an order value, in
 * base_content_itinerary_relationship, and makes the link Parcelable. Both references have
 * auto-create and auto-refresh on, so saving a link can insert contents that lack an id, and
 * loading it fills both objects. ORMLite takes the key from getId, which joins the getId results
 * of the two contents. The Parcel fields run id, order, itinerary, baseContent in both directions.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents a relationship between an itinerary {@link BaseContent} and a {@link BaseContent} on it
 */
@DatabaseTable(tableName = "base_content_itinerary_relationship")
public class BaseContentItineraryRelationship extends DBBaseObject implements Parcelable {

    //region Constants

    public static final Creator<BaseContentItineraryRelationship> CREATOR = new Creator<BaseContentItineraryRelationship>() {
        @Override
        public BaseContentItineraryRelationship createFromParcel(Parcel in) {
            return new BaseContentItineraryRelationship(in);
        }

        @Override
        public BaseContentItineraryRelationship[] newArray(int size) {
            return new BaseContentItineraryRelationship[size];
        }
    };

    //endregion
    //region Members

    @DatabaseField(id = true, useGetSet = true)
    private String id;

    /**
     * Auto-create inserts this content when its id is not set, and auto-refresh loads its full row
     * when the link is read. It is unique together with baseContent, so a content appears on a
     * given itinerary at most once.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, uniqueCombo = true)
    private BaseContent itinerary;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, uniqueCombo = true)
    private BaseContent baseContent;

    /**
     * Position of the content along the itinerary. It is neither part of the key nor of the unique
     * pair, so changing it keeps the same row.
     */
    @DatabaseField
    private int order;

    //endregion
    //region Constructor & Setup

    /**
     * ONLY FOR DAO USE
     */
    BaseContentItineraryRelationship() {}

    /**
     * @param itinerary itinerary {@link BaseContent}
     * @param baseContent {@link BaseContent} on the itinerary
     */
    public BaseContentItineraryRelationship(BaseContent itinerary,
                                            BaseContent baseContent) {
        this.itinerary = itinerary;
        this.baseContent = baseContent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        // Uses getId on each content rather than getBaseContentId, and both references must be
        // non-null. For example, ids A and B give A-B.
        return itinerary.getId() + "-" + baseContent.getId();
    }

    //endregion
    //region Getters & Setters

    /**
     * @return the itinerary {@link BaseContent}
     */
    public BaseContent getItinerary() {
        return itinerary;
    }

    public void setItinerary(BaseContent itinerary) {
        this.itinerary = itinerary;
    }

    /**
     * @return the {@link BaseContent} on the itinerary
     */
    public BaseContent getBaseContent() {
        return baseContent;
    }

    public void setBaseContent(BaseContent baseContent) {
        this.baseContent = baseContent;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    //endregion
    //region Parcelable Implementation

    protected BaseContentItineraryRelationship(Parcel in) {
        super(in);
        this.id = in.readString();
        // order is read right after id because writeToParcel writes it there, before the two
        // flagged references.
        this.order = in.readInt();
        this.itinerary = (BaseContent)(in.readByte() == 0 ? null : in.readParcelable(BaseContent.class.getClassLoader()));
        this.baseContent = (BaseContent)(in.readByte() == 0 ? null : in.readParcelable(BaseContent.class.getClassLoader()));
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
        if (itinerary == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.itinerary, flags);
        }
        if (baseContent == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(baseContent, flags);
        }
    }

    //endregion
}
