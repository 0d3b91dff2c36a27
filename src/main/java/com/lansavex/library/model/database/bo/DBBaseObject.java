/*
 * Base for persisted models. It holds a locale string column and writes only that string to a
 * parcel, so subclasses call super first and append their own fields after it.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansavex.library.utils.LocaleManager;
import com.j256.ormlite.field.DatabaseField;

import java.util.Locale;

public class DBBaseObject implements Parcelable {

  @DatabaseField
  public String locale;

  /**
   * locale starts as an empty string rather than null, so getLocaleObj passes it to LocaleManager
   * even on a new object.
   */
  public DBBaseObject() {
    this.locale = "";
  }

  public Locale getLocaleObj() {
    Locale returnValue = null;

    // A null locale, set explicitly or read from a parcel, returns null without calling
    // LocaleManager.
    if (locale != null) {
      returnValue = LocaleManager.getInstance().stringToLocale(locale);
    }

    return returnValue;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.locale);
  }

  protected DBBaseObject(Parcel in) {
    this.locale = in.readString();
  }

  public static final Creator<DBBaseObject> CREATOR = new Creator<DBBaseObject>() {
    @Override
    public DBBaseObject createFromParcel(Parcel source) {
      return new DBBaseObject(source);
    }

    @Override
    public DBBaseObject[] newArray(int size) {
      return new DBBaseObject[size];
    }
  };
}
