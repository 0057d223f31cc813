/*
 * Opens the named private preferences file on each call and reads or writes one key. The file name
 * is passed every time, so a reader must use the same name as the writer to see its value.
 */
package com.torrevan.baselib.utils;

import android.content.Context;

/** Reads and writes single values in a named SharedPreferences file. */
public class SharedPreferencesUtils {

    public static String getStringValueFormXML(Context context, String file, String key) {
        // A missing key reads as an empty string, so an absent value and a stored empty one look
        // the same.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean getBooleanValueFormXML(Context context, String file, String key) {
        // A missing key reads as false.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveValueToXML(Context context, String file, String key, String value) {
        // apply writes to disk in the background, while reads through the same preferences see the
        // new value at once.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void saveValueToXML(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
