package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lansavex.library.model.network.response.WishlistRequest;

/**
 * MyFVG wishlist row, keyed by its wishlist id. flag tells the sync what to do with it: 0 to send
 * to the server, 1 already sent, 2 to delete. dateFrom and dateTo (milliseconds) are not columns:
 * DBManager.getWishlists works them out from the contents.
 */
@DatabaseTable(tableName = "wishlist")
public class Wishlist implements Parcelable {

    public static final Creator<Wishlist> CREATOR = new Creator<Wishlist>() {
        @Override
        public Wishlist createFromParcel(Parcel in) {
            return new Wishlist(in);
        }

        @Override
        public Wishlist[] newArray(int size) {
            return new Wishlist[size];
        }
    };

    @DatabaseField(id = true)
    private String wishlistid;

    @DatabaseField
    private String title;

    @DatabaseField
    private String description;

    @DatabaseField
    private int flag;

    /**
     * Stored as socialProfile_id. The profile row is not created here; on query it is loaded, and
     * is null when no such profile was stored.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = false, foreignAutoRefresh = true)
    private SocialProfile socialProfile;

    private long dateFrom;

    private long dateTo;

    public Wishlist() {
    }

    /**
     * A wishlist read from the server: it is already sent, and its owner is the request's owner id.
     */
    public Wishlist(WishlistRequest request) {
        this.wishlistid = request.getId();
        this.title = request.getTitle();
        this.description = request.getDescription();
        this.flag = 1;
        if (request.getOwnerId() != null) {
            this.socialProfile = new SocialProfile();
            this.socialProfile.setId(request.getOwnerId());
        }
    }

    /**
     * Copy of src under the new id, still to be sent to the server.
     */
    public Wishlist(Wishlist src, String newId) {
        this.wishlistid = newId;
        this.title = src.title;
        this.description = src.description;
        this.flag = 0;
        this.socialProfile = src.socialProfile;
        this.dateFrom = src.dateFrom;
        this.dateTo = src.dateTo;
    }

    public String getWishlistid() {
        return wishlistid;
    }

    public void setWishlistid(String wishlistid) {
        this.wishlistid = wishlistid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public SocialProfile getSocialProfile() {
        return socialProfile;
    }

    public void setSocialProfile(SocialProfile socialProfile) {
        this.socialProfile = socialProfile;
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(long dateFrom) {
        this.dateFrom = dateFrom;
    }

    public long getDateTo() {
        return dateTo;
    }

    public void setDateTo(long dateTo) {
        this.dateTo = dateTo;
    }

    //region Parcelable Implementation

    protected Wishlist(Parcel in) {
        // The read order must mirror writeToParcel. The profile follows its 0/1 presence byte.
        wishlistid = in.readString();
        title = in.readString();
        description = in.readString();
        flag = in.readInt();
        if (in.readByte() != 0) {
            socialProfile = new SocialProfile();
            socialProfile.setId(in.readString());
            socialProfile.setSocialToken(in.readString());
            socialProfile.setImageUrl(in.readString());
            socialProfile.setType(SocialProfile.SocialType.fromString(in.readString()));
            socialProfile.setName(in.readString());
        }
        dateFrom = in.readLong();
        dateTo = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wishlistid);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(flag);
        if (socialProfile == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(socialProfile.getId());
            dest.writeString(socialProfile.getSocialToken());
            dest.writeString(socialProfile.getImageUrl());
            dest.writeString(SocialProfile.SocialType.toString(socialProfile.getType()));
            dest.writeString(socialProfile.getName());
        }
        dest.writeLong(dateFrom);
        dest.writeLong(dateTo);
    }

    //endregion
}
