package com.lansavex.library.model.database.bo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A link URL of a {@link BaseContent}. Rows get a generated id, so a content may hold any number
 * of links; DBManager.associateBaseContentLinks replaces them all at once.
 */
@DatabaseTable(tableName = "base_content_link")
public class BaseContentLink {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Stored as baseContent_id; only the content id is loaded on query.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false)
    private BaseContent baseContent;

    @DatabaseField
    private String url;

    public BaseContentLink() {
    }

    public String getUrl() {
        return url;
    }

    public void setBaseContent(BaseContent baseContent) {
        this.baseContent = baseContent;
    }
}
