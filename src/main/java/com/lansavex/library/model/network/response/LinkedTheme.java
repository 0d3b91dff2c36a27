package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the "linkedThemes" list of the config file: the themes linked to the theme identifier.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedTheme {

    @JsonProperty("identifier")
    private long identifier;

    @JsonProperty("linkedThemesIds")
    private List<Long> linkedThemesIds = new ArrayList<Long>();

    public long getIdentifier() {
        return identifier;
    }

    public List<Long> getLinkedThemesIds() {
        return linkedThemesIds;
    }
}
