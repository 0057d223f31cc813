package com.torrevan.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

/** Permission check, and resources that keep the SDK's screens at the font scale they were drawn for. */
public class DevUtil {

    public static boolean checkPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** {@code superRes} with the system font scale set back to 1. */
    public static Resources getResources(Context context, Resources superRes) {
        if (superRes.getConfiguration().fontScale == 1f) {
            return superRes;
        }
        Configuration config = new Configuration(superRes.getConfiguration());
        config.fontScale = 1f;
        return context.createConfigurationContext(config).getResources();
    }

    /** A context over {@code base} whose font scale is 1. */
    public static Context attachBaseContext(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        if (config.fontScale == 1f) {
            return base;
        }
        config.fontScale = 1f;
        return base.createConfigurationContext(config);
    }
}
