/*
 * Routes analytics events to the CmgeAnalytics singleton and fans some of them out to a shared
 * list of third-party trackers (AppsFlyer, HMSCoreAnalysis, GoogleAnalytics). One of the init
 * overloads must run first: it sets up CmgeAnalytics and fills analyticsList, which the reporting
 * methods then loop over. Each init call appends the three trackers again, so a second init makes
 * later events reach each tracker twice. Timed events are split in two: the start record waits in
 * timeEventMap by name until the matching end call computes the duration and reports it.
 */
package com.tormerel.jtlyanalytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tormerel.jtlyanalytics.plugin.Config;
import com.tormerel.jtlyanalytics.plugin.point.AbsAnalytics;
import com.tormerel.jtlyanalytics.plugin.point.AppsFlyer;
import com.tormerel.jtlyanalytics.plugin.point.CmgeAnalytics;
import com.tormerel.jtlyanalytics.plugin.point.GoogleAnalytics;
import com.tormerel.jtlyanalytics.plugin.point.HMSCoreAnalysis;
import com.tormerel.jtlyanalytics.plugin.point.PointDataProxy;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;
import com.tormerel.jtlyanalytics.plugin.point.entity.CrashLogInfoData;
import com.tormerel.jtlyanalytics.plugin.point.entity.ThirdPartyEventData;
import com.tormerel.jtlyanalytics.plugin.point.entity.TimeStatisticData;
import com.tormerel.jtlyanalytics.plugin.point.entity.UserExtraData;
import com.tormerel.jtlyanalytics.plugin.point.utils.PointReq;
import com.tormerel.jtlyanalytics.utils.AssetsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日志上报管理类.
 */
public class Point {

    public static final String DEVICEID = "DEVICEID_CN";
    /**
     * Start records keyed by statistic name; a second start with the same name replaces the first,
     * and doTimeStatiscEnd reads an entry without removing it, so ending twice measures both ends
     * from the same start.
     */
    public static Map<String, TimeStatisticData> timeEventMap = new HashMap<>();

    public static final String TYPE_FOR_SDK = "type_sdk";
    public static final String AFKEY = "af_key";

    public static final String TYPE_U8 = "U8";

    public static final String TYPE_LIANYUN = "JS";

    public static final String TYPE_OVERSEA = "OS";

    public static final String TYPE_CMGE = "GP";

    public static final String TYPE_DEBUG = "DEBUG";

    public static final String TYPE_TOUFAN_MEETTIIME = "MT";

    public static final String TYPE_TOUFAN_XINRONG = "XR";


    /**
     * Holds every registered tracker, enabled or not: initCommon only gates init on isEnable, and
     * doPoint and doPointRole call all entries.
     */
    public static List<AbsAnalytics> analyticsList = new ArrayList<>();

    /**
     * sdkVersion为int类型
     *
     * @param context        上下文对象
     * @param sdkVersion     SDK版本
     * @param sdkBuildNumber SDK构建号
     * @param proxy          回调
     */
    public static void init(Context context, int sdkVersion, String sdkBuildNumber, PointDataProxy proxy) {
        // Same as the String overload except that the int version is converted with
        // String.valueOf, e.g. 302 becomes "302".
        CmgeAnalytics.getInstance().init(context, String.valueOf(sdkVersion), sdkBuildNumber, proxy);
        initCommon(context);
    }


    /**
     * @param context        上下文对象
     * @param sdkVersion     sdkVersion为String类型
     * @param sdkBuildNumber SDK构建号
     * @param proxy          回调
     */
    public static void init(Context context, String sdkVersion, String sdkBuildNumber, PointDataProxy proxy) {
        CmgeAnalytics.getInstance().init(context, sdkVersion, sdkBuildNumber, proxy);
        initCommon(context);
    }


    // 注册第三方统计并初始化已启用的
    private static void initCommon(Context context) {
        // The order added here is the order in which each event loop below calls the trackers.
        analyticsList.add(AppsFlyer.getInstance());
        analyticsList.add(HMSCoreAnalysis.getInstance());
        analyticsList.add(GoogleAnalytics.getInstance());
        Log.i("egmc", "init start ============");
        for (AbsAnalytics analytics : analyticsList) {
            // Disabled trackers stay in the list uninitialized and still receive loginPoint,
            // registPoint, payPoint and doPointRole calls.
            if (analytics.isEnable(context)) {
                analytics.init(context);
            }
        }
        Log.i("egmc", "init done ============");
    }

    /***
     * 透传给SDK的参数第一次设置
     * @param paramsMap
     */
    public static void setParams(Map<String, String> paramsMap) {
        // 以这个参数实例化af
        AppsFlyer.setAFKEY(paramsMap.get(AFKEY));
        // 服务器类型
        Config.setSdkServerType(paramsMap.get(TYPE_FOR_SDK));
    }

