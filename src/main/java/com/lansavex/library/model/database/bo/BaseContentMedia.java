/*
 * Describes one media item attached to a BaseContent and stores it in base_content_media, passing
 * it between components as a Parcelable. Each item holds type codes, an order, a URL, a preview
 * image, a title and a description. The ORMLite key is built by getId from the content's getId,
 * mediaType and order, so each pair of type and position names one media per content. The content
 * is stored by id only, and on both sides the Parcel layout places the flagged content between
 * title and previewImageUrl.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents a media associated to a {@link BaseContent}
 */
@DatabaseTable(tableName = "base_content_media")
public class BaseContentMedia extends DBBaseObject implements Parcelable {

    //region Constants

    public static final Creator<BaseContentMedia> CREATOR = new Creator<BaseContentMedia>() {
        @Override
        public BaseContentMedia createFromParcel(Parcel in) {
            return new BaseContentMedia(in);
        }

        @Override
        public BaseContentMedia[] newArray(int size) {
            return new BaseContentMedia[size];
        }
    };

    //endregion
    //region Members

    @DatabaseField(id = true, useGetSet = true)
    private String id;

    /**
     * Only the content's id is stored: the content must be saved separately, and a loaded media
     * holds a content with just its id until refreshed. No unique combo is declared, so row
     * identity rests on the derived key.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false)
    private BaseContent baseContent;

    /**
     * Type of the owning content as given to the constructor; it takes no part in the key.
     */
    @DatabaseField
    private int baseContentType;

    @DatabaseField
    private int mediaType;

    /**
     * Combined with mediaType in the key, so order 1 of one media type and order 1 of another give
     * different rows.
     */
    @DatabaseField
    private int order;

    @DatabaseField
    private String url;

    /**
     * The constructor does not take this value, so it stays null until setPreviewImageUrl is
     * called.
     */
    @DatabaseField
    private String previewImageUrl;

    @DatabaseField
    private String title;

    @DatabaseField
    private String description;

    //endregion
    //region Setup & Constructor

    /**
     * ONLY FOR DAO USE
     */
    public BaseContentMedia() {
    }

    /**
     * @param baseContent {@link BaseContent}
     * @param baseContentType type of the content the media is referred to
     * @param mediaType Type of media
     * @param order Media has an order in case of more than one
     * @param url URL of media
     * @param title title of media
     * @param description description of media
     */
    public BaseContentMedia(BaseContent baseContent,
                            int baseContentType,
                            int mediaType,
                            int order,
                            String url,
                            String title,
                            String description) {
        this.baseContent = baseContent;
        this.baseContentType = baseContentType;
        this.mediaType = mediaType;
        this.order = order;
        this.url = url;
        this.title = title;
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        // For example, content id 5 with mediaType 2 and order 0 gives 5-2-0. The content must be
        // non-null.
        return baseContent.getId() + "-" + mediaType + "-" + order;
    }

    //endregion
    //region Getters & Setters

    public BaseContent getBaseContent() {
        return baseContent;
    }

    public void setBaseContent(BaseContent baseContent) {
        this.baseContent = baseContent;
    }

    public int getBaseContentType() {
        return baseContentType;
    }

    public void setBaseContentType(int baseContentType) {
        this.baseContentType = baseContentType;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    //endregion
    //region Parcelable Implementation

    protected BaseContentMedia(Parcel in) {
        super(in);
        this.id = in.readString();
        this.baseContentType = in.readInt();
        this.mediaType = in.readInt();
        this.order = in.readInt();
        this.url = in.readString();
        this.title = in.readString();
        // The content flag is read here, after title and before previewImageUrl, matching
        // writeToParcel. Moving it on one side alone would shift every later field.
        this.baseContent = (BaseContent)(in.readByte() == 0 ? null : in.readParcelable(BaseContent.class.getClassLoader()));
        this.previewImageUrl = in.readString();
        this.description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeInt(this.baseContentType);
        dest.writeInt(this.mediaType);
        dest.writeInt(this.order);
        dest.writeString(this.url);
        dest.writeString(this.title);
        if (this.baseContent == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.baseContent, flags);
        }
        // Written after the content so that the Parcel constructor reads these two strings last,
        // in this order.
        dest.writeString(this.previewImageUrl);
        dest.writeString(this.description);
    }

    //endregion
}
