package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An accommodation of accommodation.do: a POI with a star rating.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Accomodation extends POI {

    @JsonProperty("stars")
    private int stars;

    public int getStars() {
        return stars;
    }
}
