/*
 * Holds one piece of content as a row of the base_content table, with one row per content id and
 * locale. The same object can also travel between Android components as a Parcel and be placed on
 * a map as a cluster item. ORMLite maps each field marked @DatabaseField to a column and reads the
 * primary key through getId, which builds it from baseContentId and the inherited locale field.
 * The Parcel constructor and writeToParcel handle the fields in the same order, with the
 * superclass's data first, so a new field must be added to both at the same position. Fields
 * without @DatabaseField exist only in memory and in parcels.
 */
package com.lansavex.library.model.database.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lansavex.library.model.database.DBCostants;
import com.lansavex.library.utils.clustering.MyClusterItem;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * BaseContentAmbient holds a foreign reference to this class, so rows there point at rows of this
 * table by the key getId produces.
 */
@DatabaseTable(tableName = "base_content")
public class BaseContent extends DBBaseObject implements Parcelable, MyClusterItem {
    // ID formato baseContentId-locale
    @JsonIgnore
    @DatabaseField(id = true, useGetSet = true)
    private String id;

    /**
     * Shared by every locale variant of the same content; together with locale it forms the
     * primary key, and the value NO_ID_IS_EMPTY marks a placeholder object (see isNotEmpty).
     */
    @DatabaseField
    private String baseContentId;

    /**
     * The only value this class interprets is DBCostants.BASECONTENT_TYPE_DRADALOR, checked by
     * isDradalorPoi.
     */
    @DatabaseField
    private int type;

    @DatabaseField
    private long periodStart;

    @DatabaseField
    private long periodEnd;

    @DatabaseField
    private String area;

    @DatabaseField
    private String location;

    @DatabaseField
    private long status;

    @DatabaseField
    private String codeAR;

    @DatabaseField
    private String code3D;

    @DatabaseField
    private String codeGame;

    /**
     * Together with latitude, this is the point that getPosition returns and setPosition replaces
     * for map clustering.
     */
    @DatabaseField
    private double longitude;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private long dateCreation;

    @DatabaseField
    private long dateModification;

    @DatabaseField
    private String imageUrl;

    @DatabaseField
    private String previewImageUrl;

    /**
     * Not a column, so ORMLite neither stores nor loads it; writeToParcel still carries it behind
     * a presence byte so that a null theme survives the round trip.
     */
    Theme relatedTheme;

    @DatabaseField
    private String addressCountry;

    @DatabaseField
    private String addressFull;

    @DatabaseField
    private String addressPlace;

    @DatabaseField
    private String addressStreet;

    @DatabaseField
    private String addressZipCode;

    @DatabaseField
    private String detailUrl;

    @DatabaseField
    private String boundaryPointsUrl;

    /**
     * Separate from latitude and longitude; getPosition uses only those two, never these start and
     * end coordinates.
     */
    @DatabaseField
    private double startLatitude;

    @DatabaseField
    private double startLongitude;

    @DatabaseField
    private double endLatitude;

    @DatabaseField
    private double endLongitude;

    @DatabaseField
    private boolean accessibility;


    @DatabaseField
    private long difficulty;

    @DatabaseField
    private String experience;

    @DatabaseField
    private long duration;

    @DatabaseField
    private String trackPoints;

    @DatabaseField
    private int stars;

    @DatabaseField
    private String title;

    @DatabaseField
    private String descriptionHTML;

    @DatabaseField
    private String descriptionShort;

    @DatabaseField
    private String descriptionLong;

    @DatabaseField
    private boolean forCompatriots;

    @DatabaseField
    private boolean forForeigners;

    @DatabaseField
    private boolean forLocals;

    @DatabaseField
    private boolean onHomepage;

    @DatabaseField
    private String relatedContentType;

    @DatabaseField
    private String relatedContentId;

    /**
     * Boxed so that a missing value can be null; Parcel has no nullable long, so the parcel format
     * puts a flag byte in front of it.
     */
    @DatabaseField
    private Long widgetType;

    @DatabaseField
    private long length;

    /**
     * Unlike the fields around it this is not a column, so it is kept only in memory and in
     * parcels and is lost when a row is reloaded.
     */
    private String color;