    /**
     * 行为事件上报
     *
     * @param context
     * @param actionData
     */
    public static void doPoint(Context context, ActionData actionData) {
        // CmgeAnalytics is called before the null check, so it receives a null actionData as well;
        // only the third-party fan-out is skipped.
        CmgeAnalytics.getInstance().doPoint(context, actionData);

        // 第三方SDK上报
        if (actionData == null) return;
        JSONObject actionJson = actionData.buildJson();
        // optString gives "" for a missing key, so the comparisons below cannot throw, and an
        // empty action matches no branch.
        String actionType = actionJson.optString("action");
        String userId = actionJson.optString("userId");
        // Matching ignores case, so "ev-login" also counts as a login.
        if (actionType.equalsIgnoreCase("EV-Login")) {
            for (AbsAnalytics analytics: analyticsList) {
                analytics.loginPoint(context,userId);
            }
        }

        if (actionType.equalsIgnoreCase("EV-Register")) {

            for (AbsAnalytics analytics: analyticsList) {
                // Registration passes the fixed string "1" to every tracker, not the user id read
                // above.
                analytics.registPoint(context, "1");
            }
        }

        if (actionType.equalsIgnoreCase("EV-Zf")) {
            for (AbsAnalytics analytics: analyticsList) {
                // Payment hands the whole ActionData to each tracker, which pulls its own fields
                // from it.
                analytics.payPoint(context, actionData);
            }
        }

    }

    /**
     * 标准点击上报
     *
     * @param context
     * @param clickData
     */
    public static void doCLICK(Context context, ClickData clickData) {
        // Clicks go only to CmgeAnalytics; third-party trackers are not told.
        CmgeAnalytics.getInstance().doCLICK(context, clickData);
    }

    /***
     * 角色上报
     * @param context
     * @param roleData
     */
    public static void doPointRole(Context context, UserExtraData roleData) {
        CmgeAnalytics.getInstance().doPointRoleCmge(context, roleData);
        // Role data goes first to CmgeAnalytics, then to every tracker in the list.
        for (AbsAnalytics analytics : analyticsList) {
            analytics.doPointRole(context, roleData);
        }
    }

    /***
     * 第三方事件上报
     * @param context
     * @param thirdPartyEventData
     */
    public static void doThirdPartyEvent(Context context, ThirdPartyEventData thirdPartyEventData) {
        Log.e("ABC_SDK", "doThirdPartyEvent");
        // Third-party events are sent only to CmgeAnalytics despite the name.
        CmgeAnalytics.getInstance().doThirdPartyEvent(context, thirdPartyEventData);
    }

    /***
     * 游戏时长上报：记录开始数据
     * @param context
     * @param startStatisticData
     */
    public static void doTimeStatisc(Context context, TimeStatisticData startStatisticData) {
        // Only records the start; nothing is reported until doTimeStatiscEnd is called with the
        // same name.
        timeEventMap.put(startStatisticData.getTimeStatisticName(), startStatisticData);
    }

    /***
     * 游戏时长上报 结束事件上报，时长 = 数据结束值 - 数据开始值
     * @param context
     * @param timeStatisticName
     * @param timeStatisticEndValue
     */
    public static void doTimeStatiscEnd(Context context, String timeStatisticName, long timeStatisticEndValue) {
        TimeStatisticData timeStatisticData = timeEventMap.get(timeStatisticName);
        if (timeStatisticData != null) {
            timeStatisticData.setEndTime(timeStatisticEndValue);
            // The duration is end minus start in whatever unit the caller used; e.g. a start of
            // 1000 and an end of 4500 store 3500.
            timeStatisticData.setTimeValue(timeStatisticEndValue - timeStatisticData.getStartTime());
            CmgeAnalytics.getInstance().doTimeStatiscEnd(context, timeStatisticData);
        } else {
            Log.e("ABC_SDK", "must call doTimeStatisc first");
        }
    }

    /**
     * 标准点击上报
     *
     * @param context
     * @param clickData
     * @param callBack
     */
    public static void doCLICK(Context context, ClickData clickData, DataSaveCallBack callBack) {
        // Same as the two-argument doCLICK but passes the callback through to CmgeAnalytics.
        CmgeAnalytics.getInstance().doCLICK(context, clickData, callBack);
    }

    /***
     * 错误日志上报
     * @param context
     * @param action
     * @param t   为错误对象，将堆栈信息以字符串的方式回传
     */

    public static void doCrashReport(Context context, String action, Throwable t) {
        // Turns the throwable into stack-trace text for the report; the third field is left null.
        CrashLogInfoData crashLogInfoData = new CrashLogInfoData(action, AssetsUtil.getStackTrace(t), null);
        CmgeAnalytics.getInstance().doCrashReport(context, crashLogInfoData);
    }

    public static String getDeviceId(final Context context) {
        // With no stored id, this returns the empty or null value at once and fetches in the
        // background; only later calls see the fetched id.
        SharedPreferences s_p = context.getSharedPreferences(DEVICEID, Context.MODE_PRIVATE);
        String deviceId = s_p.getString(DEVICEID, null);
        if (TextUtils.isEmpty(deviceId)) {
            Thread thread = new Thread() {

                @Override
                public void run() {
                    // The request runs on this worker thread, off the caller's thread; calls made
                    // before a result is stored each start another request.
                    String deviceId = PointReq.getInstance(context).requestDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        SharedPreferences s_p = context.getSharedPreferences(DEVICEID, Context.MODE_PRIVATE);
                        // apply writes asynchronously, so the value can take a moment to reach
                        // disk, though later reads in this process see it.
                        s_p.edit().putString(DEVICEID, deviceId).apply();
                    } else {
                        Log.e("egmc", "deviceId获取的值为空");
                    }
                }
            };
            thread.start();
        }
        return deviceId;
    }

    /**
     * Passed unchanged to CmgeAnalytics.doCLICK; state takes no arguments and returns nothing.
     */
    public interface DataSaveCallBack {

        void state();

    }

}
