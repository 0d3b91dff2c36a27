/*
 * Links a BaseContent to a Theme in base_content_theme_relationship and makes the link Parcelable.
 * The theme and content pair is unique. ORMLite takes the key from getId, which joins the theme's
 * getIdentifier result with the content's getId. Both references are auto-created when they lack
 * an id and auto-refreshed when the link is loaded, and the Parcel code handles id, theme, then
 * content, each reference behind a presence byte.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents a relationship between a {@link BaseContent} and a {@link Theme}
 */
@DatabaseTable(tableName = "base_content_theme_relationship")
public class BaseContentThemeRelationship extends DBBaseObject implements Parcelable {

    //region Constants

    public static final Creator<BaseContentThemeRelationship> CREATOR = new Creator<BaseContentThemeRelationship>() {
        @Override
        public BaseContentThemeRelationship createFromParcel(Parcel in) {
            return new BaseContentThemeRelationship(in);
        }

        @Override
        public BaseContentThemeRelationship[] newArray(int size) {
            return new BaseContentThemeRelationship[size];
        }
    };

    //endregion
    //region Members

    @DatabaseField(id = true, useGetSet = true)
    private String id;

    /**
     * Unique together with baseContent, so a theme links to a given content at most once.
     * Auto-refresh fills the full Theme on load.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, uniqueCombo = true)
    private Theme theme;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, uniqueCombo = true)
    private BaseContent baseContent;

    //endregion
    //region Constructor & Setup

    /**
     * ONLY FOR DAO USE
     */
    BaseContentThemeRelationship() {
    }

    /**
     * @param theme {@link Theme}
     * @param baseContent {@link BaseContent}
     */
    public BaseContentThemeRelationship(Theme theme,
                                        BaseContent baseContent) {
        this.theme = theme;
        this.baseContent = baseContent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        // For example, theme identifier nature with content id 9 gives nature-9. Both references
        // must be non-null.
        return theme.getIdentifier() + "-" + baseContent.getId();
    }

    //endregion
    //region Getters & Setters

    /**
     * @return Is a {@link Theme}
     */
    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * @return Is a {@link BaseContent}
     */
    public BaseContent getBaseContent() {
        return baseContent;
    }

    public void setBaseContent(BaseContent baseContent) {
        this.baseContent = baseContent;
    }

    //endregion
    //region Parcelable Implementation

    protected BaseContentThemeRelationship(Parcel in) {
        super(in);
        this.id = in.readString();
        // A 0 byte means no theme; otherwise the Theme parcelable follows, as written by
        // writeToParcel.
        this.theme = (Theme)(in.readByte() == 0 ? null : in.readParcelable(BaseContent.class.getClassLoader()));
        this.baseContent = (BaseContent)(in.readByte() == 0 ? null : in.readParcelable(BaseContent.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes the id field as stored by setId; getId does not depend on it.
        dest.writeString(this.id);
        if (this.theme == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.theme, flags);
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
