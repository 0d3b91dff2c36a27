/*
 * Carries one theme from the config file's JSON to its database row and across Android parcels.
 * Jackson fills the annotated fields from JSON, and ORMLite stores every field marked as a column.
 * The Parcelable pair writes and reads the same fields, filters included, in one fixed order.
 * isTypeList and getFilters are the only methods that do more than get or set a field, and
 * getFilters swaps a null list for an empty one so callers can iterate or add without a check.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lansavex.library.model.network.response.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme read from the "themes" list of the config file and stored in the "theme" table, keyed by
 * identifier. The filters are not a column: they are read back from the stored config file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@DatabaseTable(tableName = "theme")
public class Theme implements Parcelable {

    /**
     * Value of type for a theme shown as a list instead of a map.
     */
    public static final String TYPE_LIST = "list";

    /**
     * Android rebuilds themes from a parcel through this creator, and each one goes through the
     * protected Parcel constructor, so that constructor and writeToParcel must stay in step.
     */
    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel in) {
            return new Theme(in);
        }

        @Override
        public Theme[] newArray(int size) {
            // Returns an array of the asked size whose slots are all null, as the Creator contract
            // expects; the caller fills them.
            return new Theme[size];
        }
    };

    /**
     * Also the table's primary key, so two stored themes cannot share an identifier.
     */
    @JsonProperty("identifier")
    @DatabaseField(id = true)
    private long identifier;

    /**
     * A primitive int, so a JSON object without orderIndex reads as 0.
     */
    @JsonProperty("orderIndex")
    @DatabaseField
    private int orderIndex;

    /**
     * isTypeList compares this case-insensitively against TYPE_LIST; null or any other string
     * counts as not a list.
     */
    @JsonProperty("type")
    @DatabaseField
    private String type;

    /**
     * A primitive, so a missing key reads as false. It travels in a parcel as a single byte.
     */
    @JsonProperty("allowChangeType")
    @DatabaseField
    private boolean allowChangeType;

    @JsonProperty("name")
    @DatabaseField
    private String name;

    /**
     * Name of a ThematismUtils.Thematism constant.
     */
    @JsonProperty("color")
    @DatabaseField
    private String color;

    @JsonProperty("imageUrl")
    @DatabaseField
    private String imageUrl;

    @JsonProperty("iconUrl")
    @DatabaseField
    private String iconUrl;

    @JsonProperty("iconFilterUrl")
    @DatabaseField
    private String iconFilterUrl;

    @JsonProperty("markerUrl")
    @DatabaseField
    private String markerUrl;

    @JsonProperty("markerSelectedUrl")
    @DatabaseField
    private String markerSelectedUrl;

    @JsonProperty("videoUrl")
    @DatabaseField
    private String videoUrl;

    /**
     * databaseKey of the main filter, set when the config file is stored.
     */
    @JsonProperty("mainFilterDatabaseKey")
    @DatabaseField
    private String mainFilterDatabaseKey;

    @JsonProperty("filters")
    private List<Filter> filters = new ArrayList<Filter>();

    public Theme() {
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    @JsonIgnore
    public boolean isTypeList() {
        // Calling equalsIgnoreCase on the constant keeps a null type from throwing: "LIST" or
        // "list" give true, while null gives false.
        return TYPE_LIST.equalsIgnoreCase(type);
    }

    public boolean isAllowChangeType() {
        return allowChangeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconFilterUrl() {
        return iconFilterUrl;
    }

    public String getMarkerUrl() {
        return markerUrl;
    }

    public String getMarkerSelectedUrl() {
        return markerSelectedUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getMainFilterDatabaseKey() {
        return mainFilterDatabaseKey;
    }

    public void setMainFilterDatabaseKey(String mainFilterDatabaseKey) {
        this.mainFilterDatabaseKey = mainFilterDatabaseKey;
    }

    /**
     * Never null: a theme loaded from the database or with no filters in JSON has an empty list.
     */
    public List<Filter> getFilters() {
        // The empty list replaces the null one and is kept in the field, so later calls return the
        // same list and additions made through it stay on the theme.
        if (filters == null) {
            filters = new ArrayList<Filter>();
        }
        return filters;
    }

    //region Parcelable Implementation

    protected Theme(Parcel in) {
        // The read order must mirror writeToParcel.
        identifier = in.readLong();
        orderIndex = in.readInt();
        type = in.readString();
        // Any nonzero byte reads back as true, which matches the 1 that writeToParcel writes for
        // true.
        allowChangeType = in.readByte() != 0;
        name = in.readString();
        color = in.readString();
        imageUrl = in.readString();
        iconUrl = in.readString();
        iconFilterUrl = in.readString();
        markerUrl = in.readString();
        markerSelectedUrl = in.readString();
        videoUrl = in.readString();
        mainFilterDatabaseKey = in.readString();
        // A fresh list is needed because readTypedList fills the list it is given. Each element is
        // rebuilt with Filter.CREATOR, the counterpart of the writeTypedList call below.
        filters = new ArrayList<Filter>();
        in.readTypedList(filters, Filter.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(identifier);
        dest.writeInt(orderIndex);
        dest.writeString(type);
        // true is written as byte 1 and false as byte 0, matching the != 0 test on the read side.
        dest.writeByte((byte) (allowChangeType ? 1 : 0));
        dest.writeString(name);
        dest.writeString(color);
        dest.writeString(imageUrl);
        dest.writeString(iconUrl);
        dest.writeString(iconFilterUrl);
        dest.writeString(markerUrl);
        dest.writeString(markerSelectedUrl);
        dest.writeString(videoUrl);
        dest.writeString(mainFilterDatabaseKey);
        // Going through getFilters rather than the field means a non-null list is always written,
        // so the reader always finds a list to rebuild, even one of length 0.
        dest.writeTypedList(getFilters());
    }

    //endregion
}