    @DatabaseField
    private String ambient;

    @DatabaseField
    private String vehicle;

    @DatabaseField
    private boolean guided;

    @DatabaseField
    private String gpxOrKmlUrl;

    /**
     * Not persisted; like myFvgEndDate it exists only in memory and in parcels.
     */
    private long myFvgStartDate;

    private long myFvgEndDate;

    @DatabaseField
    private String categoriesString;

    @DatabaseField
    private String subCategoriesString;

    /**
     * Not a database column; it is carried only through parcels.
     */
    private String myfvgWhishlistId;

    @DatabaseField
    private String descriptionImage;

    /**
     * This field and the next two are not columns, so after a database load they stay null until
     * set in code.
     */
    private String viewedImageUrl;

    private String viewedImageUrlType;

    private String myFvgImageListPath;

    /**
     * Starts false for objects built in code; ORMLite replaces it with the column value when a row
     * is loaded.
     */
    @DatabaseField
    private boolean events = false;

    @DatabaseField
    private boolean promotur = false;



    /**
     * No-argument constructor that ORMLite needs to create an object before filling in its
     * columns.
     */
    public BaseContent() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; one mismatch shifts every
     * later read and gives wrong values or a failed read.
     */
    protected BaseContent(Parcel in) {
        // The superclass's data comes first in the stream, matching the super.writeToParcel call
        // at the start of writeToParcel.
        super(in);
        // Restores the stored id field, not the value getId derives; getId does not read this
        // field.
        id = in.readString();
        baseContentId = in.readString();
        type = in.readInt();
        periodStart = in.readLong();
        periodEnd = in.readLong();
        area = in.readString();
        location = in.readString();
        status = in.readLong();
        codeAR = in.readString();
        code3D = in.readString();
        codeGame = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        dateCreation = in.readLong();
        dateModification = in.readLong();
        imageUrl = in.readString();
        previewImageUrl = in.readString();
        // A zero flag byte means writeToParcel found no theme and wrote nothing more, so
        // readParcelable is skipped to keep the later reads aligned.
        relatedTheme = in.readByte() == 0 ? null : in.readParcelable(Theme.class.getClassLoader());
        addressCountry = in.readString();
        addressFull = in.readString();
        addressPlace = in.readString();
        addressStreet = in.readString();
        addressZipCode = in.readString();
        detailUrl = in.readString();
        boundaryPointsUrl = in.readString();
        startLatitude = in.readDouble();
        startLongitude = in.readDouble();
        endLatitude = in.readDouble();
        endLongitude = in.readDouble();
        accessibility = in.readByte() != 0;
        difficulty = in.readLong();
        experience = in.readString();
        duration = in.readLong();
        trackPoints = in.readString();
        stars = in.readInt();
        title = in.readString();
        descriptionHTML = in.readString();
        descriptionShort = in.readString();
        descriptionLong = in.readString();
        forCompatriots = in.readByte() != 0;
        forForeigners = in.readByte() != 0;
        forLocals = in.readByte() != 0;
        onHomepage = in.readByte() != 0;
        relatedContentType = in.readString();
        relatedContentId = in.readString();
        // A flag byte of 1 is followed by the long value; 0 means null and nothing follows.
        widgetType = in.readByte() == 0 ? null : in.readLong();
        length = in.readLong();
        color = in.readString();
        ambient = in.readString();
        vehicle = in.readString();
        guided = in.readByte() != 0;
        gpxOrKmlUrl = in.readString();
        myFvgStartDate = in.readLong();
        myFvgEndDate = in.readLong();
        categoriesString = in.readString();
        subCategoriesString = in.readString();
        myfvgWhishlistId = in.readString();
        descriptionImage = in.readString();
        viewedImageUrl = in.readString();
        viewedImageUrlType = in.readString();
        myFvgImageListPath = in.readString();
        // promotur comes before events here and in writeToParcel, the reverse of their declaration
        // order; both places must stay the same.
        promotur = in.readByte() != 0;
        events = in.readByte() != 0;
    }

