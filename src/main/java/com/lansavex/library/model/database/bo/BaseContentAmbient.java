/*
 * Links one BaseContent to one ambient, given by an ambientId and a display label, as a row of
 * base_content_ambient, and can travel as a Parcel. getId builds the key from the content's
 * baseContentId and the ambientId. The theme and baseContent references are ORMLite foreign fields
 * that are never created or refreshed automatically. Reading from and writing to a Parcel follow
 * the same field order.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "base_content_ambient")
public class BaseContentAmbient extends DBBaseObject implements Parcelable{

    @DatabaseField(id = true, useGetSet = true)
    private String id;

    /**
     * uniqueCombo on both foreign fields makes each theme and base content pair unique. With
     * auto-create and auto-refresh off, the referenced rows must already exist, and loaded objects
     * carry only their ids until refreshed.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false, uniqueCombo= true)
    private Theme theme;

    @DatabaseField(foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false, uniqueCombo= true)
    private BaseContent baseContent;

    @DatabaseField
    private String ambientId;

    @DatabaseField
    private String label;

    /**
     * Package-private no-argument constructor used by ORMLite; the public constructor below leaves
     * theme unset.
     */
    BaseContentAmbient() {}

    public BaseContentAmbient(final BaseContent baseContent, final String ambientId, final String label) {
        this.baseContent = baseContent;
        this.ambientId = ambientId;
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Computed at call time, for example content 1234 with ambient 7 gives 1234-7. It throws
     * NullPointerException while baseContent is null.
     */
    public String getId() {
        return baseContent.getBaseContentId()+"-"+ambientId;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public BaseContent getBaseContent() {
        return baseContent;
    }

    public void setBaseContent(BaseContent baseContent) {
        this.baseContent = baseContent;
    }

    public String getAmbientId() {
        return ambientId;
    }

    public void setAmbientId(String ambientId) {
        this.ambientId = ambientId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Reads in writeToParcel's order; a zero flag byte means that reference was null and no
     * parcelable follows.
     */
    protected BaseContentAmbient(Parcel in) {
        super(in);
        id = in.readString();
        theme = in.readByte() == 0 ? null : in.readParcelable(Theme.class.getClassLoader());
        baseContent = in.readByte() == 0 ? null : in.readParcelable(BaseContent.class.getClassLoader());
        ambientId = in.readString();
        label = in.readString();
    }

    public static final Creator<BaseContentAmbient> CREATOR = new Creator<BaseContentAmbient>() {
        @Override
        public BaseContentAmbient createFromParcel(Parcel in) {
            return new BaseContentAmbient(in);
        }

        @Override
        public BaseContentAmbient[] newArray(int size) {
            return new BaseContentAmbient[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, then each nullable reference behind its own 0 or 1 flag
        // byte.
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        if (theme == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(theme, flags);
        }
        if (baseContent == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(baseContent, flags);
        }
        dest.writeString(ambientId);
        dest.writeString(label);
    }
}
