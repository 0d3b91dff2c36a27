package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An event of event.do: a POI with a timetable ("yyyy-MM-dd'T'HH:mm:ss") and a prices text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event extends POI {

    @JsonProperty("timetable")
    private String timetable;

    @JsonProperty("prices")
    private String prices;

    public String getTimetable() {
        return timetable;
    }

    public String getPrices() {
        return prices;
    }
}
