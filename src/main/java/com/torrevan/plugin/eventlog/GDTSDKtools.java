/*
 * Reports game lifecycle events to the GDT action library and mirrors each one into the Point
 * pipeline as third-party event data. init reads gdtActionSetID and gdtAppSecretKey from the
 * application's manifest meta-data. Only when the key is non-empty does it start GDTAction, set
 * isinit and create the EventDataHelper. Each reporting method requires the library class to be
 * loadable and isinit to be true, so nothing is sent before a successful init. Login, resume,
 * pause and exit do nothing in this reporter.
 */
package com.torrevan.plugin.eventlog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.torrevan.plugin.utils.Logger;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ThirdPartyEventData;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

public class GDTSDKtools implements StatisticsInterface {

    /**
     * Set only together with eventDataHelper, so every guarded call finds the helper non-null.
     */
    boolean isinit = false;
    Context context = null;
    private EventDataHelper eventDataHelper;

    @Override
    public void init(Application application) {
        context = application;
        Logger.d("GDTSDK init");
        if (isSupportGDTSDK()) {
            try {
                ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                // An application without any meta-data has no bundle: the reporter stays off.
                if (bundle == null) {
                    return;
                }
                // A missing ID reads as 0 from getInt and is not rejected. An absent or empty key
                // ends setup quietly, with no log line.
                Integer gdtActionSetID = bundle.getInt("gdtActionSetID");
                String gdtAppSecretKey = bundle.getString("gdtAppSecretKey");
                if (TextUtils.isEmpty(gdtAppSecretKey)) {

                    return;
                }

                // The library takes the set ID as text, and the helper gets the same digits
                // through string concatenation.
                GDTAction.init(application, gdtActionSetID.toString(), gdtAppSecretKey);
                isinit = true;
                eventDataHelper = new EventDataHelper(context, gdtActionSetID + "", null, null, gdtAppSecretKey);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    public void start() {
        Logger.d("GDTSDK start , init = " + isinit);
        if (isSupportGDTSDK() && isinit) {
            // Sends the app-start action and a matching START internal event;
            // StatisticsTools.start fans this call out to every reporter.
            GDTAction.logAction("START_APP");
            Point.doThirdPartyEvent(context, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GDT, ThirdPartyEventData.EVENT_TYPE_START));
        }
    }

    @Override
    public void register(String type, boolean isFromSP) {
        Logger.d("GDTSDK register , init = " + isinit + "，type = " + type);
        if (isSupportGDTSDK() && isinit) {
            GDTAction.logAction("REGISTER");
            // The library always gets REGISTER; isFromSP only picks LOGIN or REGIEST for the
            // internal event.
            if (isFromSP) {
                Point.doThirdPartyEvent(context, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GDT, ThirdPartyEventData.EVENT_TYPE_LOGIN));
            } else {
                Point.doThirdPartyEvent(context, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GDT, ThirdPartyEventData.EVENT_TYPE_REGIEST));
            }
        }
    }

    @Override
    public void login(String name) {

    }

    /**
     * 付费事件
     *
     * @param state
     * @param price  单位是分
     */
    @Override
    public void purchase(boolean state, float price, String currentOrderId) {
        Logger.d("GDTSDK purchase , init = " + isinit + " state = " + state + " amount = " + price+" currentOrderId = "+currentOrderId);
        if (isSupportGDTSDK() && isinit) {
            if (state) {
                // The price arrives in cents and is truncated, so 99.9 becomes 99. That same
                // whole-cent amount goes to the library, with currency CNY and the other string
                // arguments empty, and to the internal event.
                int amount = (int) price;
                ActionUtils.onPurchase("", "", "", 1, "", "CNY", amount, true);
                Point.doThirdPartyEvent(context, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GDT, ThirdPartyEventData.EVENT_TYPE_PURCHASE, currentOrderId, amount));
            }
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
        Logger.d("GDTSDK onGameUpgradeRole, init = " + isinit + "  ，level = " + level);

        if (isSupportGDTSDK() && isinit) {
            // The level number is passed to the library, but the internal event carries no level.
            ActionUtils.onUpdateLevel(level);
            Logger.d("GDTSDK  onGameUpgradeRole done");
            Point.doThirdPartyEvent(context, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GDT, ThirdPartyEventData.EVENT_TYPE_LEVEL_UP));
        }

    }


    @Override
    public void onGameCreateRole(String name) {
        Logger.d("GDTSDK onGameCreateRole , init = " + isinit + " ，name = " + name);
        if (isSupportGDTSDK() && isinit) {
            // The role name goes to the library only, not into the internal event.
            ActionUtils.onCreateRole(name);
            Logger.d("GDTSDK  onGameCreateRole done");
            Point.doThirdPartyEvent(context, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GDT, ThirdPartyEventData.EVENT_TYPE_CREATE_ROLE));

        }
    }

    @Override
    public void exit() {

    }

    /**
     * Probes for the library class by name on every call so the host app may omit the library.
     */
    private boolean isSupportGDTSDK() {
        try {
            Class.forName("com.qq.gdt.action.GDTAction");
            return true;
        } catch (ClassNotFoundException e) {
            Logger.d("GDTSDK UnSupport");
            return false;
        }
    }
}
