/*
 * Turns the parsed configuration into an ordered list of filter widget descriptors for the
 * currently selected theme, and translates the user's choices on those widgets back into query
 * values and conditions. convertConfigFile builds the list once and stores it on the presenter;
 * later calls return the stored list. Each filter passes through getSubelement, which works out
 * its option values, display labels, icon URLs, default value, widget type and query condition,
 * and recurses once for a single nested sub-filter. Two static maps keep state across calls: which
 * themes have a main filter, and shared media URLs by key. getQueryValue and the two list
 * selectors work on the built list when a query is assembled.
 */
package com.lansavex.library.dynamicview;

import android.content.Context;

import com.telterel.app.ui.dynamicview.impl.SDWidgetFactory;
import com.telterel.app.utils.Log;
import com.lansavex.library.model.database.DBCostants;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.SharedMedia;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.model.network.response.ConfigFileResponse;
import com.lansavex.library.model.network.response.Filter;
import com.lansavex.library.model.network.response.LinkedTheme;
import com.lansavex.library.navigation.MainActivityPresenter;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.PrefManager;
import com.lansavex.library.utils.ThematismUtils;

import it.fvg.turismo.fvglive.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static and no instance state exists, so the class serves only as a holder for
 * the conversion helpers and their shared caches.
 */
public abstract class SubelementFVGConverter {

    public final static boolean USE_SIMPLE_LIST = true;

    /**
     * Rendering-code strings from the configuration, matched with case-sensitive equals by
     * getRenderingCode, getDatabaseValue, getQueryValue and getDatabaseCondition.
     */
    private static final String LIST = "list";
    private static final String SEGMENT_DURATION = "segment_duration";
    private static final String SEGMENT_RANK_3 = "segment_rank_3";
    private static final String SEGMENT_RANK_4 = "segment_rank_4";
    private static final String SEGMENT_RANK_5 = "segment_rank_5";
    private static final String DATE_INTERVALL = "date_interval";
    private static final String SEGMENT_DIFFICULTY = "segment_difficulty";
    private static final String SEGMENT_LENGHT_AUTO = "segment_length_auto";
    private static final String SEGMENT_LENGHT_BIKE = "segment_length_bike";
    private static final String SEGMENT_LENGHT_PEDESTRIAN = "segment_length_pedestrian";
    private static final String SEGMENT_BOOLEAN = "segment_boolean";

    /**
     * Placed at index 0 of a list filter's database values when the filter does not belong to the
     * selected theme. getlabel shows it with the "remove" resource string, and getQueryValue
     * returns it for position 0.
     */
    public final static String NONE_ITEM_VALUE = "XXX";

    /**
     * Placed at index 0 of a list filter's database values when the filter belongs to the selected
     * theme. getlabel shows it with the "all" resource string.
     */
    public final static String ALL_ITEM_VALUE = "%*%";

    /**
     * Filled on the first hasMainFilter call that finds themes in the config, and never rebuilt
     * after that. It holds only true values, one per theme identifier that has at least one main
     * filter.
     */
    private static HashMap<Long, Boolean> mainFilter = null;

