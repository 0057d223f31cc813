package com.tormerel.jtlyanalytics.utils;

import android.util.Log;

import com.tormerel.jtlyanalytics.plugin.Config;

/**
 * Log lines of the tracker and the play-time countdown, under Config.LOGTAG.
 */
public class Logger {

    public static void d(Object msg) {
        Log.d(Config.LOGTAG, String.valueOf(msg));
    }

    public static void print_red(String msg) {
        Log.e(Config.LOGTAG, msg);
    }

    public static void print_red(String tag, String msg) {
        Log.e(tag, msg);
    }
}
