/*
 * A singleton plugin whose isSupport is fixed at false, so isEnable stays false even when the
 * manifest switch is on. Every report method is empty.
 */
package com.tormerel.jtlyanalytics.plugin.point;

import android.content.Context;

import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;
import com.tormerel.jtlyanalytics.plugin.point.entity.UserExtraData;

/**
 * Huawei HMS analytics plugin. This build carries no HMS SDK, so the plugin reports itself
 * unsupported and its report methods do nothing.
 */
public class HMSCoreAnalysis extends AbsAnalytics {

    /**
     * The instance is created when the class loads, and the private constructor means getInstance
     * always returns this same one.
     */
    private static final HMSCoreAnalysis INSTANCE = new HMSCoreAnalysis();

    private HMSCoreAnalysis() {
    }

    public static HMSCoreAnalysis getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isSupport() {
        return false;
    }

    @Override
    public boolean isTurnOn(Context ctx) {
        // Reads the boolean meta-data HMS_ENABLE_CONFIG; an entry that is missing or not a boolean
        // gives false.
        return getConfigParams(ctx, "HMS_ENABLE_CONFIG");
    }

    @Override
    public String getAnalyticsPluginName() {
        return "HMSCoreAnalysis";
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
