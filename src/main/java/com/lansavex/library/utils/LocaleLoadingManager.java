/*
 * Keeps a process-wide table of the app's supported locales, built from the supported_languages
 * string array, and answers lookups by display label, ISO code or Locale. getInstance creates the
 * single instance and fills the table on first use. The instance methods read that static table,
 * so getInstance or loadSupportedLocale must have run before they are called.
 */
package com.lansavex.library.utils;

import android.content.Context;

import com.telterel.app.utils.Log;

import it.fvg.turismo.fvglive.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class LocaleLoadingManager
{
    private static final String LOG_TAG = "LocaleUtils";

    private static LocaleLoadingManager instance = null;

    /**
     * Keyed by localeIsoCodeToKey of each configured code. freeResources only drops the instance,
     * so this table stays in place until the next getInstance reloads it.
     */
    private static HashMap<String, FVGLocale> localeSupported;


    public static LocaleLoadingManager getInstance(Context context)
    {
        if(LocaleLoadingManager.instance == null)
        {
            LocaleLoadingManager.instance = new LocaleLoadingManager();
            loadSupportedLocale(context);
        }

        return LocaleLoadingManager.instance;
    }

    public static void freeResources()
    {
        if(LocaleLoadingManager.instance != null)
        {
            LocaleLoadingManager.instance = null;
        }
    }

    /**
     * Each entry must have the form language_COUNTRY, because both halves of the split on '_' are
     * used. Labels are display names in the app's current locale, so calling this again after that
     * locale changes rebuilds them. Only the code en_EN is marked MASTER; every other code is
     * COUNTRY.
     */
    public static void loadSupportedLocale(Context context)
    {
        LocaleLoadingManager.localeSupported = new HashMap<String, FVGLocale>();

        String[] isoCodeSupported = context.getResources().getStringArray(R.array.supported_languages);

        for(String isoCode : isoCodeSupported)
        {
            Locale locale = new Locale(isoCode.split("_")[0], isoCode.split("_")[1]);
            String label = locale.getDisplayName(LocaleManager.getInstance().getAppLocale(context));
            String entryKey = localeIsoCodeToKey(isoCode);

            if(locale.getLanguage().equals("en") && locale.getCountry().equals("EN"))
            {
                LocaleLoadingManager.localeSupported.put(entryKey, new FVGLocale(locale, FVGLocale.Type.MASTER, label));
                Log.d(LOG_TAG, "Locale supported (MASTER): " + label);
            }
            else
            {
                LocaleLoadingManager.localeSupported.put(entryKey, new FVGLocale(locale, FVGLocale.Type.COUNTRY, label));
                Log.d(LOG_TAG, "Locale supported (COUNTRY): " + label);
            }
        }
    }

    /**
     * Upper-cases the whole code, so it_IT and it_it both give KEY_IT_IT.
     */
    public static String localeIsoCodeToKey(String isoCode)
    {
        return "KEY_" + isoCode.toUpperCase();
    }

    /**
     * Return a array of the supported language by name ordered by A to Z. This list contains also MASTER language (ENGLISH)
     *
     * @return array of all supported language by their name
     */
    public String[] getAllSupportedLanguageLabels()
    {
        // Each label's first character is upper-cased before sorting, because Arrays.sort uses
        // case-sensitive String order.
        String[] listLabels = new String[LocaleLoadingManager.localeSupported.size()];
        Iterator it = LocaleLoadingManager.localeSupported.entrySet().iterator();
        int position = 0;
        while (it.hasNext())
        {
            Map.Entry<String, FVGLocale> pairs = (Map.Entry<String, FVGLocale>)it.next();
            FVGLocale dl = pairs.getValue();

            String capitalLabel = dl.getLabel().substring(0,1).toUpperCase() + dl.getLabel().substring(1);
            listLabels[position] = capitalLabel;
            position++;
        }
        Arrays.sort(listLabels);
        return listLabels;
    }

    /**
     * Compares against the stored labels ignoring case, so the capitalized strings from
     * getAllSupportedLanguageLabels still match. Returns null when no label matches. With several
     * matches the entry iterated last wins, and HashMap iteration order is not defined.
     */
    public Locale getLocaleByLanguageLabel(String paramLanguageLabel)
    {
        Locale returnValue = null;
        Iterator it = LocaleLoadingManager.localeSupported.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, FVGLocale> pairs = (Map.Entry<String, FVGLocale>)it.next();
            FVGLocale dl = pairs.getValue();
            if(dl.getLabel().equalsIgnoreCase(paramLanguageLabel))
            {
                returnValue = dl.locale;
            }
        }
        return returnValue;
    }


    /**
     * The key is built by localeIsoCodeToKey, as in loadSupportedLocale, so the argument must be
     * one of the configured codes in any letter case.
     */
    public Locale getLocaleByIsoCode(String language)
    {
        Log.d(LOG_TAG, "Language: " + language);
        Log.d(LOG_TAG, "Key: " + localeIsoCodeToKey(language));

        FVGLocale dl = LocaleLoadingManager.localeSupported.get(localeIsoCodeToKey(language));

        return dl.getLocale();
    }

    /**
     * Linear scan that compares LocaleManager.localeToString of each supported locale with that of
     * the argument, ignoring case.
     */
    public boolean isLocaleSupported(Locale locale)
    {
        Iterator it = LocaleLoadingManager.localeSupported.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, FVGLocale> pairs = (Map.Entry) it.next();
            FVGLocale dl = pairs.getValue();
            String delonghiLocaleISO = LocaleManager.localeToString(dl.getLocale());
            String paramLocaleISO = LocaleManager.localeToString(locale);
            if(delonghiLocaleISO.equalsIgnoreCase(paramLocaleISO))
            {
                return true;
            }
        }
        return false;
    }
}
