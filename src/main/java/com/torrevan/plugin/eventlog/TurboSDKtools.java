/*
 * Connects the statistics interface to TurboAgent and copies each event to Point as a TURBO-typed
 * record. init reads the app id, name and channel from the manifest meta-data and rejects missing
 * or zero values. It then builds a TurboConfig whose OAID proxy reads the stored OAID again on
 * each request, and only after that sets isinit and creates the EventDataHelper. The reporting
 * methods check that the TurboAgent class loads and that isinit is set, so a skipped or failed
 * init leaves them only logging. login does nothing, exit only repeats the class probe, and the
 * pass-card and VIP methods report to the agent without a Point record.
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
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

public class TurboSDKtools implements StatisticsInterface {


    /**
     * Becomes true only after TurboAgent.init returns. Any early return or lookup failure in init
     * leaves it false and eventDataHelper null.
     */
    boolean isinit = false;
    Context mContext =null;
    private EventDataHelper eventDataHelper;

    /**
     * Check
     * @return TurboSDK是否可用
     */
    private boolean isSupportTurboSDK() {
        try {
            // A ClassNotFoundException here means TurboAgent is absent, and every gated method
            // skips reporting. The probe runs again on each call.
            Class.forName("com.kwai.monitor.log.TurboAgent");
        } catch (ClassNotFoundException e) {
            Logger.d("Turbo UnSupport");
            return false;
        }
        return true;
    }

    @Override
    public void init(Application application) {
        this.mContext=application;
        if (isSupportTurboSDK()) {
            Logger.d("Turbo init");
            try {
                // GET_META_DATA is needed for metaData to be filled in; without that flag, Android
                // leaves it null.
                ApplicationInfo appInfo = application.getPackageManager()
                        .getApplicationInfo(application.getPackageName(),
                                PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                // An application without any meta-data has no bundle: the reporter stays off.
                if (bundle == null) {
                    return;
                }
                // AppID and Channel are read with getInt, so a missing or non-integer entry yields
                // "0". A missing name stays null, which the empty check below rejects.
                String TurboSDKAppID =""+bundle.getInt("TurboSDKAppID");
                String TurboSDKAppName =bundle.getString("TurboSDKAppName");
                String TurboSDKChannel =""+bundle.getInt("TurboSDKChannel");

                // Read once here only for the log line below; the proxy reads it again on each
                // request.
                String oaid=StatisticsTools.getSpOaid(application);

                Logger.d("TurboSDKAppID = "+TurboSDKAppID);
                Logger.d("TurboSDKAppName = "+TurboSDKAppName);
                Logger.d("TurboSDKChannel = "+TurboSDKChannel);
                Logger.d("OAID = "+oaid);


                // Because the ints are concatenated into strings, the id and channel are never
                // empty; they are at least "0". In practice only a null or empty name is caught
                // here.
                if ((TextUtils.isEmpty(TurboSDKAppID)||TextUtils.isEmpty(TurboSDKChannel)||TextUtils.isEmpty(TurboSDKAppName))) {
                    return;
                }

                // An id or channel of 0 means the entry was missing or was not an integer. For
                // example, a manifest with no TurboSDKAppID yields "0" and init stops before
                // TurboAgent.init.
                if ("0".equals(TurboSDKAppID) || "0".equals(TurboSDKChannel)) {
                   return;
                }



                TurboConfig turboConfig = TurboConfig.TurboConfigBuilder.create(application)
                        .setAppId(TurboSDKAppID)
                        .setAppName(TurboSDKAppName)
                        .setAppChannel(TurboSDKChannel)
                        .setOAIDProxy(new OAIDProxy() {
                            @Override
                            public String getOAID() {
                                Logger.d("OAID OAIDProxy= "+oaid);
                                return  StatisticsTools.getSpOaid(application);
                            }
                        })
                        .build();

                TurboAgent.init(turboConfig);
                isinit = true;
                // The helper receives the validated id, name and channel, with the last value
                // null, and no later call updates them.
                eventDataHelper = new EventDataHelper(mContext,TurboSDKAppID,TurboSDKAppName,TurboSDKChannel,null);



            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup of the app's own package is only printed, and the reporter stays
                // off.
                e.printStackTrace();
            }





        }
    }

    @Override
    public void start() {
        Logger.d("Turbo start, init = " + isinit);
        if (isSupportTurboSDK() && isinit) {
            // Reports app activation. It needs init to have completed, so start must follow init.
            TurboAgent.onAppActive();
            Logger.d("Turbo start done");

            Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TURBO,ThirdPartyEventData.EVENT_TYPE_START));

        }
    }

    @Override
    public void register(String method,boolean islogin) {
        Logger.d("Turbo register, init = " + isinit);
        if ( isSupportTurboSDK()&&isinit) {
            TurboAgent.onRegister();
            Logger.d("Turbo register done");

            // As with the other reporter, the flag only chooses the Point event type (login or
            // registration), while the agent always gets onRegister.
            if(islogin) {
                Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TURBO,ThirdPartyEventData.EVENT_TYPE_LOGIN));
            }else {
                Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TURBO,ThirdPartyEventData.EVENT_TYPE_REGIEST));
            }
        }
    }

    /**
     * No agent call and no Point record are made here, so logins reach neither.
     */
    @Override
    public void login(String method) {

    }

    @Override
    public void purchase(boolean state, float amount, String currentOrderId) {
        Logger.d("Turbo purchase , init = " + isinit + " state = " + state + " amount = " + amount / 100.00f + " currentOrderId = " + currentOrderId);
        if (isSupportTurboSDK()&& isinit) {
            if (state) {
                Logger.d("Turbo purchase start");
                // Unlike the other reporter, the amount is not truncated: 1999 hundredths reaches
                // onPay as 19.99. The Point record below still gets the whole-hundredths value
                // 1999.
                TurboAgent.onPay(amount / 100.00f);
                Logger.d("Turbo purchase done");

                Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TURBO, ThirdPartyEventData.EVENT_TYPE_PURCHASE,currentOrderId, (int) amount));

            }
        }
    }

    @Override
    public void exit() {
        // Only repeats the probe, which logs if the class is missing; the result is discarded.
        isSupportTurboSDK();
    }

    @Override
    public void onPause(Activity activity) {
        Logger.d("Turbo onPause init = " + isinit);
        if (isSupportTurboSDK()&&isinit) {
            // Pause and resume forward the Activity to the agent before the Point record is added.
            TurboAgent.onPagePause(activity);
            Logger.d("Turbo onPause done");
            Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TURBO,ThirdPartyEventData.EVENT_TYPE_PAGE_PAUSE));

        }

    }

    @Override
    public void onResume(Activity activity) {
        Logger.d("Turbo onResume init = " + isinit);
        if (isSupportTurboSDK()&&isinit) {
            TurboAgent.onPageResume(activity);
            Logger.d("Turbo onResume done");
            Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TURBO,ThirdPartyEventData.EVENT_TYPE_PAGE_RESUME));

        }
    }

    @Override
    public void onGameUpgradeRole(int level) {
        Logger.d("Turbo onGameUpgradeRole,init = " + isinit +",level = "+level);
        if (isSupportTurboSDK() &&isinit) {
            // The level goes to the agent unchanged; the Point record does not include it.
            TurboAgent.onGameUpgradeRole(level);
            Logger.d("Turbo onGameUpgradeRole done,level = "+level);

            Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TURBO,ThirdPartyEventData.EVENT_TYPE_LEVEL_UP));

        }
    }

    @Override
    public void onGameCreateRole(String name) {
        Logger.d("Turbo onGameCreateRole,init = " + isinit +",name = "+name);
        if (isSupportTurboSDK() &&isinit) {
            TurboAgent.onGameCreateRole(name);
            Logger.d("Turbo onGameCreateRole done , name = "+name);
            Point.doThirdPartyEvent(mContext,eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_TURBO,ThirdPartyEventData.EVENT_TYPE_CREATE_ROLE));

        }
    }

    public void onPassKeyGameCard( ) {
        Logger.d("Turbo onPassKeyGameCard,init = " + isinit);
        if (isSupportTurboSDK() &&isinit) {
            TurboAgent.onPassKeyGameCard();
            Logger.d("Turbo onPassKeyGameCard done ");
        }
    }

    /**
     * Same pattern as onPassKeyGameCard: the level is forwarded to the agent and no Point record
     * is made.
     */
    public void onVipLevelUp(int level ) {
        Logger.d("Turbo onVipLevelUp,init = " + isinit +"level = "+level);
        if (isSupportTurboSDK() &&isinit) {
            TurboAgent.onVipLevelUp(level);

            Logger.d("Turbo onVipLevelUp done level = "+level );

        }
    }
}
