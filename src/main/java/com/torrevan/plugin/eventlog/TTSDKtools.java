/*
 * Connects the app's statistics interface to the AppLog and GameReportHelper reporting library,
 * and copies each reported event to Point.doThirdPartyEvent as a TT-typed third-party record. init
 * only checks that the AppLog class can be loaded, keeps the application and builds an
 * EventDataHelper from Global.TOUTIAO_AID; it does not start the library. Each event method
 * returns early when that AID is empty, passes the current AID to the helper, and reports only
 * when the class loads and init succeeded. getProjectId reads the channel from HumeSDK and stores
 * it on the helper so later records carry it. init must therefore run before any other method.
 */
package com.torrevan.plugin.eventlog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.torrevan.plugin.utils.Global;
import com.torrevan.plugin.utils.Logger;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ThirdPartyEventData;

/**
 * 头条 SDK 工具
 */
public class TTSDKtools implements StatisticsInterface {
    /**
     * Set to true only by init, once the AppLog class has loaded. Every reporting path and
     * getProjectId also require it, so while it is false those calls only write log lines.
     */
    boolean isinit = false;
    private Application mContext;
    /**
     * Created in init only when the AppLog class loads, and null otherwise. register, login and
     * purchase call updateAppId on it before they test isinit, so init must have found the class
     * before those methods run.
     */
    private EventDataHelper eventDataHelper;

    /**
     * check
     *
     * @return TTSDK是否可用
     */
    private boolean isSupportTTSDK() {
        try {
            // Looking the class up by name avoids touching AppLog directly. A
            // ClassNotFoundException means the library is absent and the caller skips reporting.
            // The result is not cached, so each call probes again.
            Class.forName("com.bytedance.applog.AppLog");
        } catch (ClassNotFoundException e) {
            Logger.d("TTSDK UnSupport");
            return false;
        }
        return true;
    }

    @Override
    public void init(Application application) {
        this.mContext = application;
        if (isSupportTTSDK()) {
            Logger.d("TTSDK init do nothing");
            isinit = true;
            // The helper starts with the AID as read at this moment and no name, channel or last
            // value. The event methods pass it the current Global.TOUTIAO_AID before each record,
            // so later values of that field reach the records.
            eventDataHelper = new EventDataHelper(mContext,Global.TOUTIAO_AID,null,null,null);
        }
    }

    @Override
    public void start() {
        Logger.d("TTSDK  start  do nothing");
    }


