/*
 * Jackson and Parcelable form of one wishlist. The constructor from a Wishlist fills the fields
 * and builds one ContentsJson per relationship. Jackson fills the same fields from server JSON,
 * skipping unknown keys and leaving null fields out when writing. writeToParcel and the Parcel
 * constructor carry the seven strings and then the contents list in one fixed order, so the object
 * can be passed between Android components.
 */
package com.lansavex.library.model.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansavex.library.model.database.bo.BaseContentWishlistRelationship;
import com.lansavex.library.model.database.bo.Wishlist;

import java.util.ArrayList;
import java.util.List;

/**
 * A wishlist as the wishlist server reads and writes it: the body sent by a POST and each item of
 * the data of a wishlist response. It also carries the ids of the wishlist calls (owner, friend)
 * to the client. Content dates are in seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WishlistRequest implements Parcelable {

    /**
     * Parcelable requires this creator; each instance is rebuilt by the protected Parcel
     * constructor.
     */
    public static final Creator<WishlistRequest> CREATOR = new Creator<WishlistRequest>() {
        @Override
        public WishlistRequest createFromParcel(Parcel in) {
            return new WishlistRequest(in);
        }

        @Override
        public WishlistRequest[] newArray(int size) {
            return new WishlistRequest[size];
        }
    };

    @JsonProperty("id")
    private String id;

    @JsonProperty("ownerId")
    private String ownerId;

    @JsonProperty("ownerType")
    private String ownerType;

    @JsonProperty("friendId")
    private String friendId;

    @JsonProperty("friendType")
    private String friendType;

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    /**
     * Starts empty, so the constructors can add to it and writeToParcel can read its size. There
     * is no setter, so Jackson fills it through the field.
     */
    @JsonProperty("contents")
    private List<ContentsJson> contents = new ArrayList<ContentsJson>();

    public WishlistRequest() {
    }

    /**
     * Body of a POST: the wishlist and its contents, with the content dates turned from
     * milliseconds to seconds.
     */
    public WishlistRequest(Wishlist wishlist, List<BaseContentWishlistRelationship> relationships, String ownerId, String ownerType) {
        this.id = wishlist.getWishlistid();
        this.title = wishlist.getTitle();
        this.description = wishlist.getDescription();
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        // A null relationships list leaves contents empty instead of failing.
        if (relationships != null) {
            for (BaseContentWishlistRelationship relationship : relationships) {
                ContentsJson content = new ContentsJson();
                // Each relationship needs a base content; a null one throws here.
                content.contentId = relationship.getBaseContent().getBaseContentId();
                // The theme identifier is sent as its decimal text.
                content.themeId = String.valueOf(relationship.getThemeIdentifier());
                // Integer division truncates to whole seconds: 1500999 ms becomes "1500".
                content.startDate = String.valueOf(relationship.getStartDate() / 1000);
                content.endDate = String.valueOf(relationship.getEndDate() / 1000);
                contents.add(content);
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendType() {
        return friendType;
    }

    public void setFriendType(String friendType) {
        this.friendType = friendType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<ContentsJson> getContents() {
        return contents;
    }

    /**
     * A content of the wishlist: its id, the theme it was added from and the chosen dates, all as
     * strings (dates in seconds).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ContentsJson {

        @JsonProperty("contentId")
        private String contentId;

        @JsonProperty("themeId")
        private String themeId;

        @JsonProperty("startDate")
        private String startDate;

        @JsonProperty("endDate")
        private String endDate;

        public String getContentId() {
            return contentId;
        }

        public String getThemeId() {
            return themeId;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }

    //region Parcelable Implementation

    protected WishlistRequest(Parcel in) {
        // The read order must mirror writeToParcel. Each content is four strings.
        id = in.readString();
        ownerId = in.readString();
        ownerType = in.readString();
        friendId = in.readString();
        friendType = in.readString();
        title = in.readString();
        description = in.readString();
        // The count that writeToParcel wrote before the contents tells how many groups of four
        // strings follow.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            ContentsJson content = new ContentsJson();
            content.contentId = in.readString();
            content.themeId = in.readString();
            content.startDate = in.readString();
            content.endDate = in.readString();
            contents.add(content);
        }
    }

    @Override
    public int describeContents() {
        // The parcel holds only strings and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ownerId);
        dest.writeString(ownerType);
        dest.writeString(friendId);
        dest.writeString(friendType);
        dest.writeString(title);
        dest.writeString(description);
        // The size goes first so the reading constructor knows how many contents to rebuild.
        dest.writeInt(contents.size());
        // Each content is written as four strings, in the order the Parcel constructor reads them.
        for (ContentsJson content : contents) {
            dest.writeString(content.contentId);
            dest.writeString(content.themeId);
            dest.writeString(content.startDate);
            dest.writeString(content.endDate);
        }
    }

    //endregion
}
