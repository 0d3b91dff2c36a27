/*
 * Holds the data behind a main screen: the theme list, highlight lists and per-theme content
 * lists, all read from DBManager for the app locale. The constructor and loadDataAfterRestore run
 * loaders in a fixed order, themes first, because the highlight and related loaders read themeList
 * and size their arrays from it. Highlight loaders pick an audience tag from the user's position,
 * using the platform Geocoder when online and CoordinatesUtils region tests otherwise. Content
 * loaders clear the shared allBasecontentsListForList cache, which its getter rebuilds sorted by
 * distance and which next/previous navigation walks. Besides what BaseManager writes, only the
 * selected theme, selected index and last detail survive parceling.
 */
package com.lansavex.library.navigation;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.app.BaseManager;
import com.telterel.app.BaseManagerHostInterface;
import com.telterel.app.utils.BaseUtils;
import com.telterel.app.utils.Log;
import com.lansavex.library.dynamicview.SubelementFVG;
import com.lansavex.library.dynamicview.SubelementFVGConverter;
import com.lansavex.library.model.database.DBCostants;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.utils.CoordinatesUtils;
import com.lansavex.library.utils.LocaleManager;
import com.lansavex.library.utils.PrefManager;
import com.google.android.gms.maps.model.CameraPosition;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Extends BaseManager so the host can parcel it and later call loadDataAfterRestore to rebuild the
 * lists, which are not written to the parcel.
 */
public class MainActivityPresenter extends BaseManager {

    /**
     * Most content loaders do nothing while this is null, so it must be set before
     * loadThemeContentsList, loadItineraries, loadZoneList, loadAccomodationList or
     * loadDradalorList.
     */
    private Theme themeSelected;
    /**
     * Null until set and reset to null by loadDataAfterRestore; it is handed to
     * SubelementFVGConverter by the content loaders to build their query filters.
     */
    private List<SubelementFVG> themeSelectedFilters;

    /**
     * The load methods replace these list fields with the lists DBManager returns, so a reference
     * taken from a getter before a load can go stale; fetch it again afterwards.
     */
    private List<Theme> themeList = new ArrayList<>();

    private List<BaseContent> homeHighlightList = new ArrayList<>();
    private List<BaseContent> themeHighlightList = new ArrayList<>();
    private List<BaseContent> themeContentsList = new ArrayList<>();

    private List<BaseContent> accomodationList = new ArrayList<>();
    private List<BaseContent> dradalorList = new ArrayList<>();

    private List<BaseContent> themeItinerariesList = new ArrayList<>();

    /**
     * Both arrays are reallocated by loadThemeList with one slot per theme, at the same index as
     * in themeList; a slot stays null until loadThemeRelatedList fills it for that theme.
     */
    private List<BaseContent>[] themeRelatedArray;
    private List<BaseContent>[] themeRelatedItinerariesListArray;

    /**
     * Set by the host together with clusterListBaseContent; getNextBaseContent and
     * getPreviousBaseContent walk the cluster list only when it is non-empty.
     */
    private boolean lastBaseContentdetailIsClusterItem;
    private List<BaseContent> clusterListBaseContent;


    private BaseContent lastBaseContentdetail;
    private CameraPosition lastCameraPosition;
    /**
     * Lazily built cache of every loaded content list, sorted by distance; each content loader
     * clears it so the next getAllBasecontentsListForList call rebuilds it.
     */
    private List<BaseContent> allBasecontentsListForList = new ArrayList<>();
    /**
     * -1 means no selection; next/previous navigation shifts it by one only when it is not -1.
     */
    private int indexSelectedBasecontent = -1;

    /**
     * Both flags are false here, so the geocoder branches below never override the address or
     * force the foreigner tag.
     */
    private static final boolean SIMULATE_LOCAL_POSITION = false;
    private static final boolean SIMULATE_FOREIGN_POSITION = false;


    /**
     * Themes are loaded before home highlights because loadHomeHighlightList returns early on an
     * empty themeList and passes themeList to the query.
     */
    public MainActivityPresenter(BaseManagerHostInterface hostInterface) {
        super(hostInterface);

        // load Theme list
        loadThemeList();

        // load highlights for explore fragment
        loadHomeHighlightList(null);

    }

