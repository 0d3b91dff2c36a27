package com.lansavex.library.utils;

import android.os.Environment;

/**
 * Checks on the shared external storage.
 */
public class ExternalStorageUtils {

    /**
     * True when the external storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
