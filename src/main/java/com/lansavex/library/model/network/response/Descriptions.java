/*
 * Holds the text fields of a content as Jackson reads them. There are no setters, so values come
 * only from JSON, and each missing key leaves its field null.
 */
package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Texts of a content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Descriptions {

    /**
     * Kept exactly as the server sends it; nothing here escapes or strips markup.
     */
    @JsonProperty("htmlDescription")
    private String htmlDescription;

    @JsonProperty("longDescription")
    private String longDescription;

    @JsonProperty("shortDescription")
    private String shortDescription;

    @JsonProperty("imageDescription")
    private String imageDescription;

    public String getHtmlDescription() {
        return htmlDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getImageDescription() {
        return imageDescription;
    }
}
