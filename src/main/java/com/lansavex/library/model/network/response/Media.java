/*
 * Holds one image or video entry from JSON as four optional strings. Jackson sets them through the
 * annotations, skips unknown keys and leaves any absent one null.
 */
package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An image or a video of a content. previewImageUrl is read for videos only.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Media {

    @JsonProperty("url")
    private String url;

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    @JsonProperty("previewImageUrl")
    private String previewImageUrl;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }
}
