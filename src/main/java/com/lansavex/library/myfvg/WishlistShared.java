/*
 * Jackson holder for a shared wishlist. It is built from a Wishlist and keeps its id, and it
 * copies the owner's id, type, name and image url when the wishlist has a social profile.
 */
package com.lansavex.library.myfvg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansavex.library.model.database.bo.SocialProfile;
import com.lansavex.library.model.database.bo.Wishlist;

/**
 * Content of a shared wishlist file (.fvglive), written as JSON by MyFVGMainFragment and read by
 * MyFvgProxyActivity: the wishlist id and its owner's profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WishlistShared {

	@JsonProperty("wishlistId")
	public String wishlistId;

	@JsonProperty("ownerId")
	private String ownerId;

	/** "FB" or "TW" */
	@JsonProperty("ownerType")
	private String ownerType;

	@JsonProperty("ownerName")
	private String ownerName;

	@JsonProperty("imageUrl")
	private String imageUrl;

	public WishlistShared() {
	}

	public WishlistShared(Wishlist wishlist) {
		this.wishlistId = wishlist.getWishlistid();
		SocialProfile owner = wishlist.getSocialProfile();
		// Without a social profile, the four owner fields stay null and are written as null.
		if (owner != null) {
			this.ownerId = owner.getId();
			// The numeric social type is stored as text through SocialType.toString.
			this.ownerType = SocialProfile.SocialType.toString(owner.getType());
			this.ownerName = owner.getName();
			this.imageUrl = owner.getImageUrl();
		}
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String toString() {
		// imageUrl is left out of this text.
		return "WishlistShared [wishlistId=" + wishlistId + ", ownerId=" + ownerId + ", ownerType=" + ownerType
				+ ", ownerName=" + ownerName + "]";
	}
}
