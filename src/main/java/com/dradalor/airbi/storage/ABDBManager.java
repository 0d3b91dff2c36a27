package com.dradalor.airbi.storage;

import android.content.Context;

import com.dradalor.airbi.descriptors.SSIDDescriptor;

/**
 * Knows the provider's networks by SSID.
 */
public class ABDBManager {

    private static ABDBManager instance = null;

    public static synchronized ABDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new ABDBManager();
        }
        return instance;
    }

    /**
     * Accepts the SSID as a scan gives it and as WifiInfo gives it (in double quotes).
     */
    public boolean isDradalorWiFiNetwork(String ssid) {
        return ssid != null && ssid.replace("\"", "").equals(SSIDDescriptor.DRADALOR_SSID);
    }
}
