/*
 * Holds the parsed configuration document. Jackson fills the URL strings and the theme,
 * linked-theme, shared-media, filter and not-bookable lists from the JSON keys of the same names.
 * Any key with no matching property lands in additionalProperties through the any-setter. The same
 * object can be written back to JSON: null fields are left out, and the collected extra keys are
 * written again as top-level properties. The Throwable constructor builds an instance that carries
 * a failure instead of parsed data, handing it to the base response's setError.
 */
package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansavex.library.model.database.bo.SharedMedia;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.model.network.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration file response object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConfigFileResponse extends BaseResponse {

    @JsonProperty("touristOfficesHtmlUrl")
    private String touristOfficesHtmlUrl;
    @JsonProperty("creditsHtmlUrl")
    private String creditsHtmlUrl;
    @JsonProperty("dradalorDisclaimerUrl")
    private String dradalorDisclaimerUrl;
    @JsonProperty("themes")
    private List<Theme> themes = new ArrayList<Theme>();
    @JsonProperty("linkedThemes")
    private List<LinkedTheme> linkedThemes = new ArrayList<LinkedTheme>();
    @JsonProperty("sharedMedia")
    private List<SharedMedia> sharedMedia = new ArrayList<SharedMedia>();
    /**
     * Receives every JSON key that no annotated property claims, through setAdditionalProperty;
     * because this any-setter exists, those keys are kept here instead of being dropped by
     * ignoreUnknown.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    @JsonProperty("commonContentFilters")
    private List<Filter> commonContentFilters = new ArrayList<Filter>();
    @JsonProperty("notBookable")
    private List<String> notBookable = new ArrayList<>();

    public ConfigFileResponse() {
    }

    /**
     * Error-path constructor: the list fields keep their empty defaults and the throwable is
     * passed to the base class's setError.
     */
    public ConfigFileResponse(Throwable t) {
        super();
        setError(t);
    }

    @JsonProperty("touristOfficesHtmlUrl")
    public String getTouristOfficesHtmlUrl() {
        return touristOfficesHtmlUrl;
    }

    @JsonProperty("touristOfficesHtmlUrl")
    public void setTouristOfficesHtmlUrl(String touristOfficesHtmlUrl) {
        this.touristOfficesHtmlUrl = touristOfficesHtmlUrl;
    }

    @JsonProperty("creditsHtmlUrl")
    public String getCreditsHtmlUrl() {
        return creditsHtmlUrl;
    }

    @JsonProperty("creditsHtmlUrl")
    public void setCreditsHtmlUrl(String creditsHtmlUrl) {
        this.creditsHtmlUrl = creditsHtmlUrl;
    }

    @JsonProperty("themes")
    public List<Theme> getThemes() {
        return themes;
    }

    @JsonProperty("themes")
    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }

    /**
     * Replaces the whole list rather than appending to it, and returns this so calls can be
     * chained; the other with methods work the same way.
     */
    public ConfigFileResponse withThemes(List<Theme> themes) {
        this.themes = themes;
        return this;
    }

    @JsonProperty("linkedThemes")
    public List<LinkedTheme> getLinkedThemes() {
        return linkedThemes;
    }

    @JsonProperty("linkedThemes")
    public void setLinkedThemes(List<LinkedTheme> linkedThemes) {
        this.linkedThemes = linkedThemes;
    }

    public ConfigFileResponse withLinkedThemes(List<LinkedTheme> linkedThemes) {
        this.linkedThemes = linkedThemes;
        return this;
    }

    @JsonProperty("sharedMedia")
    public List<SharedMedia> getSharedMedia() {
        return sharedMedia;
    }

    @JsonProperty("sharedMedia")
    public void setSharedMedia(List<SharedMedia> sharedMedia) {
        this.sharedMedia = sharedMedia;
    }

    public ConfigFileResponse withSharedMedia(List<SharedMedia> sharedMedia) {
        this.sharedMedia = sharedMedia;
        return this;
    }

    /**
     * On serialization each entry is written as its own top-level key beside the declared ones, so
     * unknown keys that were read in survive a round trip.
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key overwrites the earlier value.
        this.additionalProperties.put(name, value);
    }

    public List<Filter> getCommonContentFilters() {
        return commonContentFilters;
    }

    public void setCommonContentFilters(List<Filter> commonContentFilters) {
        this.commonContentFilters = commonContentFilters;
    }

    public List<String> getNotBookable() {
        return notBookable;
    }

    public void setNotBookable(List<String> notBookable) {
        this.notBookable = notBookable;
    }

    public String getDradalorDisclaimerUrl() {
        return dradalorDisclaimerUrl;
    }

    public void setDradalorDisclaimerUrl(String dradalorDisclaimerUrl) {
        this.dradalorDisclaimerUrl = dradalorDisclaimerUrl;
    }
}
