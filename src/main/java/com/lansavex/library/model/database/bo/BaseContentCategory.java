/*
 * Maps one category entry of a BaseContent to the base_content_category table through ORMLite, and
 * lets it move between Android components as a Parcelable. Because id is declared with useGetSet,
 * ORMLite takes the primary key from getId, which joins the owning content's id with categoryId.
 * The theme and content references are stored by id only. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them, after the superclass state.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents a category of a {@link BaseContent}
 */
@DatabaseTable(tableName = "base_content_category")
public class BaseContentCategory extends DBBaseObject implements Parcelable {

    //region Constants

    public static final Creator<BaseContentCategory> CREATOR = new Creator<BaseContentCategory>() {
        @Override
        public BaseContentCategory createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which consumes the fields in the same order
            // writeToParcel produced them.
            return new BaseContentCategory(in);
        }

        @Override
        public BaseContentCategory[] newArray(int size) {
            return new BaseContentCategory[size];
        }
    };

    //endregion
    //region Members

    @DatabaseField(id = true, useGetSet = true)
    private String id;

    /**
     * Unique together with baseContent in the table. With auto-refresh off, a loaded Theme carries
     * only its id until it is refreshed. The public constructor does not set it, so it stays null
     * unless setTheme is called.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false, uniqueCombo = true)
    private Theme theme;

    @DatabaseField(foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false, uniqueCombo = true)
    private BaseContent baseContent;

    @DatabaseField
    private String categoryId;

    @DatabaseField
    private String label;

    //endregion
    //region Constructor & Setup

    /**
     * ONLY FOR DAO USE
     */
    BaseContentCategory() {}

    /**
     * @param baseContent {@link BaseContent}
     * @param categoryId category identifier of {@link BaseContent}
     * @param label category label
     */
    public BaseContentCategory(BaseContent baseContent,
                               String categoryId,
                               String label) {
        this.baseContent = baseContent;
        this.categoryId = categoryId;
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        // The key does not use the value given to setId, and it needs baseContent to be non-null.
        // For example, if getBaseContentId returns 42 and categoryId is food, the result is
        // 42-food. theme takes no part in the key.
        return baseContent.getBaseContentId() + "-" + categoryId;
    }
    //endregion
    //region Getters & Setters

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

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    //endregion
    //region Parcelable Implementation

    protected BaseContentCategory(Parcel in) {
        super(in);
        this.id = in.readString();
        // A 0 byte marks a null theme; any other byte means a Theme parcelable follows, mirroring
        // the flag written in writeToParcel.
        this.theme = (Theme)(in.readByte() == 0 ? null : in.readParcelable(Theme.class.getClassLoader()));
        this.baseContent = (BaseContent)(in.readByte() == 0 ? null : in.readParcelable(BaseContent.class.getClassLoader()));
        this.categoryId = in.readString();
        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state goes first so that super(in) in the Parcel constructor reads it
        // back before the fields below.
        super.writeToParcel(dest, flags);
        // Writes the id field as stored by setId, not the derived getId value.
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
        dest.writeString(this.categoryId);
        dest.writeString(this.label);
    }

    //endregion
}
