package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Validity period of a content, dates in seconds; 0 means open. dateDescription is the period as
 * text to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Period {

    @JsonProperty("startDate")
    private long startDate;

    @JsonProperty("endDate")
    private long endDate;

    @JsonProperty("dateDescription")
    private String dateDescription;

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getDateDescription() {
        return dateDescription;
    }
}
