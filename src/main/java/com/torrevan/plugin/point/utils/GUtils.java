package com.torrevan.plugin.point.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.WebSettings;

import com.torrevan.plugin.eventlog.StatisticsTools;

/**
 * Device and app values for the gateway's common block and the tracker's header.
 */
public class GUtils {

    /**
     * The project (channel) id the package carries, read by the ByteDance reporter once
     * StatisticsTools.init has run; "" before that or when the package carries none.
     */
    public static String getProjectId(Context context) {
        return StatisticsTools.getProjectId();
    }

    /**
     * The system WebView's default user agent; "" when it can't be had.
     */
    public static String getWebViewUA(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "WIFI", "MOBILE" or another connection type name; "" when offline.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    public static String getPhoneMod(Context context) {
        return Build.MODEL;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
