package com.dradalor.airbi.storage;

import android.content.Context;

/**
 * Keeps the logout URL given by the last login, so that a later logout can reach it.
 */
public class WiFiNetworkPreferencesManager {

    private static final String PREFS_NAME = "ab_wifi_network_prefs";
    private static final String LAST_LOGOUT_URL = "last_logout_url";

    public static void storeLastLogoutUrl(Context context, String url) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(LAST_LOGOUT_URL, url).commit();
    }

    public static String getLastLogoutUrl(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(LAST_LOGOUT_URL, null);
    }
}
