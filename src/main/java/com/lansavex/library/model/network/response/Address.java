/*
 * Holds the postal address block of a content as Jackson reads it from JSON. Each field is a plain
 * string copied as sent, keys not listed here are skipped, and any field the JSON omits stays
 * null.
 */
package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Postal address of a content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address {

    @JsonProperty("country")
    private String country;

    @JsonProperty("fullAddress")
    private String fullAddress;

    @JsonProperty("place")
    private String place;

    @JsonProperty("street")
    private String street;

    @JsonProperty("zipCode")
    private String zipCode;

    public String getCountry() {
        return country;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getPlace() {
        return place;
    }

    public String getStreet() {
        return street;
    }

    public String getZipCode() {
        return zipCode;
    }
}