    /**
     * Android's Parcelable mechanism finds this static field by name to rebuild single objects and
     * arrays of this class.
     */
    public static final Creator<BaseContent> CREATOR = new Creator<BaseContent>() {
        @Override
        public BaseContent createFromParcel(Parcel in) {
            return new BaseContent(in);
        }

        @Override
        public BaseContent[] newArray(int size) {
            return new BaseContent[size];
        }
    };

    public String getAddressCountry() {
        return addressCountry;
    }

    public String getAddressFull() {
        return addressFull;
    }

    public String getAddressPlace() {
        return addressPlace;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public String getAddressZipCode() {
        return addressZipCode;
    }

    public long getLength() {
        return length;
    }

    public String getArea() {
        return area;
    }

    public String getBaseContentId() {
        return baseContentId;
    }

    public String getBoundaryPointsUrl() {
        return boundaryPointsUrl;
    }

    public String getCode3D() {
        return code3D;
    }

    public String getCodeAR() {
        return codeAR;
    }

    public String getCodeGame() {
        return codeGame;
    }

    public long getDateCreation() {
        return dateCreation;
    }

    public long getDateModification() {
        return dateModification;
    }

    public String getDescriptionHTML() {
        return descriptionHTML;
    }

    public String getDescriptionLong() {
        return descriptionLong;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public long getDifficulty() {
        return difficulty;
    }

    public long getDuration() {
        return duration;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public long getPeriodEnd() {
        return periodEnd;
    }

    public String getExperience() {
        return experience;
    }

    /**
     * ORMLite reads the primary key through this getter because the id column uses useGetSet, so
     * the key is computed at call time instead of taken from the id field. For example,
     * baseContentId 1234 with locale it gives 1234-it. Under Java string concatenation a null
     * baseContentId yields the text null, then the hyphen and the locale.
     */
    public String getId() {
        return this.baseContentId + "-" + locale;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRelatedContentType() {
        return relatedContentType;
    }

    public int getStars() {
        return stars;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public long getPeriodStart() {
        return periodStart;
    }

    public long getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTrackPoints() {
        return trackPoints;
    }

    public int getType() {
        return type;
    }

    public Long getWidgetType() {
        return widgetType;
    }

    public boolean isAccessibility() {
        return accessibility;
    }

    public boolean isForCompatriots() {
        return forCompatriots;
    }

    public boolean isForForeigners() {
        return forForeigners;
    }

    public boolean isForLocals() {
        return forLocals;
    }

    public boolean isOnHomepage() {
        return onHomepage;
    }

    public void setAccessibility(boolean accessibility) {
        this.accessibility = accessibility;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    public void setAddressFull(String addressFull) {
        this.addressFull = addressFull;
    }

    public void setAddressPlace(String addressPlace) {
        this.addressPlace = addressPlace;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public void setAddressZipCode(String addressZipCode) {
        this.addressZipCode = addressZipCode;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setBaseContentId(String baseContentId) {
        this.baseContentId = baseContentId;
    }

    public void setBoundaryPointsUrl(String boundaryPointsUrl) {
        this.boundaryPointsUrl = boundaryPointsUrl;
    }

    public void setCode3D(String code3d) {
        this.code3D = code3d;
    }

    public void setCodeAR(String codeAR) {
        this.codeAR = codeAR;
    }

    public void setCodeGame(String codeGame) {
        this.codeGame = codeGame;
    }

    public void setDateCreation(long dateCreation) {
        this.dateCreation = dateCreation;
    }

    public void setDateModification(long dateModification) {
        this.dateModification = dateModification;
    }

    public void setDescriptionHTML(String description) {
        this.descriptionHTML = description;
    }

    public void setDescriptionLong(String descriptionLong) {
        this.descriptionLong = descriptionLong;
    }

    public void setDescriptionShort(String descriptionShort) {
        this.descriptionShort = descriptionShort;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setDifficulty(long difficulty) {
        this.difficulty = difficulty;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public void setPeriodEnd(long periodEnd) {
        this.periodEnd = periodEnd;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setForCompatriots(boolean forCompatriots) {
        this.forCompatriots = forCompatriots;
    }

    public void setForForeigners(boolean forForeigners) {
        this.forForeigners = forForeigners;
    }

    public void setForLocals(boolean forLocals) {
        this.forLocals = forLocals;
    }

    /**
     * ORMLite calls this when it loads a row (useGetSet). The value goes into the id field but
     * getId never reads it, so calling this does not change the key.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOnHomepage(boolean onHomepage) {
        this.onHomepage = onHomepage;
    }

    public void setRelatedContentType(String relatedContentType) {
        this.relatedContentType = relatedContentType;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    /**
     * Overload of setPeriodStart(long) that takes a boxed value and unboxes it, so passing null
     * throws NullPointerException.
     */
    public void setPeriodStart(Long period) {
        this.periodStart = period;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackPoints(String trackPoints) {
        this.trackPoints = trackPoints;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidgetType(Long widgetType) {
        this.widgetType = widgetType;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    /**
     * Builds a new LatLng from the current fields on each call, so a later setPosition shows up at
     * once. The Maps LatLng constructor clamps latitude to -90..90 and wraps longitude into the
     * -180..180 range.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Writes the same two fields that getPosition reads and that are stored as the latitude and
     * longitude columns, so the new position is persisted if the object is saved afterwards.
     */
    @Override
    public void setPosition(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;

    }

    /**
     * The marker shows the title alone, so there is no snippet.
     */
    @Override
    public String getSnippet() {
        return null;
    }

    public Theme getRelatedTheme() {
        return relatedTheme;
    }

    public void setRelatedTheme(Theme relatedTheme) {
        this.relatedTheme = relatedTheme;
    }

    /**
     * Primitive overload; unlike the Long version it cannot receive null.
     */
    public void setPeriodStart(long periodStart) {
        this.periodStart = periodStart;
    }

    public String getRelatedContentId() {
        return relatedContentId;
    }

    public void setRelatedContentId(String relatedContentId) {
        this.relatedContentId = relatedContentId;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getAmbient() {
        return ambient;
    }

    public void setAmbient(String ambient) {
        this.ambient = ambient;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public boolean isGuided() {
        return guided;
    }

    public void setGuided(boolean guided) {
        this.guided = guided;
    }

    public String getGpxOrKmlUrl() {
        return gpxOrKmlUrl;
    }

    public void setGpxOrKmlUrl(String gpxOrKmlUrl) {
        this.gpxOrKmlUrl = gpxOrKmlUrl;
    }

    public long getMyFvgStartDate() {
        return myFvgStartDate;
    }

    public void setMyFvgStartDate(long myFvgStartDate) {
        this.myFvgStartDate = myFvgStartDate;
    }

    public long getMyFvgEndDate() {
        return myFvgEndDate;
    }

    public void setMyFvgEndDate(long myFvgEndDate) {
        this.myFvgEndDate = myFvgEndDate;
    }

    public String getMyFvgImageListPath() {
        return myFvgImageListPath;
    }

    public void setMyFvgImageListPath(String myFvgImageListPath) {
        this.myFvgImageListPath = myFvgImageListPath;
    }

    public String getCategoriesString() {
        return categoriesString;
    }

    public void setCategoriesString(String categoriesString) {
        this.categoriesString = categoriesString;
    }

    public String getSubCategoriesString() {
        return subCategoriesString;
    }

    public void setSubCategoriesString(String subCategoriesString) {
        this.subCategoriesString = subCategoriesString;
    }

    public String getMyfvgWhishlistId() {
        return myfvgWhishlistId;
    }

    public void setMyfvgWhishlistId(String myfvgWhishlistId) {
        this.myfvgWhishlistId = myfvgWhishlistId;
    }

    public String getDescriptionImage() {
        return descriptionImage;
    }

    public void setDescriptionImage(String descriptionImage) {
        this.descriptionImage = descriptionImage;
    }

    /**
     * Returns 0 because the parcel contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public String getViewedImageUrl() {
        return viewedImageUrl;
    }

    public String getViewedImageUrlType() {
        return viewedImageUrlType;
    }

    public void setViewedImageUrl(String viewedImageUrl) {
        this.viewedImageUrl = viewedImageUrl;
    }

    public void setViewedImageUrlType(String imageType) {
        this.viewedImageUrlType = imageType;
    }

    /**
     * Writes the superclass data and then every field, persisted or not, in the order the Parcel
     * constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes the raw id field, not getId's derived key, so an object whose setId was never
        // called parcels a null id.
        dest.writeString(id);
        dest.writeString(baseContentId);
        dest.writeInt(type);
        dest.writeLong(periodStart);
        dest.writeLong(periodEnd);
        dest.writeString(area);
        dest.writeString(location);
        dest.writeLong(status);
        dest.writeString(codeAR);
        dest.writeString(code3D);
        dest.writeString(codeGame);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeLong(dateCreation);
        dest.writeLong(dateModification);
        dest.writeString(imageUrl);
        dest.writeString(previewImageUrl);
        // The 0 or 1 byte before the theme tells the reader whether a parcelable follows.
        if (relatedTheme == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(relatedTheme, flags);
        }
        dest.writeString(addressCountry);
        dest.writeString(addressFull);
        dest.writeString(addressPlace);
        dest.writeString(addressStreet);
        dest.writeString(addressZipCode);
        dest.writeString(detailUrl);
        dest.writeString(boundaryPointsUrl);
        dest.writeDouble(startLatitude);
        dest.writeDouble(startLongitude);
        dest.writeDouble(endLatitude);
        dest.writeDouble(endLongitude);
        // Booleans take one byte, 1 for true and 0 for false; the reader treats any non-zero byte
        // as true.
        dest.writeByte((byte) (accessibility ? 1 : 0));
        dest.writeLong(difficulty);
        dest.writeString(experience);
        dest.writeLong(duration);
        dest.writeString(trackPoints);
        dest.writeInt(stars);
        dest.writeString(title);
        dest.writeString(descriptionHTML);
        dest.writeString(descriptionShort);
        dest.writeString(descriptionLong);
        dest.writeByte((byte) (forCompatriots ? 1 : 0));
        dest.writeByte((byte) (forForeigners ? 1 : 0));
        dest.writeByte((byte) (forLocals ? 1 : 0));
        dest.writeByte((byte) (onHomepage ? 1 : 0));
        dest.writeString(relatedContentType);
        dest.writeString(relatedContentId);
        // writeLong cannot take null, so the flag byte says whether a value follows. For example,
        // widgetType 3 writes flag 1 and then the long 3, while null writes only flag 0.
        if (widgetType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(widgetType);
        }
        dest.writeLong(length);
        dest.writeString(color);
        dest.writeString(ambient);
        dest.writeString(vehicle);
        dest.writeByte((byte) (guided ? 1 : 0));
        dest.writeString(gpxOrKmlUrl);
        dest.writeLong(myFvgStartDate);
        dest.writeLong(myFvgEndDate);
        dest.writeString(categoriesString);
        dest.writeString(subCategoriesString);
        dest.writeString(myfvgWhishlistId);
        dest.writeString(descriptionImage);
        dest.writeString(viewedImageUrl);
        dest.writeString(viewedImageUrlType);
        dest.writeString(myFvgImageListPath);
        // The last two bytes hold promotur and then events, matching the constructor's final two
        // reads.
        dest.writeByte((byte) (promotur ? 1 : 0));
        dest.writeByte((byte) (events ? 1 : 0));
    }

    /**
     * Returns false when baseContentId is null or equals the placeholder marker NO_ID_IS_EMPTY;
     * any other value counts as not empty.
     */
    public boolean isNotEmpty() {
        return baseContentId != null && !baseContentId.equals("NO_ID_IS_EMPTY");
    }

    /**
     * True only when the type equals DBCostants.BASECONTENT_TYPE_DRADALOR; it reads the type
     * through getType, so a subclass overriding getType changes the result.
     */
    public boolean isDradalorPoi() {
        return getType() == DBCostants.BASECONTENT_TYPE_DRADALOR;
    }

    public boolean isEvents() {
        return events;
    }

    public void setEvents(boolean events) {
        this.events = events;
    }

    public boolean isPromotur() {
        return promotur;
    }

    public void setPromotur(boolean promotur) {
        this.promotur = promotur;
    }
}
