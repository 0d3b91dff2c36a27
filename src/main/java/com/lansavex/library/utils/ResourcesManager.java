/*
 * Turns resource names and file URLs into drawables, resource ids or integers. The URL helpers
 * build a lowercase, underscore-separated name prefixed with "sh_", which getResIdFromName can
 * look up by reflection as a static int field.
 */
package com.lansavex.library.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.telterel.app.utils.Log;

import java.lang.reflect.Field;

public class ResourcesManager {

    /**
     * Ten, the digit count of Integer.MAX_VALUE.
     */
    private static final int MAXINTEGERSTRING_LENGHT = String.valueOf(Integer.MAX_VALUE).length();

    public static Drawable getDrawableByName(String name, Context context) {
        int drawableResource = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable of that name exists in the app package.
        if (drawableResource == 0) {
            throw new RuntimeException("Can't find drawable with name: " + name);
        }
        return context.getResources().getDrawable(drawableResource);
    }

    public static int getDrawableIdByName(String name, Context context) {
        int drawableResource = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (drawableResource == 0) {
            throw new RuntimeException("Can't find drawable with name: " + name);
        }
        return drawableResource;
    }

    public static String getFileNameFromUrl(String url) {

        String fileNameWithExt = null;

        if (url != null) {
            String[] urlPiece = url.split("/");
            if (urlPiece.length > 1) {
                // Example: "a/b/My-Map.v2.PNG" gives "sh_my-map.v2.png", extension ".png", stem
                // "sh_my-map.v2", then "sh_my_map_v2.png" once dashes, dots, whitespace, plus
                // signs and bars become underscores. A url without a slash, or whose last piece
                // has no dot, gives null.
                String fileName = "sh_" + urlPiece[urlPiece.length - 1].toLowerCase();
                // estraggo l'estensione del file
                String[] extensions = fileName.split("\\.");
                String exs = null;
                if (extensions.length > 1) {
                    exs = "." + extensions[extensions.length - 1];
                }
                if (exs != null) {
                    fileName = fileName.replace(exs, "");
                    String pattern = "[\\-|\\s+|\\.]";
                    fileNameWithExt = fileName.replaceAll(pattern, "_").concat(exs);
                    Log.d("ResourcesManager", "fileName= " + fileNameWithExt);
                }
            }
        }
        return fileNameWithExt;
    }

    public static String getResIdNameFromUrl(String url) {
        String fileName = getFileNameFromUrl(url);
        if (fileName != null) {
            // Dots in the stem were already replaced, so this keeps everything before the
            // extension.
            fileName = fileName.split("\\.")[0];
        }
        return fileName;
    }

    // fileName must contains res id without extension
    public static int getResIdFromName(String resourceName, Class<?> c) {
        int i = -1;
        try {
            Field idField = c.getDeclaredField(resourceName);
            // For a static field the object passed to getInt is ignored; any lookup or access
            // failure returns -1.
            i = idField.getInt(idField);
        } catch (Exception e) {
            Log.d("ResourcesManager", "No resource ID found for: " + resourceName + " / " + c);
        }
        return i;
    }

    public static Integer getIntegerFromUrl(String url) {
        Integer value = null;
        // Longer strings return null without parsing, and text that fails to parse also returns
        // null.
        if (url != null && url.length() <= MAXINTEGERSTRING_LENGHT) {
            try {
                value = Integer.parseInt(url);
            } catch (Exception ignored) {

            }
        }
        return value;
    }
}
