package com.tormerel.jtlyanalytics.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Whether the app runs as a debug build. context is set by CmgeAnalytics.init.
 */
public class DebugHelper {

    public static Context context;
    private static final DebugHelper INSTANCE = new DebugHelper();

    private DebugHelper() {
    }

    public static DebugHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True when the app is debuggable; false before context is set.
     */
    public boolean isDebugOn() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
