/*
 * Plain Jackson holder of two Location values; unknown keys are skipped, and either location stays
 * null when the JSON lacks its key.
 */
package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Start and end of an itinerary.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RouteData {

    @JsonProperty("startLocation")
    private Location startLocation;

    @JsonProperty("endLocation")
    private Location endLocation;

    public Location getStartLocation() {
        return startLocation;
    }

    public Location getEndLocation() {
        return endLocation;
    }
}
