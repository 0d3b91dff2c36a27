/*
 * Common shape for server replies. Jackson fills errorCode and errorKey from JSON and skips status
 * and message. An errorCode of "-1" marks success. setError turns a Throwable into an error reply
 * with code "999", the app locale and the exception text, and isValidResponse reads that state
 * back. All five strings are parcelled in one fixed order shared by writeToParcel and the Parcel
 * constructor.
 */
package com.lansavex.library.model.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansavex.library.utils.LocaleManager;

import java.util.Arrays;
import java.util.Locale;

public class BaseResponse implements Parcelable {
  protected static final String LOG_TAG = BaseResponse.class.getSimpleName();

  @JsonProperty("errorCode")
  public String errorCode;

  @JsonProperty("errorKey")
  public String errorKey;

  public String locale;

  @JsonIgnore
  public String status;

  @JsonIgnore
  public String message;

  /**
   * errorCode starts at "-1", so a reply counts as valid unless JSON or setError replaces it.
   */
  @SuppressWarnings("unused")
  public BaseResponse() {
    errorCode = "-1";
  }

  @SuppressWarnings("unused")
  public BaseResponse(Throwable th) {
    errorCode = "-1";
    setError(th);
  }


  /**
   * Reads the five strings in the order writeToParcel writes them.
   */
  protected BaseResponse(Parcel in) {
    errorCode = in.readString();
    errorKey = in.readString();
    locale = in.readString();
    status = in.readString();
    message = in.readString();
  }

  /** Costruttore per avere risposte custom, ad es. con errore */
  public BaseResponse(String errorCode, String errorKey, String localeStr, String msg, String status) {
    this.errorCode = errorCode;
    this.errorKey = errorKey;
    this.locale = localeStr;
    this.status = status;

    // Formatting a single "%s" returns msg as text, so a null msg becomes the string "null" and
    // the reply then fails isValidResponse only if errorCode is not "-1".
    Locale l = LocaleManager.getInstance().stringToLocale(this.locale);
    this.message = String.format(l, "%s", msg);
  }

  public void setError(Throwable error) {
    // status becomes "Error" even when error is null, while errorCode, locale and message stay
    // unchanged.
    status = "Error";

    if (error != null) {
      // Only the default "-1" is replaced, so a code already set by the server is kept. "999"
      // makes isValidResponse return false.
      if ("-1".equals(errorCode)) {
        errorCode = "999";
      }
      locale = LocaleManager.getInstance().getAppLocale();
      Locale l = LocaleManager.getInstance().stringToLocale(locale);
      // An exception whose getMessage returns null leaves the text "null" in message.
      message = String.format(l, "%s", error.getMessage());
    }

    if (error != null) {
      Log.i(LOG_TAG, Arrays.toString(error.getStackTrace()));
    }
  }

  /** Controlla se e' una risposta di errore o di successo (true) */
  public boolean isValidResponse() {
    // A non-null errorCode decides alone: only "-1" is valid, so "999" gives false. With errorCode
    // null, only an empty message is valid. With both null the reply is valid.
    if (errorCode != null || message != null) {

      if (errorCode != null) {
        return errorCode.equals("-1");
      }
      else if (message != null) {
        return message.length() == 0;
      }
      else {
        Log.d(LOG_TAG, "Risposta d'errore non riconosciuta [errorCode: " + errorCode + ", status: " + status + ", message : " + message + "]");
        return false;
      }
    }
    else {
      return true;
    }
  }

  /**
   * Formatting with "%s" yields the same text, and with a null locale message is returned
   * unchanged.
   */
  public String getMessageLocalized() {
    String msg = message;
    if (message != null && locale != null) {
      Locale l = LocaleManager.getInstance().stringToLocale(locale);
      msg = String.format(l, "%s", message);
    }
    return msg;
  }

  public Locale getLocaleObj() {
    Locale returnValue = null;

    if (locale != null) {
      returnValue = LocaleManager.getInstance().stringToLocale(locale);
    }

    return returnValue;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The order here must match the Parcel constructor. Inserting a field in only one place shifts
   * every later value.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(errorCode);
    dest.writeString(errorKey);
    dest.writeString(locale);
    dest.writeString(status);
    dest.writeString(message);
  }

  public static final Creator<BaseResponse> CREATOR = new Creator<BaseResponse>() {
    @Override
    public BaseResponse createFromParcel(Parcel in) {
      return new BaseResponse(in);
    }

    @Override
    public BaseResponse[] newArray(int size) {
      return new BaseResponse[size];
    }
  };

  /**
   * Includes only message and errorCode, each with a leading space. It returns an empty string
   * when both are null.
   */
  @Override
  public String toString() {
    StringBuilder itemBuilder = new StringBuilder();

    if (message != null) {
      itemBuilder.append(" message:").append(message);
    }

    if (errorCode != null) {
      itemBuilder.append(" errorCode:").append(errorCode);
    }

    return itemBuilder.toString();
  }
}
