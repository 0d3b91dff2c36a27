package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansavex.library.model.network.BaseResponse;

/**
 * Wishlist server response: data holds the wishlists of a GET and is null when the body has none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WishlistResponse extends BaseResponse {

    @JsonProperty("data")
    private WishlistRequest[] data;

    public WishlistResponse() {
    }

    public WishlistRequest[] getData() {
        return data;
    }
}
