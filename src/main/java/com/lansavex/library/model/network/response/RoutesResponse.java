/*
 * Holds a JSON answer whose "data" array Jackson reads into a list of Route; keys that no property
 * takes go into a map through the any-setter. A Throwable gives a failed answer through setError,
 * with data left empty.
 */
package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.lansavex.library.model.network.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes file response object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "data"
})
public class RoutesResponse extends BaseResponse {

    // Empty rather than null by default, so callers can iterate getData of a failed answer; only
    // an explicit JSON null or setData(null) makes it null.
    @JsonProperty("data")
    private List<Route> data = new ArrayList<Route>();
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public RoutesResponse() {
    }

    public RoutesResponse(Throwable t) {
        super();
        setError(t);
    }

    @JsonProperty("data")
    public List<Route> getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(List<Route> data) {
        this.data = data;
    }

    // The map is returned itself, not a copy.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
