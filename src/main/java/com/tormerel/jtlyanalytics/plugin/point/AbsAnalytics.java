package com.tormerel.jtlyanalytics.plugin.point;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;
import com.tormerel.jtlyanalytics.plugin.point.entity.UserExtraData;

/**
 * Base of the analytics plugins that Point forwards to. A plugin is enabled when its SDK is on the
 * classpath (isSupport) and its switch is on (isTurnOn).
 */
public abstract class AbsAnalytics {

    public abstract boolean isSupport();

    /**
     * True when the plugin is switched on.
     */
    public abstract boolean isTurnOn(Context ctx);

    public abstract String getAnalyticsPluginName();

    public abstract void init(Context ctx);

    public abstract void doPointRole(Context ctx, UserExtraData data);

    public abstract void loginPoint(Context ctx, String actionId);

    public abstract void registPoint(Context ctx, String actionId);

    public abstract void payPoint(Context ctx, ActionData data);

    public boolean isEnable(Context ctx) {
        return isSupport() && isTurnOn(ctx);
    }

    /**
     * Reads a boolean switch from the application's manifest meta-data; false when it is absent.
     */
    protected boolean getConfigParams(Context ctx, String key) {
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            return metaData != null && metaData.getBoolean(key, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
