package com.dradalor.airbi.util;

import android.util.Log;

/**
 * Log output of the engine. The kind tells general events from debug detail.
 */
public class Logger {

    public static final int GENERAL_LOG = 0;
    public static final int DEBUG_LOG = 1;

    public static void d(String tag, String msg, int kind) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg, int kind) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg, int kind) {
        Log.e(tag, msg);
    }
}
