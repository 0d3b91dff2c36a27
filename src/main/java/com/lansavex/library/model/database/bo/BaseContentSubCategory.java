/*
 * Maps one sub-category entry of a BaseContent to base_content_subcategory and makes it
 * Parcelable. The pair of content and subCategoryId is unique in the table. ORMLite takes the key
 * from getId, which joins the content's getBaseContentId result with subCategoryId. The content
 * reference is stored by id only, without auto-create or auto-refresh.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents a sub-category of a {@link BaseContent}
 */
@DatabaseTable(tableName = "base_content_subcategory")
public class BaseContentSubCategory extends DBBaseObject implements Parcelable {

    //region Constants

    public static final Creator<BaseContentSubCategory> CREATOR = new Creator<BaseContentSubCategory>() {
        @Override
        public BaseContentSubCategory createFromParcel(Parcel in) {
            return new BaseContentSubCategory(in);
        }

        @Override
        public BaseContentSubCategory[] newArray(int size) {
            return new BaseContentSubCategory[size];
        }
    };

    //endregion
    //region Members

    @DatabaseField(id = true, useGetSet = true)
    private String id;

    /**
     * Unique together with subCategoryId, so a content can hold a given sub-category at most once.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false, uniqueCombo = true)
    private BaseContent baseContent;

    @DatabaseField(uniqueCombo = true)
    private String subCategoryId;

    /**
     * A plain column outside both the key and the unique pair, so changing a label updates the
     * existing row.
     */
    @DatabaseField
    private String label;

    //endregion
    //region Constructor & Setup

    /**
     * ONLY FOR DAO USE
     */
    BaseContentSubCategory() {
    }

    /**
     * @param baseContent {@link BaseContent}
     * @param subCategoryId sub-category identifier of {@link BaseContent}
     * @param label sub-category label
     */
    public BaseContentSubCategory(BaseContent baseContent,
                                  String subCategoryId,
                                  String label) {
        this.baseContent = baseContent;
        this.subCategoryId = subCategoryId;
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        // For example, content 42 with subCategoryId park gives 42-park. baseContent must be set,
        // and a null subCategoryId becomes the text null.
        return baseContent.getBaseContentId() + "-" + subCategoryId;
    }

    //endregion
    //region Getters & Setters

    public BaseContent getBaseContent() {
        return baseContent;
    }

    public void setBaseContent(BaseContent baseContent) {
        this.baseContent = baseContent;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    //endregion
    //region Parcelable Implementation

    protected BaseContentSubCategory(Parcel in) {
        super(in);
        this.id = in.readString();
        this.subCategoryId = in.readString();
        this.label = in.readString();
        // The strings come first and the flagged content last, the same order writeToParcel uses.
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
        dest.writeString(this.subCategoryId);
        dest.writeString(this.label);
        if (baseContent == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.baseContent, flags);
        }
    }

    //endregion
}