    /**
     * Reads the config from preferences only while the cache is null. If the config has no themes,
     * the cache stays null and the next call reads the config again. The result is true only for a
     * theme identifier that was put in the map.
     */
    public static boolean hasMainFilter(Context context, long themeIdentifier){
        if(mainFilter == null){
            PrefManager.getInstance().load(context);
            ConfigFileResponse cnf = PrefManager.getInstance().getConfigFile();
            // For each theme, the inner loop stops at the first main filter, so every theme adds
            // at most one entry.
            if (cnf != null && cnf.getThemes() != null && cnf.getThemes().size() > 0) {
                mainFilter = new HashMap<>(cnf.getThemes().size());
                for (Theme t : cnf.getThemes()){
                    if (t.getFilters() != null && t.getFilters().size() > 0) {
                        for (Filter fvi:t.getFilters()){
                            if(fvi.isIsMain()){
                                mainFilter.put(t.getIdentifier(), true);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return mainFilter != null && mainFilter.get(themeIdentifier) != null;
    }

    /**
     * Builds the list, or takes the presenter's stored one, and returns the first entry flagged
     * both as belonging to the selected theme and as main. Returns null when there is no such
     * entry or the config is null.
     */
    public static SubelementFVG getMainFilter(ConfigFileResponse cnf, MainActivityPresenter mainActivtyPresenter, Context context){
        List<SubelementFVG> list = convertConfigFile(cnf, mainActivtyPresenter, context);
        if(list != null){
            for(SubelementFVG s:list){
                if(s.isThemeSelected() && s.isMain()){
                    return s;
                }
            }
        }
        return null;
    }
    /**
     * Returns null, without touching the presenter, when the config is null. Once the presenter
     * holds a list, that list is returned unchanged even if a different config is passed. A fresh
     * list holds, in order: the search widget; the selected theme's heading, a divider, and each
     * filter followed by a divider; a heading, divider, main filter and divider for each linked
     * theme; and finally the common content filters.
     */
    public static List<SubelementFVG> convertConfigFile(ConfigFileResponse cnf, MainActivityPresenter mainActivtyPresenter, Context context){
        List<SubelementFVG> list = null;
        if (cnf != null) {

            // Building only when nothing is stored keeps the same descriptor objects, and any
            // values set on them, across calls.
            if(mainActivtyPresenter.getThemeSelectedFilters() == null){
                list = new ArrayList<>();
                //Widget "CERCA"
                SubelementFVG subSearch = new SubelementFVG();
                subSearch.setSubelemenTitle(capitalizeFirstLetter(context.getString(R.string.filter_search_title)));
                subSearch.setRenderingcode("SEARCH");
                list.add(subSearch);
                // esiste almeno un tema
                if (cnf.getThemes() != null && cnf.getThemes().size() > 0) {

                    // Only the theme whose identifier equals the presenter's selected theme
                    // contributes. The break after the match means a later theme with the same
                    // identifier is ignored.
                    for (Theme t:cnf.getThemes()) {
                        if(t.getIdentifier() == mainActivtyPresenter.getThemeSelected().getIdentifier()){
                            // The heading comes from the first filter's group only, so all filters
                            // of the theme share one heading.
                            if (t.getFilters() != null && t.getFilters().size() > 0) {

                                //Add a label text to list
                                list.add(getLabelWidget(t.getFilters().get(0)));

                                //Add a Divider to list
                                list.add(getDividerWidget());

                                for (Filter fvi:t.getFilters()) {
                                    // isThemeSelected is true here. This starts list filters with
                                    // the "all" entry and lets getSubelementFVGListMainTheme pick
                                    // them up.
                                    list.add(getSubelement(context, fvi, ThematismUtils.getTextColor(t.getColor(), context), String.valueOf(t.getIdentifier()), cnf.getSharedMedia(), true, t));
                                    //Add a Divider to list
                                    list.add(getDividerWidget());
                                }
                            }
                            break;
                        }

                    }
                } else Log.e(null, "Nessun tema presente nel configFile.");

                // For the linked-theme entry that matches the selected theme, each linked id is
                // resolved against the theme list. Only that theme's first main filter is added,
                // marked as not theme-selected. Linked themes without a main filter, or with an id
                // that is not found, add nothing.
                if (cnf.getLinkedThemes() != null && cnf.getLinkedThemes().size() > 0) {
                    for (LinkedTheme lt : cnf.getLinkedThemes()){
                        if(lt.getIdentifier() == mainActivtyPresenter.getThemeSelected().getIdentifier()) {
                            for (long pk : lt.getLinkedThemesIds()) {
                                // The empty fallback list lets the loop run without a null check
                                // when the config has no themes.
                                for (Theme t : cnf.getThemes() != null ? cnf.getThemes() : new ArrayList<Theme>()) {
                                    if (t.getIdentifier() == pk) {
                                        for (Filter fvi:t.getFilters()) {
                                            if (fvi.isIsMain()) {

                                                //Add a label text to list
                                                list.add(getLabelWidget(fvi));

                                                //Add a Divider to list
                                                list.add(getDividerWidget());

                                                list.add(getSubelement(context, fvi, ThematismUtils.getTextColor(t.getColor(), context), String.valueOf(t.getIdentifier()), cnf.getSharedMedia(), false, t));
                                                //Add a Divider to list
                                                list.add(getDividerWidget());
                                                break;
                                            }
                                        }
                                        // Stops at the first theme whose identifier equals pk, so
                                        // duplicates are not added twice.
                                        break;
                                    }
                                }
                            }
                            // Only the first linked-theme entry matching the selected theme is
                            // used.
                            break;
                        }
                    }
                } else Log.w(null, "Nessun tema corelato presente nel configFile.");


                // Common content filters get one heading, taken from the first filter, and one
                // divider before them, with no dividers between them.
                if (cnf.getCommonContentFilters() != null && cnf.getCommonContentFilters().size() > 0) {


                    //Add a Label text to list
                    list.add(getLabelWidget(cnf.getCommonContentFilters().get(0)));

                    //Add a Divider to list
                    list.add(getDividerWidget());
                    for (Filter cf : cnf.getCommonContentFilters()) {
                        // These filters use a fixed black text color and a blank Theme, so they
                        // carry no theme or filter icon URLs. The filter's database type is passed
                        // where a theme identifier is expected.
                        list.add(getSubelement(context, cf, context.getResources().getColor(R.color.fvg_common_textcolor_black), cf.getDatabaseType(), cnf.getSharedMedia(), false, new Theme()));
                    }
                } else Log.w(null, "Nessun commonContentFilter presente nel configFile.");
                // Storing the list here is what makes later calls skip the build.
                mainActivtyPresenter.setThemeSelectedFilters(list);
            }else{
                list = mainActivtyPresenter.getThemeSelectedFilters();
            }
        } else Log.e(null, "Il configFile è null!");
        return list;
    }

    /**
     * Entry point for a top-level filter: it has no parent key or value and is not a sub-filter.
     */
    private static SubelementFVG getSubelement(Context context, Filter filters, int textColor, String themeIdentifier, List<SharedMedia> sharedmedia, boolean isThemeSelected, Theme theme){
        return getSubelement(context, filters,textColor,themeIdentifier,sharedmedia, isThemeSelected, null, null, false, theme);
    }
    /**
     * The steps run in this order because each one reads an earlier result back from s. Database
     * values come first, then labels, then icons, and the labels also drive the sub-filter loop.
     */
    private static SubelementFVG getSubelement(Context context, Filter filters, int textColor, String themeIdentifier, List<SharedMedia> sharedmedia, boolean isThemeSelected, String preDatabaseKey, String preDatabaseValue, boolean isSubFilter, Theme theme){
        Log.d(null,"--- START SUBELEMENT " + filters.getDatabaseKey() + " ---");
        SubelementFVG s = new SubelementFVG();
        s.setDatabaseKey(filters.getDatabaseKey());
        s.setDatabaseType(filters.getDatabaseType());
        // A non-numeric identifier, such as the database type passed for common filters, leaves
        // the theme identifier unset. The exception is swallowed.
        try{s.setThemeIdentifier(Long.valueOf(themeIdentifier));}catch(Exception e){}
        s.setJsonRenderingCode(filters.getRenderingCode());
        s.setDatabaseValue(getDatabaseValue(context, themeIdentifier, s.getDatabaseKey(), s.getDatabaseType(), s.getJsonRenderingCode(), preDatabaseKey, preDatabaseValue, isThemeSelected));
        s.setLabel(getlabel(context,s.getDatabaseValue(),s.getJsonRenderingCode(), isThemeSelected));
        s.setRenderingcode(getRenderingCode(s.getJsonRenderingCode()));
        // Icon arrays are built only for list filters. There is one array for the normal state and
        // one for the selected state, and each lines up with the labels index by index.
        if(s.getJsonRenderingCode().equals(LIST)){
            s.setImages(getSharedMedia(themeIdentifier, s.getDatabaseKey(), s.getLabel(), sharedmedia, context, theme.getIconFilterUrl(), isThemeSelected, SHARED_MEDIA_TYPE.icon));
            s.setImagesSel(getSharedMedia(themeIdentifier, s.getDatabaseKey(), s.getLabel(), sharedmedia, context, theme.getIconFilterUrl(), isThemeSelected, SHARED_MEDIA_TYPE.iconSel));
        }
        s.setSubelemenTitle(filters.getSubElementTitle());
        s.setSubelemenDescription(filters.getSubElementDescription());
        s.setTextColor(textColor);
        s.setThemeSelected(isThemeSelected);
        s.setMain(filters.isIsMain());
        // Only main filters carry the theme icon URL.
        if(s.isMain()){
            s.setThemIconUrl(theme.getIconUrl());
        }
        s.setSettedValue(getDefault(filters));
        // A date-interval sub-filter gets "lesser" and a top-level one gets "greaterEqual".
        // getQueryValue later reads this to choose the direction of the flexibility shift.
        s.setDatabaseCondition(getDatabaseCondition(s.getJsonRenderingCode(), isSubFilter));
        ArrayList<SubelementFVG> subFilter = new ArrayList<>();
        if(filters.getSubelements() != null && filters.getSubelements().size() > 0){
            // Only a single nested filter is supported. With more than one, an error is logged and
            // no children are built.
            if(filters.getSubelements().size() == 1){
                if(LIST.equals(s.getJsonRenderingCode())){
                    // The list parent starts selected at position 0, its "all" or "remove" entry.
                    s.setValue(new String[]{String.valueOf(0)});
                    // One child is built per parent label, and each child receives that label as
                    // its parent value. For example, labels [all, "Coast", "Mountain"] give three
                    // children.
                    for(int i = 0; i<s.getLabel().length; i++){
                        String label = s.getLabel()[i];
                        if(i == 0){
                            // The first child, the "all"/"remove" entry, gets a null parent key.
                            // The other children get the parent's database key.
                            subFilter.add(getSubelement(context, filters.getSubelements().get(0), textColor, themeIdentifier, sharedmedia, isThemeSelected, null, label, true, theme));
                        }else {
                            subFilter.add(getSubelement(context, filters.getSubelements().get(0), textColor, themeIdentifier, sharedmedia, isThemeSelected, s.getDatabaseKey(), label, true, theme));
                        }
                    }
                } else {
                    // Non-list parents pass their database key to every child, together with that
                    // child's label.
                    for (String label : s.getLabel()) {
                        subFilter.add(getSubelement(context, filters.getSubelements().get(0), textColor, themeIdentifier, sharedmedia, isThemeSelected, s.getDatabaseKey(), label, true, theme));
                    }
                }
                if(subFilter.size() > 0){
                    s.setSubelements(subFilter.toArray(new SubelementFVG[subFilter.size()]));
                    Log.i(SubelementFVGConverter.class.getSimpleName(), "presenti " + subFilter.size() + " sottofiltri");
                }else{
                    Log.i(SubelementFVGConverter.class.getSimpleName(), "nessun sottofiltro");
                }
            }else{
                Log.e(SubelementFVGConverter.class.getSimpleName(), "Sottofiltri multipli non previsti");
            }
        }else{
            Log.i(SubelementFVGConverter.class.getSimpleName(), "nessun sottofiltro");
        }
        Log.d(null,"--- END SUBELEMENT " + filters.getDatabaseKey() + " ---");
        return s;
    }

    /**
     * Divider descriptors carry only a rendering code, and both list selectors skip them.
     */
    public static SubelementFVG getDividerWidget() {
        SubelementFVG sub = new SubelementFVG();
        sub.setRenderingcode(SDWidgetFactory.WidgetType.DIVIDER.name());

        return sub;
    }

    /**
     * The heading text is the filter's group name.
     */
    public static SubelementFVG getLabelWidget(Filter filter) {
        SubelementFVG sub = new SubelementFVG();
        sub.setRenderingcode(SDWidgetFactory.WidgetType.LABEL.name());
        sub.setSubelemenTitle(filter.getGroup());

        return sub;
    }

    /**
     * Maps a config rendering code to a widget type name. Date interval becomes DATE_INTERVAL,
     * list becomes SUBLIST, and every segment code becomes RADIO_SEGMENT. Any other code gives
     * null, and both list selectors then drop the entry. The first comparison calls equals on the
     * argument itself.
     */
    private static String getRenderingCode(String renderingCode){
        String returnValue;
        if(renderingCode.equals(DATE_INTERVALL)){
            returnValue = SDWidgetFactory.WidgetType.DATE_INTERVAL.name();
        }else if(LIST.equals(renderingCode)){
           returnValue = SDWidgetFactory.WidgetType.SUBLIST.name();
        }else if(SEGMENT_DIFFICULTY.equals(renderingCode) || SEGMENT_DURATION.equals(renderingCode)){
            returnValue = SDWidgetFactory.WidgetType.RADIO_SEGMENT.name();
        }else if(SEGMENT_RANK_3.equals(renderingCode) || SEGMENT_RANK_4.equals(renderingCode) || SEGMENT_RANK_5.equals(renderingCode)){
            returnValue = SDWidgetFactory.WidgetType.RADIO_SEGMENT.name();
        }else if(SEGMENT_BOOLEAN.equals(renderingCode)){
            returnValue = SDWidgetFactory.WidgetType.RADIO_SEGMENT.name();
        }else if(SEGMENT_LENGHT_AUTO.equals(renderingCode) || SEGMENT_LENGHT_BIKE.equals(renderingCode) || SEGMENT_LENGHT_PEDESTRIAN.equals(renderingCode)){
            returnValue = SDWidgetFactory.WidgetType.RADIO_SEGMENT.name();
        }else{
            returnValue = null;
        }
        return returnValue;
    }

    /**
     * The constant's name serves both as the media type compared with SharedMedia.getType() and as
     * the suffix of the cache key.
     */
    private enum SHARED_MEDIA_TYPE {icon, iconSel};

    /**
     * Process-wide cache of found URLs, keyed by theme id, database key, value and media type.
     * Misses are not stored, so an unmatched value is searched for again on every call.
     */
    private static HashMap<String, String> sharedMedia = new HashMap<>(100);

    /**
     * Returns one entry per label, in the same order, with null where no media matches. If the
     * identifier is null or there are no labels or no shared media, it returns an empty array
     * rather than one of nulls. For example, theme "12", key "area", value "Coast" and type icon
     * check the cache for "12_area_Coast_icon". On a miss, it scans for media of type "icon" whose
     * database id equals "12_area_Coast", ignoring case.
     */
    private static String[] getSharedMedia(String identification, String databasekey, String[] columnValue, List<SharedMedia> sharedmedia, Context context, String themeIconUrl, boolean isThemeSelected, SHARED_MEDIA_TYPE mediaType){
        String firstValue;
        // getlabel puts the same resource string, chosen by the same flag, at label index 0, so
        // this is what marks the first entry.
        if(isThemeSelected){
            firstValue = context.getString(R.string.sd_widget_sublist_all_selectvalue);
        }else{
            firstValue = context.getString(R.string.sd_widget_sublist_remove_selectvalue);
        }

        ArrayList<String> list = new ArrayList<>();
        if(identification != null && columnValue != null && columnValue.length > 0 && sharedmedia != null && sharedmedia.size() > 0){
            String databaseId = identification + "_" + databasekey + "_";
            for (String value : columnValue){
                // The leading "all"/"remove" label maps to the theme's filter icon URL. When that
                // URL is null, it goes through the normal lookup instead.
                if(firstValue.equals(value) && themeIconUrl != null){
                    list.add(themeIconUrl);
                }else {
                    String dbIdTemp = databaseId + value;
                    String id = dbIdTemp + "_" + mediaType.name();

                    Log.d(null, "getSharedMedia id= " + id);

                    String url = sharedMedia.get(id);
                    if(url == null){
                        boolean found = false;
                        for(SharedMedia m:sharedmedia){
                            if(m.getType().equals(mediaType.name()) && m.getDatabaseId().equalsIgnoreCase(dbIdTemp)){
                                list.add(m.getUrl());
                                sharedMedia.put(id, m.getUrl());
                                found = true;
                                Log.d(null, "getSharedMedia found= " + m.getUrl());
                                break;
                            }
                        }
                        if(!found){
                            list.add(null);
                        }
                    }else{
                        list.add(url);
                        Log.d(null, "getSharedMedia found in hashmap ");
                    }
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    // default value format: "today+<n>d" or "today-<n>d"
    private static String[] getDefault(Filter filtro){
        // Only date-interval filters can get a default; every other path returns null. Example:
        // "today+3d" splits into ["today", "3d"], the 'd' suffix selects 86400000 ms, and the
        // result is now plus 3 × 86400000. This is returned as a millisecond string in a
        // one-element array.
        boolean dateInterval = filtro.getRenderingCode().equals(DATE_INTERVALL);

        try {
            //gestisco default
            if (dateInterval) {
                String[] datetime = new String[1];
                String defaultValue = filtro.getDefaultValue();
                if(defaultValue != null && !defaultValue.trim().isEmpty()){
                    String[] defaultValueSplitted = null;
                    boolean addDefaultValue = false;
                    boolean subtractDefaultValue = false;
                    // "+" is tested first, so a value containing both signs is split on "+".
                    if(defaultValue.contains("+")){
                        defaultValueSplitted = defaultValue.split("\\+");
                        addDefaultValue = true;
                    }else if(defaultValue.contains("-")){
                        defaultValueSplitted = defaultValue.split("\\-");
                        subtractDefaultValue = true;
                    }

                    // Anything other than exactly two parts, such as "today" alone or
                    // "today+1d+2d", gives null.
                    if(defaultValueSplitted != null && defaultValueSplitted.length == 2){
                        long time = 0;
                        if(defaultValueSplitted[0].equalsIgnoreCase("today")){
                            Date now = new Date();
                            time = now.getTime();
                        }

                        // A first part other than "today" leaves time at 0, which means no
                        // default.
                        if(time != 0){
                            String defaultSpan = defaultValueSplitted[1];
                            int multipler = 0;
                            // With any suffix other than 'd', the multiplier stays 0, so the
                            // default is the current time. The last character is still dropped
                            // before the number is parsed.
                            if(defaultSpan.charAt(defaultSpan.length()-1) == 'd'){
                                multipler = 86400000;
                            }

                            if(addDefaultValue){
                                // A non-numeric count throws NumberFormatException, which is
                                // caught below and gives null. The cast to long before multiplying
                                // keeps large day counts from overflowing int.
                                int intDefaultValue = Integer.valueOf(defaultSpan.substring(0, defaultSpan.length()-1));
                                Log.d("", "default value to add= " + intDefaultValue);
                                time = time + ((long) intDefaultValue * multipler);
                            }else if(subtractDefaultValue){
                                int intDefaultValue = Integer.valueOf(defaultSpan.substring(0, defaultSpan.length()-1));
                                Log.d("", "default value to subtract= " + intDefaultValue);
                                time = time - ((long) intDefaultValue * multipler);
                            }
                            datetime[0] = String.valueOf(time);
                            return datetime;
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e("getDefault", e);
        }
        return null;
    }


    /**
     * These values are stored on the subelement and used for labels, icons, sub-filter parent
     * values and the fallback branch of getQueryValue. Segment codes use fixed tables or resource
     * arrays. List and unknown codes query the database, narrowed by the parent key and value when
     * given.
     */
    private static String[] getDatabaseValue(Context context, String themeIdentifier, String databaseKey, String databaseType, String jsonRenderingCode, String preDatabaseKey, String preDatabaseValue, boolean isThemeSelected){
        String returnValue[];
        if(SEGMENT_RANK_5.equals(jsonRenderingCode)){
            // With accessibility enabled, the shown strings come from resource arrays.
            // getQueryValue still maps the chosen position through its own fixed numeric table.
            if(DeviceManager.isAccessibilityEnabled(context)){
                returnValue = context.getResources().getStringArray(R.array.accessibility_array_stars_5);
            }else{
                returnValue = new String[]{"*", "**", "***", "****", "*****"};
            }
        }else if(SEGMENT_RANK_4.equals(jsonRenderingCode)){
            if(DeviceManager.isAccessibilityEnabled(context)){
                returnValue = context.getResources().getStringArray(R.array.accessibility_array_stars_4);
            }else{
                returnValue = new String[]{"*", "**", "***", "****"};
            }
        }else if(SEGMENT_RANK_3.equals(jsonRenderingCode)){
            if(DeviceManager.isAccessibilityEnabled(context)){
                returnValue = context.getResources().getStringArray(R.array.accessibility_array_stars_3);
            }else{
                returnValue = new String[]{"*", "**", "***"};
            }
        }else if(SEGMENT_DURATION.equals(jsonRenderingCode)){
            if(DeviceManager.isAccessibilityEnabled(context)){
                returnValue = context.getResources().getStringArray(R.array.accessibility_array_length);
            }else{
                returnValue = new String[]{"1H", "2H", "4H", "7H", "7H+"};
            }
        }else if(SEGMENT_DIFFICULTY.equals(jsonRenderingCode)){
            returnValue = new String[] {context.getString(R.string.filter_type_segmented_difficulty_1), context.getString(R.string.filter_type_segmented_difficulty_2), context.getString(R.string.filter_type_segmented_difficulty_3), context.getString(R.string.filter_type_segmented_difficulty_4)};
        }else if(DATE_INTERVALL.equals(jsonRenderingCode)){
            returnValue = new String[] {context.getString(R.string.sd_widget_calendar_hint)};
        }else if(LIST.equals(jsonRenderingCode)){
            try {
                String[] cursor = DBManager.getInstance().getFilterLabel(themeIdentifier, databaseKey, databaseType, preDatabaseKey, preDatabaseValue);
                // The result is one longer than the query result: index 0 holds the ALL or NONE
                // sentinel and the rows follow. For example, rows ["coast", "mountain"] for a
                // selected theme give ["%*%", "coast", "mountain"].
                returnValue = new String[cursor.length + 1];
                if(isThemeSelected){
                    returnValue[0] = SubelementFVGConverter.ALL_ITEM_VALUE;
                }else{
                    returnValue[0] = SubelementFVGConverter.NONE_ITEM_VALUE;
                }
                for (int i = 0; i<cursor.length; i++){
                    returnValue[i+1] = cursor[i];
                }
            } catch (SQLException e) {
                Log.e(context, e);
                returnValue = new String[0];
            }
        }else if (SEGMENT_BOOLEAN.equals(jsonRenderingCode)) {
            returnValue = context.getResources().getStringArray(R.array.accessibility_array_boolean);
        }else if (SEGMENT_LENGHT_AUTO.equals(jsonRenderingCode)) {
            returnValue = new String[] {"100km", "150km", "+150km"};
        }else if (SEGMENT_LENGHT_BIKE.equals(jsonRenderingCode)) {
            returnValue = new String[] {"10km", "20km", "30km", "50km", "+50km"};
        }else if (SEGMENT_LENGHT_PEDESTRIAN.equals(jsonRenderingCode)) {
            returnValue = new String[] {"1km", "2,5km", "5km", "10km", "+10km"};
        }else{
            // Unknown codes need an integer theme identifier. A non-numeric one, such as the
            // database type passed for common filters, yields no values and skips the query.
            try{Integer.valueOf(themeIdentifier);}catch (Exception ex){return new String[0];}
            try {
                returnValue = DBManager.getInstance().getFilterLabel(themeIdentifier, databaseKey, databaseType, preDatabaseKey, preDatabaseValue);
            } catch (SQLException e) {
                Log.e(context, e);
                returnValue = new String[0];
            }
        }

        return returnValue;
    }

    /**
     * For lists, it copies the values, replaces the index-0 sentinel with the "all" or "remove"
     * resource string, and capitalizes the rest. For example, ["%*%", "coast", "mountain"] becomes
     * [all string, "Coast", "Mountain"]. Other codes are copied as they are. Null or empty input
     * gives an empty array.
     */
    private static String[] getlabel(Context context, String[] databaseValue,String jsonRenderingCode, boolean isThemeSelected){
        String returnValue[];
        if(databaseValue != null && databaseValue.length != 0) {
            if (LIST.equals(jsonRenderingCode)) {
                returnValue = new String[databaseValue.length];
                for (int i = 0; i < databaseValue.length; i++) {
                    returnValue[i] = databaseValue[i];
                }

                if(isThemeSelected){
                    returnValue[0] = context.getString(R.string.sd_widget_sublist_all_selectvalue);
                }else{
                    returnValue[0] = context.getString(R.string.sd_widget_sublist_remove_selectvalue);
                }

                for (int i = 1; i < returnValue.length; i++) {
                    returnValue[i] = capitalizeFirstLetter(returnValue[i]);
                }

            } else {
                boolean capitalizeFirstLetter = false;
                if (LIST.equals(jsonRenderingCode)) {
                    capitalizeFirstLetter = true;
                }
                returnValue = new String[databaseValue.length];
                for (int i = 0; i < databaseValue.length; i++) {
                    if (capitalizeFirstLetter) {
                        returnValue[i] = capitalizeFirstLetter(databaseValue[i]);
                    } else {
                        returnValue[i] = databaseValue[i];
                    }
                }
            }
        }else {
            returnValue = new String[0];
        }
        return  returnValue;
    }

    /**
     * Upper-cases only the first character, for example "bike" to "Bike". Empty strings are
     * returned unchanged.
     */
    public static String capitalizeFirstLetter(String original){
        return original.length() == 0 ? original : original.substring(0,1).toUpperCase() + original.substring(1);
    }

    /**
     * Converts one selected widget value into the string used in the query. An integer is taken as
     * a position: -1 is passed through, segment codes pick from their fixed table, and any other
     * code indexes the subelement's database values, so list position 0 gives the sentinel.
     * Examples: duration position 2 gives "240" minutes, and bike length position 4 gives "50001".
     * Positions outside the array throw ArrayIndexOutOfBoundsException.
     */
    public static String getQueryValue(SubelementFVG s, String singleValue){
        String[] value;
        boolean isIndex = true;
        int position = -1;
        // Millisecond timestamps are beyond int range, so Integer.valueOf throws for them and they
        // take the non-index path.
        try{
            position = Integer.valueOf(singleValue);
            if(position == -1){
                singleValue = "-1";
                return singleValue;
            }
        }catch (Exception e){
            isIndex = false;
        }
        if(isIndex){
            if(SEGMENT_RANK_5.equals(s.getJsonRenderingCode())){
                value = new String[]{"1", "2", "3", "4", "5"};
                singleValue = value[position];
            }else if(SEGMENT_RANK_4.equals(s.getJsonRenderingCode())){
                value = new String[]{"1", "2", "3", "4"};
                singleValue = value[position];
            }else if(SEGMENT_RANK_3.equals(s.getJsonRenderingCode())){
                value = new String[]{"1", "2", "3"};
                singleValue = value[position];
            }else if(SEGMENT_DURATION.equals(s.getJsonRenderingCode())){//in min
                value = new String[]{"60", "120", "240", "420", "421"};
                singleValue = value[position];
            }else if(SEGMENT_DIFFICULTY.equals(s.getJsonRenderingCode())){
                value = new String[] {"2", "3", "4", "5"};
                singleValue = value[position];
            }else if (SEGMENT_BOOLEAN.equals(s.getJsonRenderingCode())) {
                value = new String[] {"1"};
                singleValue = value[position];
            }else if (SEGMENT_LENGHT_AUTO.equals(s.getJsonRenderingCode())) {
                value = new String[] {"100000", "150000", "150001"};
                singleValue = value[position];
            }else if (SEGMENT_LENGHT_BIKE.equals(s.getJsonRenderingCode())) {
                value = new String[] {"10000", "20000", "30000", "50000", "50001"};
                singleValue = value[position];
            }else if (SEGMENT_LENGHT_PEDESTRIAN.equals(s.getJsonRenderingCode())) {
                value = new String[] {"1000", "2500", "5000", "10000", "10001"};
                singleValue = value[position];
            }else{
                singleValue = s.getDatabaseValue()[position];
            }
        }else{
            // The value is read as milliseconds, shifted by the stored number of flexibility days
            // and returned in seconds. Example: 1000000000000 with flexibility 2 on a "lesser"
            // sub-filter becomes 1000172800000, returned as "1000172800". On a top-level filter
            // the days are subtracted instead. Other non-integer values are returned unchanged.
            if(DATE_INTERVALL.equals(s.getJsonRenderingCode())){
                long value1 = Long.valueOf(singleValue);
                long dayflexibility = PrefManager.getInstance().getFlexibilityCounter();
                if(getDatabaseCondition(s.getJsonRenderingCode(), true).equals(s.getDatabaseCondition())){
                    // dayflexibility is a long, so the whole product is computed in long.
                    value1 = value1 + (dayflexibility * 1000 * 60 * 60 * 24);
                }else{
                    value1 = value1 - (dayflexibility * 1000 * 60 * 60 * 24);
                }
                singleValue = String.valueOf(value1/1000);
            }
        }
        return singleValue;
    }

    /**
     * Keeps entries of the selected theme, skipping dividers and entries with a null rendering
     * code. An entry is kept when its database type maps to content types that include type, and
     * the break adds each entry at most once. Null input gives null, not an empty list.
     */
    public static List<SubelementFVG> getSubelementFVGListMainTheme(List<SubelementFVG> subelement, int type){
        List<SubelementFVG> list = null;
        if(subelement != null){
            list = new ArrayList<>();
            for(SubelementFVG s:subelement){
                if(s.getRenderingcode() != null && !s.getRenderingcode().equals(SDWidgetFactory.WidgetType.DIVIDER.name()) && s.isThemeSelected()){
                    Integer tv[] = DBCostants.getBaseContentTypeFromJson(s.getDatabaseType());
                    if(tv != null){
                        for(int t:tv){
                            if(type == t){
                                list.add(s);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return list;
    }
    /**
     * Same selection for entries not marked as theme-selected, with one extra rule: entries whose
     * set value is null or empty are left out.
     */
    public static List<SubelementFVG> getSubelementFVGListCorelated(List<SubelementFVG> subelement, int type){
        List<SubelementFVG> list = null;
        if(subelement != null){
            list = new ArrayList<>();
            for(SubelementFVG s:subelement){
                if(s.getRenderingcode() != null && !s.getRenderingcode().equals(SDWidgetFactory.WidgetType.DIVIDER.name()) && !s.isThemeSelected()){
                    Integer tv[] = DBCostants.getBaseContentTypeFromJson(s.getDatabaseType());
                    if(tv != null){
                        for(int t:tv){
                            if(type == t) {
                                if(s.getSettedValue() != null && s.getSettedValue().length > 0){
                                    list.add(s);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Only the date interval depends on isSubFilter: "lesser" for sub-filters, "greaterEqual"
     * otherwise. Duration gets "between". Every other code, including lists and unknown codes,
     * gets "equal".
     */
    public static String getDatabaseCondition(String JsonRenderingCode, boolean isSubFilter){
        String databaseCondition;

        if(SEGMENT_RANK_3.equals(JsonRenderingCode) || SEGMENT_RANK_4.equals(JsonRenderingCode) || SEGMENT_RANK_5.equals(JsonRenderingCode)){
            databaseCondition = DBCostants.conditions.equal.name();
        }else if(SEGMENT_DURATION.equals(JsonRenderingCode)){
            databaseCondition = DBCostants.conditions.between.name();
        }else if(DATE_INTERVALL.equals(JsonRenderingCode)){
            if(isSubFilter){
                databaseCondition = DBCostants.conditions.lesser.name();
            }else{
                databaseCondition = DBCostants.conditions.greaterEqual.name();
            }
        }else if(SEGMENT_DIFFICULTY.equals(JsonRenderingCode)){
            databaseCondition = DBCostants.conditions.equal.name();
        }else{
            databaseCondition = DBCostants.conditions.equal.name();
        }

        return databaseCondition;
    }
}
