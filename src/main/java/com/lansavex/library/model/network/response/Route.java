package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An itinerary of route.do: a POI with its start and end, the ids of the POIs along it, in order,
 * and whether it is guided. trackOrAreaUrl is its track file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Route extends POI {

    @JsonProperty("guided")
    private boolean guided;

    @JsonProperty("routeData")
    private RouteData routeData;

    @JsonProperty("poiList")
    private List<String> poiList;

    public boolean isGuided() {
        return guided;
    }

    public RouteData getRouteData() {
        return routeData;
    }

    public List<String> getPoiList() {
        return poiList;
    }
}