    // for parcelable callbacks support
    protected MainActivityPresenter(Parcel in) {
        // Fields must be read in the exact order writeToParcel writes them: the superclass state
        // first, then theme, index, last detail.
        super(in);

        this.themeSelected = in.readParcelable(Theme.class.getClassLoader());
        this.indexSelectedBasecontent = in.readInt();
        this.lastBaseContentdetail = in.readParcelable(BaseContent.class.getClassLoader());
    }


    /**
     * Required by the Parcelable contract to rebuild instances; lists come back empty until
     * loadDataAfterRestore runs.
     */
    public static final Parcelable.Creator<MainActivityPresenter> CREATOR = new Parcelable.Creator<MainActivityPresenter>() {
        public MainActivityPresenter createFromParcel(Parcel in) {
            return new MainActivityPresenter(in);
        }

        public MainActivityPresenter[] newArray(int size) {
            return new MainActivityPresenter[size];
        }
    };

    public List<Theme> getThemeList() {
        return themeList;
    }

    public List<BaseContent> getHomeHighlightList() {
        return homeHighlightList;
    }

    public List<BaseContent> getThemeHighlightList() {
        return themeHighlightList;
    }

    public List<BaseContent> getThemeContentsList() {
        return themeContentsList;
    }



    public Theme getThemeSelected() {
        return themeSelected;
    }

    public void setThemeSelected(Theme themeSelected) {
        this.themeSelected = themeSelected;
    }

    public List<SubelementFVG> getThemeSelectedFilters() {
        return themeSelectedFilters;
    }

    public void setThemeSelectedFilters(List<SubelementFVG> themeSelectedFilters) {
        this.themeSelectedFilters = themeSelectedFilters;
    }

    public List<BaseContent> getAccomodationList() {
        return accomodationList;
    }

    public void setAccomodationList(List<BaseContent> accomodationList) {
        this.accomodationList = accomodationList;
    }

    public List<BaseContent>[] getThemeRelatedArray() {
        return themeRelatedArray;
    }

    public int getIndexSelectedBasecontent() {
        return indexSelectedBasecontent;
    }

    public void setIndexSelectedBasecontent(int indexSelectedBasecontent) {
        this.indexSelectedBasecontent = indexSelectedBasecontent;
    }


    public List<BaseContent>[] getThemeRelatedItinerariesListArray() {
        return themeRelatedItinerariesListArray;
    }

    public void setThemeRelatedItinerariesListArray(List<BaseContent>[] themeRelatedItinerariesListArray) {
        this.themeRelatedItinerariesListArray = themeRelatedItinerariesListArray;
    }

    public CameraPosition getLastCameraPosition() {
        return lastCameraPosition;
    }

    public void setLastCameraPosition(CameraPosition lastCameraPosition) {
        this.lastCameraPosition = lastCameraPosition;
    }

    public BaseContent getLastBaseContentdetail() {
        return lastBaseContentdetail;
    }

    public void setLastBaseContentdetail(BaseContent lastBaseContentdetail) {
        this.lastBaseContentdetail = lastBaseContentdetail;
    }

    public boolean isLastBaseContentdetailIsClusterItem() {
        return lastBaseContentdetailIsClusterItem;
    }

    public void setLastBaseContentdetailIsClusterItem(boolean lastBaseContentdetailIsClusterItem) {
        this.lastBaseContentdetailIsClusterItem = lastBaseContentdetailIsClusterItem;
    }

    public List<BaseContent> getClusterListBaseContent() {
        return clusterListBaseContent;
    }

    public void setClusterListBaseContent(List<BaseContent> clusterListBaseContent) {
        this.clusterListBaseContent = clusterListBaseContent;
    }

    public List<BaseContent> getDradalorList() {
        return dradalorList;
    }

