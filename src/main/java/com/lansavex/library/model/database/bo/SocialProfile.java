/*
 * ORMLite row for a social network profile, keyed by id. It holds the token, image URL, network
 * type and display name. profileResponse has no DatabaseField annotation, so it lives only in
 * memory and is lost when the row is read back.
 */
package com.lansavex.library.model.database.bo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "socialprofile")
public class SocialProfile {

  @DatabaseField(id = true)
  String id;

  @DatabaseField
  String socialToken;

  @DatabaseField
  String imageUrl;

  /**
   * ORMLite stores an enum column by its constant name by default, so renaming FB or TW would stop
   * old rows from mapping.
   */
  @DatabaseField
  SocialType type;

  @DatabaseField
  String name;

  /**
   * Not persisted. It is null on any profile loaded from the database until set again.
   */
  JSONObject profileResponse;

  public enum SocialType {
    FB,
    TW;

    /**
     * A null-safe form of name(): it returns null for a null type instead of throwing.
     */
    public static String toString(SocialType type) {
      String returnValue = null;
      if (type != null) {
        returnValue = type.name();
      }
      return returnValue;
    }

    /**
     * Matches the constant names exactly and case-sensitively. "fb", other text or null all return
     * null, where valueOf would throw.
     */
    public static SocialType fromString(String str) {
      SocialType returnValue = null;
      if (str != null) {
        if (str.equals(FB.name())) {
          returnValue = FB;
        }
        else if (str.equals(TW.name())) {
          returnValue = TW;
        }
      }
      return returnValue;
    }
  }

  public SocialType getType() {
    return type;
  }

  public void setType(SocialType type) {
    this.type = type;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getSocialToken() {
    return socialToken;
  }

  public void setSocialToken(String socialToken) {
    this.socialToken = socialToken;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public JSONObject getProfileResponse() {
    return profileResponse;
  }

  public void setProfileResponse(JSONObject profileResponse) {
    this.profileResponse = profileResponse;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
