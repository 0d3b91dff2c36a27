package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds visibility flags read from JSON as nullable Booleans, so a missing key stays null and can
 * be told apart from an explicit false. Null flags are left out when the object is written back,
 * and unrecognized keys are kept in additionalProperties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "onHomePage",
        "forForeigners",
        "forLocals"
})
public class VisibilityRules {

    @JsonProperty("onHomePage")
    private Boolean onHomePage;
    @JsonProperty("forForeigners")
    private Boolean forForeigners;
    @JsonProperty("forLocals")
    private Boolean forLocals;
    // Not in the JSON property order list, so on serialization it is written after the three
    // ordered keys.
    @JsonProperty("forCompatriots")
    private Boolean forCompatriots;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("onHomePage")
    public Boolean getOnHomePage() {
        return onHomePage;
    }

    @JsonProperty("onHomePage")
    public void setOnHomePage(Boolean onHomePage) {
        this.onHomePage = onHomePage;
    }

    @JsonProperty("forForeigners")
    public Boolean getForForeigners() {
        return forForeigners;
    }

    @JsonProperty("forForeigners")
    public void setForForeigners(Boolean forForeigners) {
        this.forForeigners = forForeigners;
    }

    @JsonProperty("forLocals")
    public Boolean getForLocals() {
        return forLocals;
    }

    @JsonProperty("forLocals")
    public void setForLocals(Boolean forLocals) {
        this.forLocals = forLocals;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Any JSON key without a matching property is stored here, a repeated key overwriting the
    // earlier value, and the any-getter writes it back as a top-level key.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Unboxing the result into a boolean throws a NullPointerException when the key was absent.
    public Boolean getForCompatriots() {
        return forCompatriots;
    }

    public void setForCompatriots(Boolean forCompatriots) {
        this.forCompatriots = forCompatriots;
    }

}
