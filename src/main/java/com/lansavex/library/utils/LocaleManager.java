/*
 * Keeps the app's chosen locale in one lazily created singleton, stores it in a private preference
 * file, and applies it to both the JVM default and the resources configuration. changeAppLocale is
 * the entry point: it optionally saves the locale, applies it, then broadcasts an action. The
 * receiver from getSharedBR forwards that action to any context implementing LocalizableContext.
 * Stored strings are visible only after load, and getAppLocale() returns null until load or
 * setPreferenceLocale runs.
 */
package com.lansavex.library.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import java.text.DateFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;

public class LocaleManager {
    
    private static final String LOG_TAG = LocaleManager.class.getSimpleName();

    /* Shared Preferences CONSTANTS */
    public static final String LOCALE_PREF_FILE = "localePreference";
    public static final String KEY_PREF_STD_LOCALE = "kp_stdl";
    public static final String KEY_PREF_CURRENT_LOCALE = "kp_cl";

    /* Broadcast Intent parameters */
    public static final String KEY_ACTION_LOCALE_CHANGES = "ka_lc";

    private static LocaleManager instance;

    private String stdLocale = null;
    private String currentLocale = null;
    
    /**
     * Static, so it survives freeResources and the same receiver object is handed to every caller.
     */
    private static BroadcastReceiver broadcastReceiver;

    public static LocaleManager getInstance() {
        if (instance == null) {
            instance = new LocaleManager();
        }
        return instance;
    }

    /**
     * Only drops the singleton; the next getInstance builds one whose locale fields stay null
     * until load.
     */
    public static void freeResources() {
        if (instance != null) {
            instance = null;
        }
    }

    public LocaleManager load(Context localContext) {
        SharedPreferences pref = localContext.getSharedPreferences(LocaleManager.LOCALE_PREF_FILE, 0);
        stdLocale = pref.getString(KEY_PREF_STD_LOCALE, null);
        currentLocale = pref.getString(KEY_PREF_CURRENT_LOCALE, null);
        return this;
    }

    public BroadcastReceiver getSharedBR() {
    	if(broadcastReceiver == null) {
    		// The intent action is passed on as the key, so listeners see
    		// KEY_ACTION_LOCALE_CHANGES for broadcasts from changeAppLocale; contexts not
    		// implementing LocalizableContext are ignored.
    		broadcastReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					String key = intent.getAction();
					if(context instanceof LocalizableContext) {
						{
							((LocalizableContext) context).onRefreshGUI(key);
						}
					}
					
				}
			};
    	}
    	return broadcastReceiver;
    }
    
    public void changeAppLocale(Context context, Locale locale, boolean savePref) {
        // save locale to preference
        if(savePref) {
            setPreferenceLocale(context, locale);
        }
        // Applying before broadcasting means listeners refreshing their GUI already read the new
        // configuration.
        setAppLocale(context, locale);
        Intent intent = new Intent(KEY_ACTION_LOCALE_CHANGES);
        context.sendBroadcast(intent);
    }

    public Locale getAppLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
    
    public String getAppLocale() {
        return currentLocale;
    }

    public Locale getStdLocale(Context context){
    	Locale locale;
    	
    	// Without a stored standard locale, en/EN is used and cached in the field only; nothing
    	// here writes it to preferences.
    	if (stdLocale == null) {
            locale = new Locale("en", "EN");
            stdLocale = LocaleManager.localeToString(locale);
        }
        else
        {
            locale = stringToLocale(stdLocale);
        }
    	
    	return locale;
    }
    
    public void setPreferenceLocale(Context context, Locale locale) {
        String curLocale = LocaleManager.localeToString(locale);
        Log.i(LOG_TAG, "Update locale in preference to " + curLocale);
        currentLocale = curLocale;
        SharedPreferences.Editor editor = context.getSharedPreferences(LocaleManager.LOCALE_PREF_FILE, 0).edit();
        editor.putString(LocaleManager.KEY_PREF_CURRENT_LOCALE, curLocale);
        // commit writes synchronously, so the value is on disk when the method returns.
        editor.commit();
    }

    private void setAppLocale(Context c, Locale l) {
        // Changing the JVM default also changes the names getMonthForInt returns, since its
        // DateFormatSymbols uses the default locale.
        Locale.setDefault(l);
        Configuration config = new Configuration();

        config.locale = l;
        c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
    }

    public Locale stringToLocale(String localeString) {
        // 1. Method that transforms a string into a locale action

        String language = "";
        String country = "";

        if (localeString != null) {
            // StringTokenizer skips empty tokens, so "en_" gives language "en" and country "", and
            // null or "" yields a locale with both parts empty.
            StringTokenizer tempStringTokenizer = new StringTokenizer(localeString, "_");

            // try to get language

            if (tempStringTokenizer.hasMoreTokens()) {
                language = (String) tempStringTokenizer.nextElement();
            }

            // try to get country

            if (tempStringTokenizer.hasMoreTokens()) {
                country = (String) tempStringTokenizer.nextElement();
            }
        }

        // return

        return new Locale(language, country);
    }

    public static String localeToString(Locale locale) {
        // 1. Method that transforms a locale into a string action
        // Example: en_US for locale en_US

        String returnValue = null;

        if (locale != null) {
            // A locale without a country gives a trailing underscore, e.g. "en_".
            returnValue = locale.getLanguage() + "_" + locale.getCountry();
        }
        return returnValue;
    }

    public static String getMonthForInt(int monthNumber, int num) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        // Zero-based: 0 is January and 11 December; anything else keeps the fallback text.
        if ((monthNumber >= 0) && (monthNumber <= 11)) {
            month = months[monthNumber];
        }
        int limit = 3;
        if (num != 0) {
            limit = Math.min(num, month.length());
        }

        // With num 0 the whole name is upper-cased, otherwise the first min(num, length)
        // characters: monthNumber 1, num 3 gives "FEB" under an English default locale, and
        // monthNumber 12 gives "WRO".
        return (num != 0) ? month.substring(0, limit).toUpperCase() : month.toUpperCase();
    }

}
