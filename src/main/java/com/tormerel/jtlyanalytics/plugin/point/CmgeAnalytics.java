/*
 * Singleton analytics plugin that sends the SDK's own event records to the tracking server. Each
 * do* entry point hands a JsonParseInterface record to PointReq on a new background thread,
 * passing POST_IMMEDIATE through. The four-argument init has to run first. It stores the context
 * for DebugHelper, puts the version, build number and data proxy into SDKInfoCache, and starts a
 * Handler loop. Every TIME_DELAY milliseconds that loop reads up to MSG_COUNT_LIMIT cached records
 * from PointDBHelper and resends them through PointReq.doCaches.
 */
package com.tormerel.jtlyanalytics.plugin.point;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;
import com.tormerel.jtlyanalytics.plugin.point.entity.JsonParseInterface;
import com.tormerel.jtlyanalytics.plugin.point.entity.ThirdPartyEventData;
import com.tormerel.jtlyanalytics.plugin.point.entity.TimeStatisticData;
import com.tormerel.jtlyanalytics.plugin.point.entity.UserExtraData;
import com.tormerel.jtlyanalytics.plugin.point.utils.PointDBHelper;
import com.tormerel.jtlyanalytics.plugin.point.utils.PointReq;
import com.tormerel.jtlyanalytics.utils.DebugHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CmgeAnalytics extends AbsAnalytics {


    /**
     * Created by the no-argument Handler constructor, so the thread that calls init needs a
     * Looper. Each pass of the polling loop replaces it with a fresh Handler on that same thread.
     */
    private Handler handler;


    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * guarantees it is built once.
     */
    private static class CmgeAnalyticsInstance {

        static CmgeAnalytics INSTANCE = new CmgeAnalytics();
    }

    private CmgeAnalytics() {
    }

    public static CmgeAnalytics getInstance() {

        return CmgeAnalyticsInstance.INSTANCE;
    }

    /**
     * Passed as the second argument of every PointReq.request call made from this class.
     */
    public static boolean POST_IMMEDIATE = true;

    // 每次打点最大缓存
    public static int MSG_COUNT_LIMIT = 10;
    // 轮询时间
    public static int TIME_DELAY = 1000 * 30;

    /**
     * 记录时长打点
     */
    public static Map<String, TimeStatisticData> timeEventMap = new HashMap<String, TimeStatisticData>();


    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public boolean isTurnOn(Context ctx) {

        return true;
    }


    @Override
    public String getAnalyticsPluginName() {
        return "CmgeAnalytics";
    }

    /**
     * Call this once. Each call starts its own self-reposting loop, so a second call makes two
     * loops poll the cache. The first flush happens only after TIME_DELAY.
     */
    public void init(Context ctx, String sdkVersion, String sdkBuildNumber, PointDataProxy pointDataProxy) {
        DebugHelper.context = ctx;
        postDelayed(ctx);

        SDKInfoCache.getInstance().sdkVersion = sdkVersion;
        SDKInfoCache.getInstance().SDK_BUILD_VERSION = sdkBuildNumber;
        SDKInfoCache.getInstance().setPointDataProxy(pointDataProxy);
    }

    @Override
    public void init(Context ctx) {

    }

    public void doPoint(Context ctx, ActionData data) {
        doRequest(ctx, data);
    }

    public void doCLICK(Context ctx, ClickData data) {
        doRequest(ctx, data);
    }

    public void doCLICK(Context ctx, ClickData data, Point.DataSaveCallBack dataCallBack) {
        doRequest(ctx, data,dataCallBack);
    }


    @Override
    public void doPointRole(Context ctx, UserExtraData data) {

    }

    /**
     * The overridden doPointRole does nothing here, so role records reach the server only through
     * this method.
     */
    public void doPointRoleCmge(Context ctx, UserExtraData data) {
        doRequest(ctx, data);
    }

    public void doThirdPartyEvent(Context ctx, ThirdPartyEventData data) {
        Log.e("ABC_SDK", "doThirdPartyEvent");
        doRequest(ctx, data);
    }

    public void doTimeStatiscEnd(Context ctx, TimeStatisticData data) {
        doRequest(ctx, data);
    }


    /**
     * Fire-and-forget: each record gets its own thread, and the caller sees no result or error.
     * The thread holds ctx until the request returns.
     */
    private void doRequest(final Context ctx, final JsonParseInterface data) {
        new Thread() {
            @Override
            public void run() {
                PointReq.getInstance(ctx).request(data, POST_IMMEDIATE);
            }
        }.start();
    }


    /**
     * Exceptions from the request are printed and swallowed. The finally block runs
     * saveCallBack.state() on the background thread whether the request succeeded or not, so a
     * null callback throws there.
     */
    private static void doRequest(final Context ctx, final JsonParseInterface data, final Point.DataSaveCallBack saveCallBack) {
        new Thread() {
            @Override
            public void run() {
                try {
                    PointReq.getInstance(ctx).request(data, POST_IMMEDIATE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    saveCallBack.state();
                }
            }
        }.start();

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

    /**
     * A null entry means nothing is sent. Otherwise the key list and the value string go to
     * doCaches exactly as PointDBHelper built them.
     */
    public void doPointCache(final Context ctx) {

        new Thread() {
            @Override
            public void run() {
                Map.Entry<ArrayList<String>, String> cached = PointDBHelper.
                        getDatabaseInstance(ctx).createPointByCount(MSG_COUNT_LIMIT);
                if (cached != null)
                    PointReq.getInstance(ctx).doCaches(cached.getKey(), cached.getValue());
            }
        }.start();
    }

    /**
     * 轮询
     */
    private void postDelayed(final Context ctx) {

        // The runnable reposts itself after each pass, so polling continues for as long as the
        // Looper runs. The database read and send happen on the thread that doPointCache starts,
        // not on this one.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                doPointCache(ctx);

                postDelayed(ctx);
            }
        }, TIME_DELAY);
    }


    public void doCrashReport(Context ctx, JsonParseInterface data) {
        doRequest(ctx, data);
    }
}
