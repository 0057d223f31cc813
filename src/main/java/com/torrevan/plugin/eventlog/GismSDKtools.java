/*
 * Reports game lifecycle events to the Gism library and mirrors each one into the Point pipeline
 * as third-party event data. init reads an app ID, app name and channel from manifest meta-data.
 * It starts GismSDK only when all three are present and the numbers are non-zero, then sets isinit
 * and builds the EventDataHelper. Every later call requires the library class to be loadable and
 * isinit to be true. Unlike the other reporters in this package, it also reports app exit, and it
 * converts the purchase price from cents to yuan for the library.
 */
package com.torrevan.plugin.eventlog;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.torrevan.plugin.utils.Logger;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ThirdPartyEventData;

public class GismSDKtools implements StatisticsInterface {
    /**
     * Raised only after GismSDK.init and set together with eventDataHelper, so guarded calls never
     * see a null helper.
     */
    boolean isinit = false;
    private Application mContext;

    private EventDataHelper eventDataHelper;
    @Override
    public void init(Application application) {
        mContext = application;

        if (isSupportGismSDK()) {
            Logger.d("Gism init");
            try {
                ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                // An application without any meta-data has no bundle: the reporter stays off.
                if (bundle == null) {
                    return;
                }
                // Concatenation turns a missing int key into "0", which is why the check below
                // rejects "0" as well as empty. A missing name stays null and is rejected as empty.
                String appid = "" + bundle.getInt("GismSDKAppID");
                String appname = bundle.getString("GismSDKAppName");
                String channel = "" + bundle.getInt("GismSDKChannel");
                Logger.d("GismSDKAppName = " + appname);
                if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(channel)||"0".equals(appid)||"0".equals(channel)
                ||TextUtils.isEmpty(appname)) {
                    return;
                }
                GismSDK.init(GismConfig
                        .newBuilder(application)
                        .appID(appid)
                        .appName(appname)
                        .appChannel(channel)
                        .build());

                isinit = true;
                // The helper gets the ID, name and channel but no secret key; the ad reporters are
                // the ones that fill that last slot.
                eventDataHelper = new EventDataHelper(mContext, appid, appname, channel, null);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void start() {
        Logger.d("Gism start init = " + isinit);
        if (isSupportGismSDK() && isinit) {
            // StatisticsTools.start reaches this, so a launch is reported once per start call,
            // along with a START internal event.
            GismSDK.onLaunchApp();
            Logger.d("Gism start done");
            Point.doThirdPartyEvent(mContext, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GISM, ThirdPartyEventData.EVENT_TYPE_START));
        }
    }

    @Override
    public void register(String type, boolean isFromSP) {
        Logger.d("Gism register, init = " + isinit);
        if (isSupportGismSDK() && isinit) {
            // The caller's type string is forwarded unchanged and success is always reported as
            // true. isFromSP only picks LOGIN or REGIEST for the internal event.
            GismSDK.onEvent(GismEventBuilder
                    .onRegisterEvent()
                    .isRegisterSuccess(true)
                    .registerType(type)
                    .build());
            Logger.d("Gism register done");
            if (isFromSP) {
                Point.doThirdPartyEvent(mContext, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GISM, ThirdPartyEventData.EVENT_TYPE_LOGIN));
            } else {
                Point.doThirdPartyEvent(mContext, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GISM, ThirdPartyEventData.EVENT_TYPE_REGIEST));
            }
        }
    }

    @Override
    public void login(String eventid) {

    }

    /**
     * 付费事件
     *
     * @param state
     * @param price 单位是分
     */
    @Override
    public void purchase(boolean state, float price, String currentOrderId) {
        //该接口传入的是元，因此对分做除100处理
        float amount = price / 100;
        // The division happens before any check, so the log shows yuan even for ignored calls; 600
        // cents becomes 6.0.
        Logger.d("Gism purchase, init = " + isinit + " state = " + state + " amount = " + amount+" currentOrderId = "+currentOrderId);

        // Support, init and success are tested in one condition. The else branch therefore also
        // runs when the library is missing or uninitialised, not only for a failed payment.
        if (isSupportGismSDK() && isinit && state) {
            Logger.d("purchase report  currentOrderId = " + currentOrderId);
            Logger.d("Gism purchase start");
            // isPaySuccess always receives true here, since the condition above already required
            // state.
            GismSDK.onEvent(GismEventBuilder.onPayEvent()
                    .isPaySuccess(state)
                    .payAmount(amount)
                    .build());
            // The internal event keeps the original cents truncated to int, so 600.0 gives 600,
            // not the converted 6.0.
            Point.doThirdPartyEvent(mContext, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GISM, ThirdPartyEventData.EVENT_TYPE_PURCHASE, currentOrderId, (int) price));
            Logger.d("Gism purchase done");
        } else {
            Logger.d("report only on sucess ");
        }
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onGameUpgradeRole(int level) {
        Logger.d("Gism onGameUpgradeRole, init = " + isinit + "  ，level = " + level);
        if (isSupportGismSDK() && isinit) {
            // The level goes to the library; the internal event carries none.
            GismSDK.onEvent(GismEventBuilder
                    .onUpgradeEvent()
                    .level(level)
                    .build());
            Logger.d("Gism onGameUpgradeRole done");
            Point.doThirdPartyEvent(mContext, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GISM, ThirdPartyEventData.EVENT_TYPE_LEVEL_UP));
        }
    }

    @Override
    public void onGameCreateRole(String name) {
        Logger.d("Gism onGameCreateRole, init = " + isinit + "  ，name = " + name);

        if (isSupportGismSDK() && isinit) {
            // The role name parameter is only logged; the event sent carries no name.
            GismSDK.onEvent(GismEventBuilder
                    .onRoleEVent()
                    .build());
            Logger.d("Gism onGameCreateRole done");
            Point.doThirdPartyEvent(mContext, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GISM, ThirdPartyEventData.EVENT_TYPE_CREATE_ROLE));
        }
    }

    @Override
    public void exit() {
        Logger.d("Gism exit, init = " + isinit);
        if (isSupportGismSDK() && isinit) {
            // Among the reporters in this package, only this one acts on exit, and no internal
            // event is recorded for it.
            GismSDK.onExitApp();
            Logger.d("Gism exit done");
        }
    }

    /**
     * Probes for the library class by name on every call so the host app may leave the library
     * out.
     */
    private boolean isSupportGismSDK() {
        try {
            Class.forName("com.gism.sdk.GismSDK");
            return true;
        } catch (ClassNotFoundException e) {
            Logger.d("Gism UnSupport");
            return false;
        }
    }

}
