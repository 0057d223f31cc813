/*
 * Builds the request header from four sources: the fixed Config constants, the SDKInfoCache
 * singleton, the host's PointDataProxy and a device id stored in shared preferences. A nested
 * AndroidDeviceId object is added under its own short name.
 */
package com.tormerel.jtlyanalytics.plugin.point.entity;

import android.content.Context;

import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.Config;
import com.tormerel.jtlyanalytics.plugin.point.PointDataProxy;
import com.tormerel.jtlyanalytics.plugin.point.SDKInfoCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header of every tracker request: platform, SDK, app, device and account. Values are read
 * when buildJson runs, so each request carries the current ones. Needs the PointDataProxy that
 * Point.init sets.
 */
public class DasicData implements JsonParseInterface {

    public final static String _DasicData_Jason_Name = "basicData";

    private final Context context;

    public DasicData(Context context) {
        // Keeps the application context, so holding this object does not keep an Activity alive,
        // and package name and preferences are the app's.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null only on JSONException.
     */
    @Override
    public JSONObject buildJson() {
        try {
            SDKInfoCache cache = SDKInfoCache.getInstance();
            // The proxy is fetched on every build; when Point.init has not set it, it is null and
            // the getWebViewUA call throws a NullPointerException, which the JSONException catch
            // does not handle.
            PointDataProxy proxy = cache.getPointDataProxy();
            JSONObject json = new JSONObject();
            json.put("platform", Config.PLATFORM);
            json.put("os", Config.OS);
            json.put("sdkPackageType", Config.SDKPACKAGETYPE);
            json.put("sdkServerType", Config.SDKSERVERTYPE);
            json.put("sdkUiType", Config.SDKUITYPE);
            // sdkVersion and SDK_BUILD_VERSION stay null until set, and JSONObject.put with a null
            // value leaves the key out.
            json.put("sdkVersion", cache.sdkVersion);
            json.put("sdkBuildVersion", cache.SDK_BUILD_VERSION);
            json.put("packageName", context.getPackageName());
            // Point.DEVICEID names both the preference file and the key; an id never stored is
            // sent as "".
            json.put("sbxx", context.getSharedPreferences(Point.DEVICEID, Context.MODE_PRIVATE).getString(Point.DEVICEID, ""));
            json.put("userAgent", proxy.getWebViewUA(context));
            json.put("networkType", proxy.getNetworkTypeName(context));
            json.put("phoneModel", proxy.getPhoneMod(context));
            // getUserId returns an int, so userId is always written.
            json.put("userId", proxy.getUserId(context));
            json.put("userAccount", proxy.getUserAccount(context));
            AndroidDeviceId deviceId = new AndroidDeviceId(context);
            // If AndroidDeviceId.buildJson returns null, put drops the key instead of writing a
            // null.
            json.put(deviceId.getShortName(), deviceId.buildJson());
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void parseJson(JSONObject json) {
    }

    @Override
    public String getDataType() {
        return "0";
    }

    @Override
    public String getShortName() {
        return _DasicData_Jason_Name;
    }
}
