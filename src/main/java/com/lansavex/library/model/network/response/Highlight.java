/*
 * Maps one highlight object of a JSON response onto read-only fields; Jackson fills them through
 * the annotations and drops unknown keys. Its title, media, descriptions, address and location
 * match POI's fields and reuse the same nested types, but it does not extend POI. It adds
 * visibilityRules and keeps its numeric fields boxed, so callers must null-check them before
 * unboxing.
 */
package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A highlight of highlight.do. type (the widget type: 1 article, 2 gallery, 3 video), the dates
 * (seconds) and status may be missing, so they are boxed. relatedContent is the id of the content
 * the highlight points at.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Highlight {

    @JsonProperty("id")
    private String id;

    /**
     * Unboxing a missing type into a long throws NullPointerException, so compare it with null
     * first.
     */
    @JsonProperty("type")
    private Long type;

    @JsonProperty("title")
    private String title;

    /**
     * Multiply by 1000 before building a java.util.Date: 1500000000 seconds become 1500000000000
     * milliseconds.
     */
    @JsonProperty("creationDate")
    private Long creationDate;

    @JsonProperty("lastModificationDate")
    private Long lastModificationDate;

    @JsonProperty("status")
    private Long status;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("previewImageUrl")
    private String previewImageUrl;

    @JsonProperty("locality")
    private String locality;

    /**
     * Holds only an id, so the content it points at has to be looked up separately.
     */
    @JsonProperty("relatedContent")
    private String relatedContent;

    /**
     * VisibilityRules and Period are nested JSON objects, and each one is null when its key is
     * absent.
     */
    @JsonProperty("visibilityRules")
    private VisibilityRules visibilityRules;

    @JsonProperty("period")
    private Period period;

    @JsonProperty("descriptions")
    private Descriptions descriptions;

    @JsonProperty("address")
    private Address address;

    @JsonProperty("location")
    private Location location;

    /**
     * images and videos share the Media type, and each list is null rather than empty when its key
     * is absent.
     */
    @JsonProperty("images")
    private List<Media> images;

    @JsonProperty("videos")
    private List<Media> videos;

    /**
     * The category, subcategory and theme lists hold ids as strings, as in POI, and each is null
     * when absent.
     */
    @JsonProperty("categories")
    private List<String> categories;

    @JsonProperty("subCategories")
    private List<String> subCategories;

    @JsonProperty("themes")
    private List<String> themes;

    public String getId() {
        return id;
    }

    public Long getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public Long getLastModificationDate() {
        return lastModificationDate;
    }

    public Long getStatus() {
        return status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public String getLocality() {
        return locality;
    }

    public String getRelatedContent() {
        return relatedContent;
    }

    public VisibilityRules getVisibilityRules() {
        return visibilityRules;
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
}
