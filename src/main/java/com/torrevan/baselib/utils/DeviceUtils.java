/*
 * Gathers device identifiers and app settings into static fields and a map for request payloads.
 * init stores the package name, project id, channel sort id and the Point device id and reads the
 * gray-version flag; getDeviceMsg builds the device map and settles a stored UUID; getCommonBean
 * packs the stored fields into a CommonBean. getCommonBean reads mDeviceId, which only
 * getDeviceMsg sets, and fields set by init, so both should run before it.
 */
package com.torrevan.baselib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torrevan.baselib.https.bean.ClientBean;
import com.torrevan.baselib.https.bean.CommonBean;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;
import com.torrevan.plugin.point.utils.GUtils;
import com.tormerel.jtlyanalytics.Point;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取设备信息 imsi，imei，userAgent 等
 * imei：手机唯一标识
 */
public class DeviceUtils {

    private static final String DEVICE_ID = "deviceId";
    private static final String XML_FILE_NAME = "edfdeviceids";


    private static String pakName;

    private static String mProjectId;
    private static String mChannelSortId;
    private static String mSbxx;
    /**
     * Null until getDeviceMsg runs; getCommonBean passes it on as it stands.
     */
    private static String mDeviceId;


    /**
     * 初始化应用的基础数据
     */
    public static void init(Context context) {
        pakName = context.getPackageName();

        mProjectId = GUtils.getProjectId(context);
        mChannelSortId = AssetsUtils.getChannelSortId(context);
        mSbxx = Point.getDeviceId(context);
        // The debug panel keeps its gray switch here; it holds from the next start on.
        ConstantUtils.isGrayVersion = SharedPreferencesUtils.getBooleanValueFormXML(context, XML_FILE_NAME, "grayversion");
    }

    /**
     * 获取设备信息的各项字段
     */
    public static Map<String, String> getDeviceMsg(Context context, Map<String,String> idMap) {
        // Fetched again here when init was not called or Point gave no id then.
        if (TextUtils.isEmpty(mSbxx)) mSbxx = Point.getDeviceId(context);

        mDeviceId = SharedPreferencesUtils.getStringValueFormXML(context, XML_FILE_NAME, DEVICE_ID);

        Map<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("imsi", AndroidSystemUtils.getCurrentImsi(context));
        deviceInfo.put("imei", AndroidSystemUtils.getCurrentImei(context));

        // A new UUID is made when none is stored under deviceId in edfdeviceids, and stored there,
        // so the device keeps one id across calls and starts.
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = AndroidSystemUtils.getUUID();
            SharedPreferencesUtils.saveValueToXML(context, XML_FILE_NAME, DEVICE_ID, mDeviceId);
        }
        ConstantUtils.DEVICE_ID = mDeviceId;
        deviceInfo.put("uuid", mDeviceId);

        deviceInfo.put("androidId", AndroidSystemUtils.getAndroidId(context));
        // idMap must not be null; a missing oaId or aaId key puts a null value into the map.
        deviceInfo.put("oaid", idMap.get("oaId"));
        deviceInfo.put("aaid", idMap.get("aaId"));
        deviceInfo.put("idfa", "");
        deviceInfo.put("idfv", "");
        deviceInfo.put("userAgent", getUserAgent(context));

        return deviceInfo;
    }

    private static String getUserAgent(Context context) {
        String userAgent = GUtils.getWebViewUA(context);
        if (TextUtils.isEmpty(userAgent)) {
            // Used only when GUtils returns no user agent, taking the default string of a newly
            // created WebView.
            userAgent =  new WebView(context).getSettings().getUserAgentString();
        }
        return userAgent;
    }

    /**
     * 获取基本信息的参数
     */
    public static CommonBean getCommonBean() {
        // The system version is prefixed with "android"; the client fields after it are fixed
        // literals.
        String systemVersion = "android" + AndroidSystemUtils.getSystemVersion();
        ClientBean clientBean = new ClientBean("1.4.8", "2022-04-08_10-45", systemVersion, "INLAND",
                "zh_CN", "GP", "STANDARD", "MAINLAND");
        return new CommonBean(mDeviceId, pakName, "ANDROID", mProjectId, clientBean, ConstantUtils.isGrayVersion, mChannelSortId, mSbxx);
    }

}
