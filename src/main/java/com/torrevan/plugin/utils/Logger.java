package com.torrevan.plugin.utils;

import android.util.Log;

/**
 * Log lines of the ad-attribution reporters.
 */
public class Logger {

    private static final String TAG = "plugin_eventlog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
