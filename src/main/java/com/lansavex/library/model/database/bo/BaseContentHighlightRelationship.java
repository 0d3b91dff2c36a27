/*
 * Stores a link between a highlight BaseContent and another BaseContent in
 * base_content_highlight_relationship, and makes the link Parcelable. The pair of references is
 * unique in the table, and ORMLite takes the key from getId, which is built from both contents'
 * ids. Auto-create and auto-refresh are off for both references. The related rows must therefore
 * be saved on their own, and loaded objects hold only their ids until refreshed.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents a relationship between a {@link BaseContent} and a highlight {@link BaseContent}
 */
@DatabaseTable(tableName = "base_content_highlight_relationship")
public class BaseContentHighlightRelationship extends DBBaseObject implements Parcelable {

    //region Constants

    public static final Creator<BaseContentHighlightRelationship> CREATOR = new Creator<BaseContentHighlightRelationship>() {
        @Override
        public BaseContentHighlightRelationship createFromParcel(Parcel in) {
            return new BaseContentHighlightRelationship(in);
        }

        @Override
        public BaseContentHighlightRelationship[] newArray(int size) {
            return new BaseContentHighlightRelationship[size];
        }
    };

    //endregion
    //region Members

    @DatabaseField(id = true, useGetSet = true)
    private String id;

    /**
     * Part of the unique pair with baseContent, so a given highlight links to a given content at
     * most once.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false, uniqueCombo = true)
    private BaseContent highlight;

    @DatabaseField(foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false, uniqueCombo = true)
    private BaseContent baseContent;

    //endregion
    //region Constructor & Setup

    /**
     * ONLY FOR DAO USE
     */
    BaseContentHighlightRelationship() {}

    /**
     * @param highlight highlight {@link BaseContent}
     * @param baseContent related {@link BaseContent}
     */
    public BaseContentHighlightRelationship(BaseContent highlight,
                                            BaseContent baseContent) {
        this.highlight = highlight;
        this.baseContent = baseContent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        // A missing side becomes the text null instead of failing. For example, highlight id 7
        // with no baseContent gives 7-null. Two links missing the same side and sharing the other
        // id therefore produce the same key.
        return "" + (highlight == null ? "null": highlight.getBaseContentId()) + "-" + (baseContent == null ? "null" : baseContent.getBaseContentId());
    }

    //endregion
    //region Getters & Setters

    /**
     * @return the highlight {@link BaseContent}
     */
    public BaseContent getHighlight() {
        return highlight;
    }

    public void setHighlight(BaseContent highlight) {
        this.highlight = highlight;
    }

    /**
     * @return the related {@link BaseContent}
     */
    public BaseContent getBaseContent() {
        return baseContent;
    }

    public void setBaseContent(BaseContent baseContent) {
        this.baseContent = baseContent;
    }

    //endregion
    //region Parcelable Implementation

    protected BaseContentHighlightRelationship(Parcel in) {
        super(in);
        this.id = in.readString();
        // Each reference is preceded by a presence byte and read in the order highlight, then
        // baseContent, matching writeToParcel.
        this.highlight = (BaseContent)(in.readByte() == 0 ? null : in.readParcelable(BaseContent.class.getClassLoader()));
        this.baseContent = (BaseContent)(in.readByte() == 0 ? null : in.readParcelable(BaseContent.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state is written first to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        if (highlight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.highlight, flags);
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
