/*
 * Thin static wrappers over android.util.Log. Each one passes the message through String.valueOf,
 * so a null message logs as the text null instead of failing.
 */
package com.torrevan.baselib.log;

import android.util.Log;

/**
 * The SDK's logger over android.util.Log. Calls without a tag log under "EDF".
 */
public class LogUtils {

    private static final String TAG = "EDF";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(Object msg) {
        // A Throwable passed as the message is logged with its stack trace, with its toString as
        // the text.
        if (msg instanceof Throwable) {
            Log.e(TAG, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable tr, String tag, String msg) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
