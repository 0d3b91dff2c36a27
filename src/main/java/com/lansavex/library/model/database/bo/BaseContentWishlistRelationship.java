/*
 * Stores one link between a Wishlist and a BaseContent as an ORMLite row, and copies the content's
 * start date, end date, image path list and related theme id at construction. The primary key is
 * built by getId from the two linked objects' ids, not taken from the id field. The class is also
 * Parcelable. Its fields follow the base class's locale, and writeToParcel and the Parcel
 * constructor must keep the same order and the same presence bytes.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "base_content_wishlist_relationship")
public class BaseContentWishlistRelationship extends DBBaseObject implements Parcelable {

  /**
   * useGetSet makes ORMLite read the key through getId, which rebuilds it from wishlist and
   * content. A value given to setId is kept in the field but getId never returns it.
   */
  @DatabaseField(id = true, useGetSet = true)
  private String id;

  /**
   * uniqueCombo with baseContent allows each wishlist and content pair only once.
   * foreignAutoCreate inserts the wishlist if it has no id yet, and foreignAutoRefresh loads it
   * fully when the row is queried.
   */
  @DatabaseField(uniqueCombo = true, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
  private Wishlist wishlist;

  @DatabaseField(uniqueCombo = true, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
  private BaseContent baseContent;

  @DatabaseField
  private long startDate;

  @DatabaseField
  private long endDate;

  @DatabaseField
  private long themeIdentifier;

  @DatabaseField
  private String imagePathList;

  /**
   * No-argument constructor for ORMLite when it builds objects from rows.
   */
  BaseContentWishlistRelationship() {}

  /**
   * baseContent must not be null. Values are copied once here, so later changes to the content do
   * not reach this row.
   */
  public BaseContentWishlistRelationship(Wishlist wish, BaseContent baseContent) {
    this.wishlist = wish;
    this.baseContent = baseContent;
    this.startDate = baseContent.getMyFvgStartDate();
    this.endDate = baseContent.getMyFvgEndDate();
    this.imagePathList = baseContent.getMyFvgImageListPath();
    // With no related theme, themeIdentifier stays at its default of 0.
    if (baseContent.getRelatedTheme() != null) {
      this.themeIdentifier = baseContent.getRelatedTheme().getIdentifier();
    }
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Example: wishlist id 7 and content id 42 give "7-42". If either link is null, as after
   * unparcelling a null flag, this throws NullPointerException.
   */
  public String getId() {
    return wishlist.getWishlistid() + "-" + baseContent.getId();
  }

  public Wishlist getWishlist() {
    return wishlist;
  }

  public void setWishlist(Wishlist wishlist) {
    this.wishlist = wishlist;
  }

  public BaseContent getBaseContent() {
    return baseContent;
  }

  public void setBaseContent(BaseContent baseContent) {
    this.baseContent = baseContent;
  }

  public long getStartDate() {
    return startDate;
  }

  public void setStartDate(long startDate) {
    this.startDate = startDate;
  }

  public long getEndDate() {
    return endDate;
  }

  public void setEndDate(long endDate) {
    this.endDate = endDate;
  }

  public String getImagePathList() {
    return imagePathList;
  }

  public void setImagePathList(String imagePathList) {
    this.imagePathList = imagePathList;
  }

  public long getThemeIdentifier() {
    return themeIdentifier;
  }

  public void setThemeIdentifier(long themeIdentifier) {
    this.themeIdentifier = themeIdentifier;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The base class writes locale first, so the Parcel constructor reads it back through super
    // before anything else.
    super.writeToParcel(dest, flags);
    dest.writeString(this.id);
    // Byte 0 marks a null link and byte 1 marks a link followed by its parcel. The constructor
    // reads the same byte to decide whether to read an object.
    if (wishlist == null) {
      dest.writeByte((byte) 0);
    }
    else {
      dest.writeByte((byte) 1);
      dest.writeParcelable(wishlist, flags);
    }
    if (baseContent == null) {
      dest.writeByte((byte) 0);
    }
    else {
      dest.writeByte((byte) 1);
      dest.writeParcelable(baseContent, flags);
    }
    dest.writeLong(this.startDate);
    dest.writeLong(this.endDate);
    dest.writeLong(this.themeIdentifier);
    dest.writeString(this.imagePathList);
  }

  protected BaseContentWishlistRelationship(Parcel in) {
    super(in);
    this.id = in.readString();
    // Each link is read back with its own class loader, in the same order it was written.
    this.wishlist = in.readByte() == 0x00 ? null : in.readParcelable(Wishlist.class.getClassLoader());
    this.baseContent = in.readByte() == 0x00 ? null : in.readParcelable(BaseContent.class.getClassLoader());
    this.startDate = in.readLong();
    this.endDate = in.readLong();
    this.themeIdentifier = in.readLong();
    this.imagePathList = in.readString();
  }

  /**
   * Android calls this creator to rebuild instances and arrays from a Parcel.
   */
  public static final Creator<BaseContentWishlistRelationship> CREATOR = new Creator<BaseContentWishlistRelationship>() {
    @Override
    public BaseContentWishlistRelationship createFromParcel(Parcel source) {
      return new BaseContentWishlistRelationship(source);
    }

    @Override
    public BaseContentWishlistRelationship[] newArray(int size) {
      return new BaseContentWishlistRelationship[size];
    }
  };
}
