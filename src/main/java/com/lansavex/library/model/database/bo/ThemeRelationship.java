/*
 * Stores a directed link from one Theme to another as an ORMLite row, unique per ordered pair,
 * with a key built by getId from both theme identifiers. Auto-create and auto-refresh are off
 * here, so both themes must already be stored before this row is created. Queried rows carry
 * themes holding only their id until refreshed. Parcelling writes the base locale first, then id,
 * then each theme behind a presence byte.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "theme_relationship")
public class ThemeRelationship extends DBBaseObject implements Parcelable {

  @DatabaseField(id = true, useGetSet = true)
  private String id;

  /**
   * Because foreignAutoRefresh is false, a loaded theme has only its identifier until its own DAO
   * refreshes it.
   */
  @DatabaseField(uniqueCombo = true, foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false)
  private Theme theme;

  @DatabaseField(uniqueCombo = true, foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false)
  private Theme linkedTheme;

  /**
   * Public no-argument constructor used by ORMLite when reading rows.
   */
  public ThemeRelationship() {

  }

  public ThemeRelationship(Theme theme, Theme linkedTheme) {
    this.theme = theme;
    this.linkedTheme = linkedTheme;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Example: theme 3 linked to theme 8 gives "3-8", which differs from "8-3", so direction
   * matters. It throws NullPointerException if either theme is null.
   */
  public String getId() {
    return theme.getIdentifier() + "-" + linkedTheme.getIdentifier();
  }

  public Theme getTheme() {
    return theme;
  }

  public void setTheme(Theme theme) {
    this.theme = theme;
  }

  public Theme getLinkedTheme() {
    return linkedTheme;
  }

  public void setLinkedTheme(Theme linkedTheme) {
    this.linkedTheme = linkedTheme;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.id);
    // Byte 0 marks a null theme and byte 1 marks a theme followed by its parcel. The constructor
    // below reads the flags in this order.
    if (theme == null) {
      dest.writeByte((byte) 0);
    }
    else {
      dest.writeByte((byte) 1);
      dest.writeParcelable(theme, flags);
    }
    if (linkedTheme == null) {
      dest.writeByte((byte) 0);
    }
    else {
      dest.writeByte((byte) 1);
      dest.writeParcelable(linkedTheme, flags);
    }
  }

  protected ThemeRelationship(Parcel in) {
    super(in);
    // Reads in exactly the order writeToParcel wrote: base locale via super, then id, then theme
    // and linkedTheme flags with objects.
    this.id = in.readString();
    this.theme = in.readByte() == 0x00 ? null : in.readParcelable(BaseContent.class.getClassLoader());
    this.linkedTheme = in.readByte() == 0x00 ? null : in.readParcelable(BaseContent.class.getClassLoader());
  }

  public static final Creator<ThemeRelationship> CREATOR = new Creator<ThemeRelationship>() {
    @Override
    public ThemeRelationship createFromParcel(Parcel source) {
      return new ThemeRelationship(source);
    }

    @Override
    public ThemeRelationship[] newArray(int size) {
      return new ThemeRelationship[size];
    }
  };
}
