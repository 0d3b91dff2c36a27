/*
 * Maps one point-of-interest object of a JSON response onto fields that Jackson fills through the
 * annotations, ignoring unknown keys. Accomodation and Event extend it, so their responses carry
 * every field here plus their own. Numeric and boolean fields are primitives and read as 0 or
 * false when absent, while strings, nested objects and lists stay null. setThemes is the only
 * setter, so only the theme list can be replaced after parsing.
 */
package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A point of interest of poi.do (also a Wi-Fi hotspot of getHotspots). Dates are in seconds;
 * status 1 means published. categories, subCategories, themes and ambient hold ids as strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class POI {

    @JsonProperty("id")
    private String id;

    @JsonProperty("title")
    private String title;

    /**
     * As a primitive long, a missing date reads as 0 and cannot be told apart from the epoch;
     * Highlight keeps its dates boxed instead.
     */
    @JsonProperty("creationDate")
    private long creationDate;

    @JsonProperty("lastModificationDate")
    private long lastModificationDate;

    /**
     * A missing status reads as 0, so it never looks like the published value 1.
     */
    @JsonProperty("status")
    private long status;

    @JsonProperty("detailUrl")
    private String detailUrl;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("previewImageUrl")
    private String previewImageUrl;

    /**
     * A non-empty value makes the content an area (type 3) with this track file.
     */
    @JsonProperty("trackOrAreaUrl")
    private String trackOrAreaUrl;

    @JsonProperty("gpxOrKmlUrl")
    private String gpxOrKmlUrl;

    @JsonProperty("locality")
    private String locality;

    @JsonProperty("area")
    private String area;

    @JsonProperty("uri3D")
    private String uri3D;

    @JsonProperty("uriAR")
    private String uriAR;

    @JsonProperty("game")
    private String game;

    @JsonProperty("experience")
    private String experience;

    @JsonProperty("vehicle")
    private String vehicle;

    /**
     * difficulty, duration and length are whole numbers, and 0 stands both for an absent key and
     * for a real zero.
     */
    @JsonProperty("difficulty")
    private long difficulty;

    @JsonProperty("duration")
    private long duration;

    @JsonProperty("length")
    private long length;

    /**
     * accessibility and promotur read as false when their keys are absent.
     */
    @JsonProperty("accessibility")
    private boolean accessibility;

    @JsonProperty("promotur")
    private boolean promotur;

    @JsonProperty("period")
    private Period period;

    @JsonProperty("descriptions")
    private Descriptions descriptions;

    @JsonProperty("address")
    private Address address;

    @JsonProperty("location")
    private Location location;

    /**
     * These lists are null rather than empty when their keys are absent, so check for null before
     * iterating.
     */
    @JsonProperty("images")
    private List<Media> images;

    @JsonProperty("videos")
    private List<Media> videos;

    @JsonProperty("categories")
    private List<String> categories;

    @JsonProperty("subCategories")
    private List<String> subCategories;

    @JsonProperty("themes")
    private List<String> themes;

    /**
     * Holds ids as strings, like the category lists above.
     */
    @JsonProperty("ambient")
    private List<String> ambient;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public long getLastModificationDate() {
        return lastModificationDate;
    }

    public long getStatus() {
        return status;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public String getTrackOrAreaUrl() {
        return trackOrAreaUrl;
    }

    public String getGpxOrKmlUrl() {
        return gpxOrKmlUrl;
    }

    public String getLocality() {
        return locality;
    }

    public String getArea() {
        return area;
    }

    public String getUri3D() {
        return uri3D;
    }

    public String getUriAR() {
        return uriAR;
    }

    public String getGame() {
        return game;
    }

    public String getExperience() {
        return experience;
    }

    public String getVehicle() {
        return vehicle;
    }

    public long getDifficulty() {
        return difficulty;
    }

    public long getDuration() {
        return duration;
    }

    public long getLength() {
        return length;
    }

    public boolean isAccessibility() {
        return accessibility;
    }

    public boolean isPromotur() {
        return promotur;
    }

    public Period getPeriod() {
        return period;
    }

    public Descriptions getDescriptions() {
        return descriptions;
    }

    public Address getAddress() {
        return address;
    }

    public Location getLocation() {
        return location;
    }

    public List<Media> getImages() {
        return images;
    }

    public List<Media> getVideos() {
        return videos;
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<String> getSubCategories() {
        return subCategories;
    }

    public List<String> getThemes() {
        return themes;
    }

    /**
     * Replaces the list reference outright, so passing null makes getThemes return null too.
     */
    public void setThemes(List<String> themes) {
        this.themes = themes;
    }

    public List<String> getAmbient() {
        return ambient;
    }
}