    @Override
    public void register(String method, boolean isLogin) {
        Logger.d("TTSDK register, init = " + isinit);
        // An empty AID stops the call before any library call or Point record, even when init
        // succeeded.
        if (TextUtils.isEmpty(Global.TOUTIAO_AID)){
            Logger.d(" TOUTIAO_AID empty , cancle repot");
            return;
        }
        eventDataHelper.updateAppId(Global.TOUTIAO_AID);
        if (isSupportTTSDK()&&isinit) {
            // The library is always told the registration succeeded, and method is passed through
            // unchanged.
            GameReportHelper.onEventRegister(method, true);
            Logger.d("TTSDK register done");

            // isLogin only picks the Point event type: true records a login and false a
            // registration. The library receives a registration event in both cases.
            if(isLogin) {
                Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TT,ThirdPartyEventData.EVENT_TYPE_LOGIN));

            }else {
                Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TT,ThirdPartyEventData.EVENT_TYPE_REGIEST));
            }

        }
    }

    @Override
    public void login(String method) {
        Logger.d("TTSDK login, init = " + isinit);
        if (TextUtils.isEmpty(Global.TOUTIAO_AID)){
            Logger.d(" TOUTIAO_AID empty , cancle repot");
            return;
        }
        eventDataHelper.updateAppId(Global.TOUTIAO_AID);
        if (isSupportTTSDK()&&isinit) {
            GameReportHelper.onEventLogin(method, true);
            Logger.d("TTSDK login done"); Log.d("ABC","TTSDK login done");

            Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TT,ThirdPartyEventData.EVENT_TYPE_LOGIN));

        }

    }


    @Override
    public void purchase(boolean state, float amount, String currentOrderId) {
        // amount is in hundredths, so the log divides it by 100; for example, 1999 is logged as
        // 19.99.
        Logger.d("TTSDK purchase, init = " + isinit + " state = " + state + " amount = " + amount / 100.00f + " currentOrderId = " + currentOrderId);
        if (TextUtils.isEmpty(Global.TOUTIAO_AID)){
            Logger.d(" TOUTIAO_AID empty , cancle repot");
            return;
        }
        eventDataHelper.updateAppId(Global.TOUTIAO_AID);

        if (isSupportTTSDK()&&isinit) {
            if (state) {
                Logger.d("TTSDK purchase start");
                // The cast drops any fraction, and the integer division below drops the last two
                // digits. For example, 1999.0 becomes 1999 and then 19, so only whole units reach
                // the library.
                int intAmount = (int) amount;
                GameReportHelper.onEventPurchase(null,
                        null,
                        null,
                        1,
                        null,
                        "¥",
                        true,
                        intAmount / 100);
                Logger.d("TTSDK purchase done");

                // The Point record gets the hundredths value (int) amount, 1999 in the example
                // above, together with the order id.
                Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TT, ThirdPartyEventData.EVENT_TYPE_PURCHASE,currentOrderId, (int) amount));
            } else {
                // A false state sends nothing to either the library or Point.
                Logger.d("purchase paystate is false");
            }
        } else {
            Logger.d("purchase TTSDK no success");
        }
    }

    @Override
    public void exit() {
        if (isSupportTTSDK()&&isinit) {
            // exit clears the AppLog user id. Unlike the event methods, it does not check
            // Global.TOUTIAO_AID.
            AppLog.setUserUniqueID("");
        }
    }

    @Override
    public void onPause(Activity activity) {
        Logger.d("TTSDK onPause  init = " + isinit);
        if (TextUtils.isEmpty(Global.TOUTIAO_AID)){
            Logger.d(" TOUTIAO_AID empty , cancle repot onPause");
            return;
        }
        if (isSupportTTSDK()&&isinit) {
            // The Activity is forwarded to AppLog first, then the app id is refreshed and a page
            // record is added. Here the refresh happens only after the library check passes.
            AppLog.onPause(activity);
            Logger.d("TTSDK onPause done");
            eventDataHelper.updateAppId(Global.TOUTIAO_AID);
            Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TT,ThirdPartyEventData.EVENT_TYPE_PAGE_PAUSE));


        }
    }

    @Override
    public void onResume(Activity activity) {
        Logger.d("TTSDK onResume  init = " + isinit);
        if (TextUtils.isEmpty(Global.TOUTIAO_AID)){
            Logger.d(" TOUTIAO_AID empty , cancle repot onResume");
            return;
        }
        if (isSupportTTSDK()&&isinit) {
            AppLog.onResume(activity);
            Logger.d("TTSDK onResume done");
            eventDataHelper.updateAppId(Global.TOUTIAO_AID);
            Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TT,ThirdPartyEventData.EVENT_TYPE_PAGE_RESUME));

        }
    }

    @Override
    public void onGameUpgradeRole(int level) {
        Logger.d("TTSDK onGameUpgradeRole, init = " + isinit + "  ，level = " + level);
        if (TextUtils.isEmpty(Global.TOUTIAO_AID)){
            Logger.d(" TOUTIAO_AID empty , cancle repot onGameUpgradeRole");
            return;
        }
        if (isSupportTTSDK()&&isinit) {
            GameReportHelper.onEventUpdateLevel(level);
            eventDataHelper.updateAppId(Global.TOUTIAO_AID);
            Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TT,ThirdPartyEventData.EVENT_TYPE_LEVEL_UP));

            Logger.d("TTSDK onGameUpgradeRole done");
        }
    }

    /**
     * This method is gated on the HumeSDK class loading and on isinit, which reflects only the
     * AppLog check. It returns the channel and stores it on the helper, or returns "" with the
     * helper unchanged.
     */
    public String getProjectId(Context context) {
        Logger.d("TT getProjectId");
        if (isSupportHumeSDK() && isinit) {
            String channel = HumeSDK.getChannel(context);
            Logger.d(" channel = " + channel + "version "+ HumeSDK.getVersion());
            eventDataHelper.updateChannel(channel);
            return channel;
        } else {
            Logger.d("TT getProjectId but HumeSDK UnSupport ");
            return "";
        }


    }

    /**
     * check
     *
     * @return HumeSDK是否可用
     */
    private boolean isSupportHumeSDK() {
        try {
            // Same lookup-by-name probe as for AppLog, applied to HumeSDK. It is not cached.
            Class.forName("com.bytedance.hume.readapk.HumeSDK");
        } catch (ClassNotFoundException e) {
            Logger.d("HumeSDK UnSupport");
            return false;
        }
        return true;
    }


    @Override
    public void onGameCreateRole(String name) {
        Logger.d("TTSDK onGameCreateRole, init = " + isinit + "  ，name = " + name);
        if (TextUtils.isEmpty(Global.TOUTIAO_AID)){
            Logger.d(" TOUTIAO_AID empty , cancle repot onGameCreateRole");
            return;
        }
        if (isSupportTTSDK()&&isinit) {
            // The role name is passed to the library unchanged. The Point record does not include
            // it.
            GameReportHelper.onEventCreateGameRole(name);
            eventDataHelper.updateAppId(Global.TOUTIAO_AID);
            Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TT, ThirdPartyEventData.EVENT_TYPE_CREATE_ROLE));

            Logger.d("TTSDK onGameCreateRole done");
        }
    }

}
