/*
 * A singleton analytics plugin whose isSupport is fixed at false, so isEnable stays false whatever
 * key is set. Its report methods are all empty and change nothing if they are called.
 */
package com.tormerel.jtlyanalytics.plugin.point;

import android.content.Context;

import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;
import com.tormerel.jtlyanalytics.plugin.point.entity.UserExtraData;

/**
 * AppsFlyer plugin. This build carries no AppsFlyer SDK, so the plugin reports itself unsupported
 * and its report methods do nothing.
 */
public class AppsFlyer extends AbsAnalytics {

    private static final AppsFlyer INSTANCE = new AppsFlyer();
    /**
     * The key is static, so setAFKEY works before or after getInstance; its only use here is in
     * isTurnOn.
     */
    private static String afKey;

    private AppsFlyer() {
    }

    public static AppsFlyer getInstance() {
        return INSTANCE;
    }

    public static void setAFKEY(String key) {
        afKey = key;
    }

    @Override
    public boolean isSupport() {
        return false;
    }

    @Override
    public boolean isTurnOn(Context ctx) {
        // A null or empty key leaves the plugin off; for example, setAFKEY("") makes isTurnOn
        // return false.
        return afKey != null && !afKey.isEmpty();
    }

    @Override
    public String getAnalyticsPluginName() {
        return "AppsFlyer";
    }

    @Override
    public void init(Context ctx) {
    }

    @Override
    public void doPointRole(Context ctx, UserExtraData data) {
    }

    @Override
    public void loginPoint(Context ctx, String actionId) {
    }

    @Override
    public void registPoint(Context ctx, String actionId) {
    }

    @Override
    public void payPoint(Context ctx, ActionData data) {
    }
}
