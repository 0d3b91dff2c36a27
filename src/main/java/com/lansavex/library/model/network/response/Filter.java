/*
 * Describes one content filter read from JSON; a filter may nest further filters in subelements,
 * forming a tree of options, and the whole tree can be passed between Android components as a
 * Parcel. Jackson binds the named keys and collects any others in additionalProperties.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order
 * for the object to survive the trip. Nested filters travel through writeList and readList, which
 * recurse into this same parceling for each child.
 */
package com.lansavex.library.model.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Content filter structure, the structure can have a main element and on or more sub elements
 * Sì and "No" uses the subelements array to add more options to choose from
 * databaseKey is a column present in the BussinessObject
 * databaseType is the SQLITE type for that column
 * subElementTitle is the text to display
 * subElementDescription is the text used to contextualize a subelement
 * renderingCode used to show the view properly on the UI
 * isMain is a boolean used to set a filter as main and show it to the user.
 * group is the name of the group.
*/
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "databaseKey",
        "databaseType",
        "subElementTitle",
    	"subElementDescription",
        "renderingCode",
        "isMain",
        "subelements",
        "group"
})
public class Filter implements Parcelable {

    @JsonProperty("databaseKey")
    private String databaseKey;
    @JsonProperty("databaseType")
    private String databaseType;
    @JsonProperty("subElementTitle")
    private String subElementTitle;
    @JsonProperty("subElementDescription")
    private String subElementDescription;
    @JsonProperty("renderingCode")
    private String renderingCode;
    @JsonProperty("isMain")
    private boolean isMain;
    @JsonProperty("subelements")
    private List<Filter> subelements = new ArrayList<Filter>();
    // Filled only by Jackson's any-setter; it is not written to the Parcel, so a copy rebuilt from
    // a Parcel starts with an empty map.
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    @JsonProperty("group")
    private String group;
    @JsonProperty("defaultValue")
    private String defaultValue;


    public Filter() {
    }

    // Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
    // one side without the other shifts every later read.
    protected Filter(Parcel in) {
        databaseKey = in.readString();
        databaseType = in.readString();
        subElementTitle = in.readString();
        subElementDescription = in.readString();
        renderingCode = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false; any non-zero byte reads as
        // true.
        isMain = in.readByte() != 0;
        // A marker byte tells whether a list follows: 0x01 means a list was written, and 0x00
        // means the sender's list was null, which is restored as null rather than empty. For
        // example, a filter with two children writes 0x01 and then the two-element list.
        if (in.readByte() == 0x01) {
            subelements = new ArrayList<Filter>();
            // The class loader lets readList rebuild each nested Filter through CREATOR.
            in.readList(subelements, Filter.class.getClassLoader());
        } else {
            subelements = null;
        }
        group = in.readString();
        defaultValue = in.readString();
    }

    // Required by the Parcelable contract; the Android framework calls it to rebuild Filter
    // objects, and arrays of them, from a Parcel.
    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    @JsonProperty("databaseKey")
    public String getDatabaseKey() {
        return databaseKey;
    }

    @JsonProperty("databaseKey")
    public void setDatabaseKey(String databaseKey) {
        this.databaseKey = databaseKey;
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }

    public Filter withDatabaseKey(String databaseKey) {
        this.databaseKey = databaseKey;
        return this;
    }

    @JsonProperty("subElementTitle")
    public String getSubElementTitle() {
        return subElementTitle;
    }

    @JsonProperty("subElementTitle")
    public void setSubElementTitle(String subElementTitle) {
        this.subElementTitle = subElementTitle;
    }

    public Filter withSubElementTitle(String subElementTitle) {
        this.subElementTitle = subElementTitle;
        return this;
    }

    @JsonProperty("subElementDescription")
	public String getSubElementDescription() {
		return subElementDescription;
	}

    @JsonProperty("subElementDescription")
	public void setSubElementDescription(String subElementDescription) {
		this.subElementDescription = subElementDescription;
	}

    public Filter withSubElementDescription(String subElementDescription) {
        this.subElementDescription = subElementDescription;
        return this;
    }

    @JsonProperty("renderingCode")
    public String getRenderingCode() {
        return renderingCode;
    }

    @JsonProperty("renderingCode")
    public void setRenderingCode(String renderingCode) {
        this.renderingCode = renderingCode;
    }

    public Filter withRenderingCode(String renderingCode) {
        this.renderingCode = renderingCode;
        return this;
    }

    @JsonProperty("isMain")
    public boolean isIsMain() {
        return isMain;
    }

    @JsonProperty("isMain")
    public void setIsMain(boolean isMain) {
        this.isMain = isMain;
    }

    public Filter withIsMain(boolean isMain) {
        this.isMain = isMain;
        return this;
    }

    @JsonProperty("subelements")
    public List<Filter> getSubelements() {
        return subelements;
    }

    @JsonProperty("subelements")
    public void setSubelements(List<Filter> subelements) {
        this.subelements = subelements;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(databaseKey);
        dest.writeString(databaseType);
        dest.writeString(subElementTitle);
        dest.writeString(subElementDescription);
        dest.writeString(renderingCode);
        dest.writeByte((byte) (isMain ? 0x01 : 0x00));
        // Writes the presence marker that the Parcel constructor reads back, so a null list and an
        // empty list stay distinguishable.
        if (subelements == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList writes each child through its own writeToParcel, so a deep tree is
            // parceled recursively.
            dest.writeList(subelements);
        }
        dest.writeString(group);
        dest.writeString(defaultValue);
    }
}
