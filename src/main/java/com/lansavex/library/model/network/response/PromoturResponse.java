/*
 * Unwraps the single Promotur object found under the JSON data key; any other key in the document
 * is ignored.
 */
package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansavex.library.model.database.bo.promotur.Promotur;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoturResponse {

    @JsonProperty("data")
    private Promotur data;

    public Promotur getData() {
        return data;
    }

    public void setData(Promotur data) {
        this.data = data;
    }
}