    /**
     * Cache rule: an empty list means "not built", so an empty result is rebuilt on every call,
     * and any loader that clears it forces a fresh merge and sort on the next call.
     */
    public List<BaseContent> getAllBasecontentsListForList() {

        if(allBasecontentsListForList.isEmpty()){
            allBasecontentsListForList.addAll(getThemeContentsList());
            allBasecontentsListForList.addAll(getThemeItinerariesList());
            allBasecontentsListForList.addAll(getAccomodationList());
            allBasecontentsListForList.addAll(dradalorList);

            // Iterating the arrays directly relies on loadThemeList having allocated them; null
            // slots belong to themes never loaded by loadThemeRelatedList and are skipped.
            List<BaseContent>[] themeRelatedArray = this.themeRelatedArray;
            for(List<BaseContent> themeRelatedi : themeRelatedArray){
                if(themeRelatedi != null) {
                    if (themeRelatedi.size() > 0)
                        allBasecontentsListForList.addAll(themeRelatedi);
                }
            }

            themeRelatedArray = themeRelatedItinerariesListArray;
            for(List<BaseContent> themeRelatedItinerariesListi : themeRelatedArray){
                if(themeRelatedItinerariesListi != null) {
                    if (themeRelatedItinerariesListi.size() > 0)
                        allBasecontentsListForList.addAll(themeRelatedItinerariesListi);
                }
            }

            // The saved position is read once here, but parsed inside compare on each comparison;
            // a null or unparsable value leaves that coordinate at 0, so distances are then
            // measured from latitude 0 or longitude 0.
            final String lastUserLatParam = PrefManager.getInstance().getLastUserPositionLat();
            final String lastUserLonParam = PrefManager.getInstance().getLastUserPositionLon();
            Collections.sort(allBasecontentsListForList, new Comparator<BaseContent>() {
                @Override
                public int compare(BaseContent lhs, BaseContent rhs) {

                    double lastUserLat = 0, lastUserLon = 0, distanceFromUserLast = 0, distanceFromUserNext = 0;
                    if (lastUserLatParam != null) {
                        try {
                            lastUserLat = Double.valueOf(lastUserLatParam);
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (lastUserLonParam != null) {
                        try {
                            lastUserLon = Double.valueOf(lastUserLonParam);
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    distanceFromUserLast = CoordinatesUtils.getSquaredDistance(lastUserLat, lastUserLon, lhs.getLatitude(), lhs.getLongitude());
                    distanceFromUserNext = CoordinatesUtils.getSquaredDistance(lastUserLat, lastUserLon, rhs.getLatitude(), rhs.getLongitude());
                    // Ascending order, nearest first: a squared distance of 0.01 sorts before
                    // 0.25. Collections.sort is stable, so equal distances keep insertion order:
                    // contents, itineraries, accommodations, dradalor, then related lists.
                    return distanceFromUserLast > distanceFromUserNext ? 1 : distanceFromUserLast < distanceFromUserNext ? -1 : 0;
                }
            });
        }
        return allBasecontentsListForList;
    }

    /**
     * Queries themes for the app locale string; on SQLException the error is logged and themeList
     * keeps its previous value, which starts as an empty list.
     */
    public void loadThemeList(){
        try {
            Locale currentLocale = LocaleManager.getInstance().getAppLocale(getContext());
            themeList = DBManager.getInstance().getThemes(currentLocale.toString());
        } catch (SQLException ex){
            Log.e(this, ex);
        }
        // dont return NULL
        if(themeList == null){
            Log.w(this, "themeList = null");
            themeList = new ArrayList<>();
        }

        // Sizing the related arrays to themeList keeps them parallel to it, so an index from
        // getThemeRelatedindex is always in range; reloading discards any related lists already
        // loaded. Example: five themes give two arrays of five null slots.
        themeRelatedArray = new List[themeList.size()];
        themeRelatedItinerariesListArray = new List[themeList.size()];
    }

    /**
     * Chooses the position source: a given location first, otherwise the saved coordinates when
     * both are present, otherwise generic highlights with a null tag.
     */
    public void loadHomeHighlightList(Location location) {
        try {
            // Reloads preferences so the saved coordinates read below are current.
            PrefManager.getInstance().load(getContext());

            //***************************************************************************
            // LOCALE
            //***************************************************************************
            Locale currentLocale = LocaleManager.getInstance().getAppLocale(getContext());

            // checks
            if (themeList == null || themeList.size() == 0) {
                // Returns with homeHighlightList unchanged, since the highlight query needs the
                // theme list.
                return;
            }

            //***************************************************************************
            // If a fix position is already obtained
            //***************************************************************************
            if (location != null) {
                Double lastUserLat = location.getLatitude();
                Double lastUserLon = location.getLongitude();

                // load from geocoder
                loadHomeHighlightsFromGeocoder(lastUserLat, lastUserLon, currentLocale);

            } else {
                //***************************************************************************
                // Use last saved position
                //***************************************************************************
                if (PrefManager.getInstance().getLastUserPositionLat() == null ||
                        PrefManager.getInstance().getLastUserPositionLon() == null) {
                    // GenericHighlights
                    homeHighlightList = DBManager.getInstance().getHomeHighlights(currentLocale.toString(), themeList, null);
                } else {

                    // This branch is reached when both saved coordinates are present.
                    Double lastUserLat = Double.valueOf(PrefManager.getInstance().getLastUserPositionLat());
                    // Saved coordinates are stored as strings, so they are parsed before being
                    // passed on.
                    Double lastUserLon = Double.valueOf(PrefManager.getInstance().getLastUserPositionLon());

                    // load from geocoder
                    loadHomeHighlightsFromGeocoder(lastUserLat, lastUserLon, currentLocale);
                }
            }
        } catch (SQLException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Same position choice as loadHomeHighlightList, but scoped to themeSelected and doing nothing
     * while no theme is selected.
     */
    public void loadThemeHighlightList(Location location) {
        try {
            PrefManager.getInstance().load(getContext());

            //***************************************************************************
            // LOCALE
            //***************************************************************************
            Locale currentLocale = LocaleManager.getInstance().getAppLocale(getContext());


            //***************************************************************************
            // If a fix position is already obtained
            //***************************************************************************
            if (themeSelected != null) {
                if (location != null) {
                    Double lastUserLat = location.getLatitude();
                    Double lastUserLon = location.getLongitude();

                    // load from geocoder
                    loadThemeHighlightsFromGeocoder(lastUserLat, lastUserLon, currentLocale);

                } else {
                    //***************************************************************************
                    // Use previous saved position
                    //***************************************************************************
                    if (PrefManager.getInstance().getLastUserPositionLat() == null ||
                            PrefManager.getInstance().getLastUserPositionLon() == null) {
                        // GenericHighlights
                        themeHighlightList = DBManager.getInstance().getThemeHighlights(currentLocale.toString(), themeSelected, null);
                    } else {

                        // Both saved values are known non-null here, because the null check above
                        // sends the missing case to generic highlights.
                        Double lastUserLat = Double.valueOf(PrefManager.getInstance().getLastUserPositionLat());
                        Double lastUserLon = Double.valueOf(PrefManager.getInstance().getLastUserPositionLon());

                        // load from geocoder
                        loadThemeHighlightsFromGeocoder(lastUserLat, lastUserLon, currentLocale);
                    }
                }
            }
        } catch (SQLException ex){
            ex.printStackTrace();
        }

    }


    /**
     * Offline, or when geocoding throws or returns nothing, the region is decided by bounding
     * boxes; otherwise the first address decides: a country code other than IT gives
     * "forForeigners", admin area "Friuli-Venezia Giulia" (ignoring case) gives "forLocals", any
     * other Italian area gives "forCompatriots".
     */
    private void loadHomeHighlightsFromGeocoder(Double lastUserLat, Double lastUserLon, Locale currentLocale) throws SQLException {
        List<Address> addresses = null;

        if(!BaseUtils.isOnline(getContext())){

            // use Bounding Box
            loadHomeHighlightListFromBoundingBox(lastUserLat, lastUserLon, currentLocale);

        } else {

            // Built with Locale.ITALY, so address fields come back in that locale, which the
            // admin-area string comparison below depends on.
            Geocoder geocoder = new Geocoder(getContext(), Locale.ITALY);
            Address currentAddress = null;
            // From Geocoder
            try {
                // Asks for at most one result; an IOException is only logged and leaves addresses
                // null, which falls into the bounding-box path.
                addresses = geocoder.getFromLocation(lastUserLat, lastUserLon, 1);
            } catch (IOException e) {
                Log.e(this, e.getMessage());
            }
            if (addresses == null || addresses.size() == 0) {

                // use Bounding Box
                loadHomeHighlightListFromBoundingBox(lastUserLat, lastUserLon, currentLocale);

                return;
            }
            currentAddress = addresses.get(0);
            if(SIMULATE_LOCAL_POSITION) currentAddress.setAdminArea("Friuli-Venezia Giulia");
            if (!"IT".equalsIgnoreCase(currentAddress.getCountryCode()) || SIMULATE_FOREIGN_POSITION) {
                // Foreigners
                homeHighlightList = DBManager.getInstance().getHomeHighlights(currentLocale.toString(), themeList, "forForeigners");
            } else {
                // ITA
                String adminArea = currentAddress.getAdminArea();
                // A null admin area on an Italian address falls to "forCompatriots", not
                // "forLocals".
                if (adminArea != null && adminArea.equalsIgnoreCase("Friuli-Venezia Giulia")) {
                    // For locals
                    homeHighlightList = DBManager.getInstance().getHomeHighlights(currentLocale.toString(), themeList, "forLocals");
                } else {
                    // For italian but not locals
                    homeHighlightList = DBManager.getInstance().getHomeHighlights(currentLocale.toString(), themeList, "forCompatriots");
                }
            }
        }
    }

    /**
     * Tests the region box first, then Italy, else foreigners; the order decides which tag wins
     * when both tests pass.
     */
    private void loadHomeHighlightListFromBoundingBox(Double lastUserLat, Double lastUserLon, Locale currentLocale) throws SQLException
    {
        if (CoordinatesUtils.isInsideFVG(getContext(), lastUserLat, lastUserLon)) {
            // For locals
            homeHighlightList = DBManager.getInstance().getHomeHighlights(currentLocale.toString(), themeList, "forLocals");
        } else if(CoordinatesUtils.isInsideItaly(getContext(), lastUserLat, lastUserLon)){
            // For italian but not locals
            homeHighlightList = DBManager.getInstance().getHomeHighlights(currentLocale.toString(), themeList, "forCompatriots");
        } else {
            // For foreigners
            homeHighlightList = DBManager.getInstance().getHomeHighlights(currentLocale.toString(), themeList, "forForeigners");
        }
    }

    /**
     * Mirror of loadHomeHighlightsFromGeocoder that writes themeHighlightList for themeSelected
     * instead of homeHighlightList for all themes.
     */
    private void loadThemeHighlightsFromGeocoder(Double lastUserLat, Double lastUserLon, Locale currentLocale) throws SQLException {
        List<Address> addresses = null;

        if(!BaseUtils.isOnline(getContext())){

            // use Bounding Box
            loadThemeHighlightListFromBoundingBox(lastUserLat, lastUserLon, currentLocale);

        } else {

            Geocoder geocoder = new Geocoder(getContext(), Locale.ITALY);
            Address currentAddress = null;
            // From Geocoder
            try {
                addresses = geocoder.getFromLocation(lastUserLat, lastUserLon, 1);
            } catch (IOException e) {
                Log.e(this, e.getMessage());
            }
            if (addresses == null || addresses.size() == 0) {

                // use Bounding Box
                loadThemeHighlightListFromBoundingBox(lastUserLat, lastUserLon, currentLocale);

                return;
            }
            currentAddress = addresses.get(0);
            if(SIMULATE_LOCAL_POSITION) currentAddress.setAdminArea("Friuli-Venezia Giulia");
            if (!"IT".equalsIgnoreCase(currentAddress.getCountryCode()) || SIMULATE_FOREIGN_POSITION) {
                // Foreigners
                themeHighlightList = DBManager.getInstance().getThemeHighlights(currentLocale.toString(), themeSelected, "forForeigners");
            } else {
                // ITA
                String adminArea = currentAddress.getAdminArea();
                if (adminArea != null && adminArea.equalsIgnoreCase("Friuli-Venezia Giulia")) {
                    // For locals
                    themeHighlightList = DBManager.getInstance().getThemeHighlights(currentLocale.toString(), themeSelected, "forLocals");
                } else {
                    // For italian but not locals
                    themeHighlightList = DBManager.getInstance().getThemeHighlights(currentLocale.toString(), themeSelected, "forCompatriots");
                }
            }
        }
    }

    /**
     * Same region order as the home version: region box, then Italy, then foreigners.
     */
    private void loadThemeHighlightListFromBoundingBox(Double lastUserLat, Double lastUserLon, Locale currentLocale) throws SQLException
    {
        if (CoordinatesUtils.isInsideFVG(getContext(), lastUserLat, lastUserLon)) {
            // For locals
            themeHighlightList = DBManager.getInstance().getThemeHighlights(currentLocale.toString(), themeSelected, "forLocals");
        } else if(CoordinatesUtils.isInsideItaly(getContext(), lastUserLat, lastUserLon)){
            // For italian but not locals
            themeHighlightList = DBManager.getInstance().getThemeHighlights(currentLocale.toString(), themeSelected, "forCompatriots");
        } else {
            // For foreigners
            themeHighlightList = DBManager.getInstance().getThemeHighlights(currentLocale.toString(), themeSelected, "forForeigners");
        }
    }

    /**
     * Clears the contents and the combined cache in place first, so if no theme is selected the
     * contents list stays empty; the same constant is passed to the query and to the filter
     * converter so both select the same kind of content.
     */
    public void loadThemeContentsList(SubelementFVG subelementSelected) {

        try {
            themeContentsList.clear();
            allBasecontentsListForList.clear();

            if (themeSelected != null) {
                Locale currentLocale = LocaleManager.getInstance().getAppLocale(getContext());
                themeContentsList = DBManager.getInstance().getBaseContents(
                        currentLocale.toString(), themeSelected, 1, SubelementFVGConverter.getSubelementFVGListMainTheme(getThemeSelectedFilters(), 1));
            }
        } catch (SQLException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Replaces themeItinerariesList and clears the combined cache only when a theme is selected;
     * with no theme both are left as they are.
     */
    public void loadItineraries(SubelementFVG subelementSelected, boolean clearTrackPointsCache) {
        try {
            if (themeSelected != null) {
                Locale currentLocale = LocaleManager.getInstance().getAppLocale(getContext());
                themeItinerariesList = DBManager.getInstance().getBaseContents(
                        currentLocale.toString(), themeSelected, 4, SubelementFVGConverter.getSubelementFVGListMainTheme(getThemeSelectedFilters(), 4));
                allBasecontentsListForList.clear();
            }
        } catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the position in themeList of the theme whose identifier matches the subelement's
     * theme identifier, or -1 for a null list, null subelement or no match. Example: the matching
     * theme at position 2 gives 2.
     */
    public static int getThemeRelatedindex(List<Theme> themeList, SubelementFVG subelementSelected){
        if(themeList != null && subelementSelected != null) {
            for (int i = 0; i < themeList.size(); i++) {
                Theme themeI = themeList.get(i);
                if(subelementSelected != null && themeI != null && themeI.getIdentifier() == subelementSelected.getThemeIdentifier())
                    return i;
            }
        }
        return -1;
    }

    /**
     * Loads the related contents and itineraries for the subelement's own theme, using the
     * subelement as the only filter, and stores them in the slot of that theme in the two parallel
     * arrays.
     */
    public void loadThemeRelatedList(SubelementFVG subelementSelected) {
        allBasecontentsListForList.clear();

        try {
            int index = getThemeRelatedindex(getThemeList(), subelementSelected);
            // no theme matches the subelement
            if(index < 0)
                return;
            // Existing lists are cleared in place first, so if no theme is selected the slot keeps
            // an emptied list rather than stale entries.
            List<BaseContent> themeRelatedList = themeRelatedArray[index];
            if(themeRelatedList != null)
                themeRelatedList.clear();
            List<BaseContent> themeRelatedItinerariesList = themeRelatedItinerariesListArray[index];
            if(themeRelatedItinerariesList != null)
                themeRelatedItinerariesList.clear();

            if (themeSelected != null) {
                Locale currentLocale = LocaleManager.getInstance().getAppLocale(getContext());

                // The query uses the subelement's own theme, not themeSelected; the index found
                // above guarantees a theme with this identifier is in the list.
                Theme theme = null;
                for (Theme t : themeList) {
                    if (t.getIdentifier() == subelementSelected.getThemeIdentifier()) {
                        theme = t;
                        break;
                    }

                }

                List<SubelementFVG> filterList = new ArrayList<>();
                filterList.add(subelementSelected);

                if (filterList != null && filterList.size() > 0) {
                    themeRelatedList = DBManager.getInstance().getBaseContents(
                            currentLocale.toString(), theme, 1, filterList);
                    themeRelatedItinerariesList = DBManager.getInstance().getBaseContents(
                            currentLocale.toString(), theme, 4, filterList);
                }
            }

            // Null results are replaced with empty lists so the slots written below are never null
            // after a successful call.
            if(themeRelatedList == null)
                themeRelatedList = new ArrayList<>();

            if(themeRelatedItinerariesList == null)
                themeRelatedItinerariesList = new ArrayList<>();

            themeRelatedArray[index] = themeRelatedList;
            themeRelatedItinerariesListArray[index] = themeRelatedItinerariesList;

        } catch (SQLException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Appends its results to themeItinerariesList instead of replacing it, so calling it after
     * loadItineraries, as loadDataAfterRestore does, gives itineraries followed by these results
     * in one list.
     */
    public void loadZoneList(SubelementFVG subelementSelected) {
        try{
            if (themeSelected != null) {
                Locale currentLocale = LocaleManager.getInstance().getAppLocale(getContext());
                List<BaseContent> tempList = DBManager.getInstance().getBaseContents(
                        currentLocale.toString(), themeSelected, 3, SubelementFVGConverter.getSubelementFVGListMainTheme(getThemeSelectedFilters(), 3));
                allBasecontentsListForList.clear();
                if (tempList != null)
                    themeItinerariesList.addAll(tempList);
            }
        } catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uses the correlated filters for this constant; when they come back null or empty the query
     * is skipped and the accommodation list stays cleared.
     */
    public void loadAccomodationList(SubelementFVG subelementSelected){
        try{
            accomodationList.clear();
            allBasecontentsListForList.clear();

            if(themeSelected != null){
                Locale currentLocale = LocaleManager.getInstance().getAppLocale(getContext());
                List<SubelementFVG> filterList = SubelementFVGConverter.getSubelementFVGListCorelated(
                        getThemeSelectedFilters(), 5);
                if(filterList != null && filterList.size() > 0){
                    accomodationList = DBManager.getInstance().getBaseContents(
                            currentLocale.toString(), themeSelected, 5, filterList);
                }
            }
        } catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Unlike loadAccomodationList, the query runs even when the correlated filter list is null or
     * empty.
     */
    public void loadDradalorList(SubelementFVG subelementSelected){
        try{
            dradalorList.clear();
            allBasecontentsListForList.clear();

            if(themeSelected != null){
                Locale currentLocale = LocaleManager.getInstance().getAppLocale(getContext());
                List<SubelementFVG> filterList = SubelementFVGConverter.getSubelementFVGListCorelated(
                        getThemeSelectedFilters(), 6);
                dradalorList = DBManager.getInstance().getBaseContents(
                        currentLocale.toString(), themeSelected, 6, filterList);
            }
        } catch (SQLException ex){
            ex.printStackTrace();
        }
    }


    /**
     * Returns the same list as getThemeHighlightList.
     */
    public List<BaseContent> getHighlightList() {
        return themeHighlightList;
    }

    /**
     * Picks the list to walk: the cluster list when navigating a cluster item and it is non-empty,
     * themeHighlightList for highlight types, otherwise the combined sorted list. Returns the item
     * after the first id match; null when the match is last or absent. Example: with [A, B, C], B
     * gives C and C gives null.
     */
    public BaseContent getNextBaseContent(BaseContent baseContent, boolean isClusterItem){

        BaseContent next = null;
        boolean found = false;
        List<BaseContent> list;

        if(isClusterItem && clusterListBaseContent != null && clusterListBaseContent.size() > 0){
            list = clusterListBaseContent;
        } else {
            if (baseContent.getType() == DBCostants.BASECONTENT_TYPE_HIGHLIGHT) {
                list = themeHighlightList;
            } else {
                list = getAllBasecontentsListForList();
            }
        }

        if(list != null) {
            for (BaseContent item : list) {
                if (found) {
                    next = item;
                    break;
                }
                if (item.getBaseContentId().equals(baseContent.getBaseContentId())) {
                    found = true;
                }
            }
        }
        // The index shifts by one whenever a selection exists, regardless of whether a next item
        // was found.
        if(indexSelectedBasecontent != -1)
            indexSelectedBasecontent++;
        return next;
    }

    /**
     * Uses the same list choice as getNextBaseContent and returns the item before the first id
     * match. Example: with [A, B, C], B gives A and A gives null; if no item matches, the loop
     * runs to the end and returns C.
     */
    public BaseContent getPreviousBaseContent(BaseContent baseContent, boolean isClusterItem){

        BaseContent prevs = null;
        List<BaseContent> list;

        if(isClusterItem && clusterListBaseContent != null && clusterListBaseContent.size() > 0){
            list = clusterListBaseContent;
        } else {
            if(baseContent.getType() == DBCostants.BASECONTENT_TYPE_HIGHLIGHT){
                list = themeHighlightList;
            } else {
                list = getAllBasecontentsListForList();
            }

        }
        if(list != null) {
            for (BaseContent item : list) {
                if (item.getBaseContentId().equals(baseContent.getBaseContentId())) {
                    break;
                }
                prevs = item;
            }
        }
        if(indexSelectedBasecontent != -1)
            indexSelectedBasecontent--;
        return prevs;
    }

    public List<BaseContent> getThemeItinerariesList() {
        return themeItinerariesList;
    }

    /**
     * Finds the position of the content in homeHighlightList by id and returns the theme at that
     * same position in themeList, or null. Example: a match at position 2 returns themeList.get(2)
     * when there are at least three themes.
     */
    public Theme findThemeInHomeHighlights(BaseContent baseContent){
        Theme returnValue = null;
        int themePosition = -1;
        for(int i=0; i<homeHighlightList.size(); i++){
            BaseContent highlight = homeHighlightList.get(i);
            if(highlight != null && highlight.getId() != null && highlight.getId().equals(baseContent.getId())){
                themePosition = i;
                break;
            }
        }

        if(themeList != null && themePosition > -1 && themePosition < themeList.size())
            returnValue = themeList.get(themePosition);

        return returnValue;
    }

    /**
     * The three URL getters differ only in the media key ("marker", "markerSel", "icon") and
     * return null when the query throws SQLException.
     */
    public String getMarkerIconUrl(Theme theme, BaseContent baseContent){
        String returnValue = null;
        try{
            returnValue = DBManager.getInstance().getBaseContentSharedMediaUrl(theme, baseContent, "marker");
        } catch (SQLException ex){
            ex.printStackTrace();
        }
        return  returnValue;
    }

    public String getMarkerSelectedIconUrl(Theme theme, BaseContent baseContent){
        String returnValue = null;
        try{
            returnValue = DBManager.getInstance().getBaseContentSharedMediaUrl(theme, baseContent, "markerSel");
        } catch (SQLException ex){
            ex.printStackTrace();
        }
        return  returnValue;
    }

    public String getIconUrl(Theme theme, BaseContent baseContent){
        String returnValue = null;
        try{
            returnValue = DBManager.getInstance().getBaseContentSharedMediaUrl(theme, baseContent, "icon");
        } catch (SQLException ex){
            ex.printStackTrace();
        }
        return  returnValue;
    }

    //***************************************************************************
    // PARCELABLE CALLBACK
    //***************************************************************************

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state is written first and the three fields follow in the order the Parcel
        // constructor reads them; changing one side requires changing the other.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.themeSelected, flags);
        dest.writeInt(this.indexSelectedBasecontent);
        dest.writeParcelable(this.lastBaseContentdetail, flags);
    }

    /**
     * Rebuilds everything the parcel does not hold: themes and home highlights always, then, if a
     * theme was restored, its highlights, contents, itineraries, zones and the dradalor list;
     * filters are reset to null so every converter call starts unfiltered.
     */
    @Override
    public void loadDataAfterRestore() {
        // load Theme list
        loadThemeList();

        // load highlights for explore fragment
        loadHomeHighlightList(null);

        // reset filters
        setThemeSelectedFilters(null);

        // load sections (if needed)

        if(themeSelected != null) {

            // load highlights for theme
            loadThemeHighlightList(null);

            // load tour contents
            loadThemeContentsList(null);

            // load itineraries
            loadItineraries(null, true);

            // load zones
            loadZoneList(null);

            // dradalorList
            loadDradalorList(null);

        }
    }


}
