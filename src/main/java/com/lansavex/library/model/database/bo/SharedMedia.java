package com.lansavex.library.model.database.bo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Image shared by the contents of a category, read from the "sharedMedia" list of the config
 * file. type is one of "marker", "markerSel", "icon" and "iconSel"; url is a URL or, for bundled
 * images, a drawable resource id as a decimal string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@DatabaseTable(tableName = "shared_media")
public class SharedMedia {

    /**
     * Several rows share one databaseId (one per type), so with useGetSet the key is rebuilt from
     * both of them.
     */
    @JsonIgnore
    @DatabaseField(id = true, useGetSet = true)
    private String id;

    @JsonProperty("databaseId")
    @DatabaseField
    private String databaseId;

    @JsonProperty("type")
    @DatabaseField
    private String type;

    @JsonProperty("url")
    @DatabaseField
    private String url;

    public SharedMedia() {
    }

    /**
     * ORMLite sets this on load; getId does not read it.
     */
    @JsonIgnore
    public void setId(String id) {
        this.id = id;
    }

    /**
     * databaseId "Dradalor_categories.name_Wifi" and type "marker" give
     * "Dradalor_categories.name_Wifi-marker".
     */
    @JsonIgnore
    public String getId() {
        return databaseId + "-" + type;
    }

    public String getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(String databaseId) {
        this.databaseId = databaseId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
