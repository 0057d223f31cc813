/*
 * Fans app and game events out to a static list of five reporters, calling them in the order they
 * were added. init must run once, before anything else: it fills the list and initialises each
 * reporter. Until then every dispatch method loops over an empty list and getProjectId returns an
 * empty string. Most events go to every reporter, while login, project ID, Turbo-only events,
 * privacy consent and permission results are routed by instanceof to the one reporter type that
 * has them. setTouTiaoInit and getSpOaid work directly from manifest meta-data and shared
 * preferences, apart from the list.
 */
package com.torrevan.plugin.eventlog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.torrevan.plugin.utils.Global;
import com.torrevan.plugin.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class StatisticsTools {

    private static Application mApplication;
    /**
     * Only appended to, by init, and never cleared; a second init call would add five more
     * reporters, and each event would then reach each library twice.
     */
    private static List<StatisticsInterface> statisList = new ArrayList<>();
    /**
     * The preference file and key read by getSpOaid; whatever stores the OAID has to use the same
     * names.
     */
    private static final String XML_FILE_NAME = "edfadeviceids";
    private static final String OAID = "MSA_OAID";

    public static void init(Application application) {
        // The order of these adds is the order in which every later event reaches the reporters.
        statisList.add(new GDTSDKtools());
        statisList.add(new GismSDKtools());
        statisList.add(new TurboSDKtools());
        statisList.add(new TTSDKtools());
        statisList.add(new BaiduOCPCSDKtools());
        for (StatisticsInterface si : statisList) {
            si.init(application);
        }
        mApplication = application;
    }

    public static void start() {
        for (StatisticsInterface si : statisList) {
            si.start();
        }
    }

    public static void register(String type) {
        for (StatisticsInterface si : statisList) {
            // isFromSP is always false from here, so reporters mirror a registration, never a
            // login.
            si.register(type, false);
        }
    }
    public static void login(String type) {
        for (StatisticsInterface si : statisList) {
            // Only TTSDKtools receives login; the other reporters' login methods are never called
            // from here.
            if(si instanceof TTSDKtools){
                ((TTSDKtools) si).login(type);
            }
        }
    }

    public static void purchase(boolean state, float amount, String currentOrderId) {
        for (StatisticsInterface si : statisList) {
            // The amount is passed on in cents, unchanged; each reporter converts or truncates it
            // itself.
            si.purchase(state, amount, currentOrderId);
        }
    }


    public static void onPause(Activity activity) {
        for (StatisticsInterface si : statisList) {
            si.onPause(activity);
        }
    }

    public static void onResume(Activity activity) {
        for (StatisticsInterface si : statisList) {
            si.onResume(activity);
        }
    }

    public static void onGameUpgradeRole(int level) {
        for (StatisticsInterface si : statisList) {
            si.onGameUpgradeRole(level);
        }
    }

    public static void onGameCreateRole(String name) {
        for (StatisticsInterface si : statisList) {
            si.onGameCreateRole(name);
        }

    }

    public static void exit() {
        for (StatisticsInterface si : statisList) {
            si.exit();
        }
    }

    public static void onPassKeyGameCard() {
        for (StatisticsInterface si : statisList) {
            if(si instanceof TurboSDKtools){
                ((TurboSDKtools) si).onPassKeyGameCard();
            }
        }

    }

    public static void onVipLevelUp(int level) {
        for (StatisticsInterface si : statisList) {
            if(si instanceof TurboSDKtools){
                ((TurboSDKtools) si).onVipLevelUp(level);
            }
        }

    }
    public static String getProjectId() {
        for (StatisticsInterface si : statisList) {
            if(si instanceof TTSDKtools){
                // Returns the first TTSDKtools found. The empty string below comes back when there
                // is none, for example before init.
                return ((TTSDKtools) si).getProjectId(mApplication);
            }
        }
        return "";

    }

    /**
     * 头条激活接口
     * @param application
     * @param deviceid
     */
    public static void setTouTiaoInit(Context application, String deviceid) {
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // A null bundle throws here and is caught by the general handler below. An absent key
            // reads as 0, and a zero app ID ends setup with nothing initialised.
            Integer toutiaoApid = bundle.getInt("TouTiaoAppId");
            Integer toutiaoChannel = bundle.getInt("TouTiaoChannel");
            Logger.d("TT params = aid="+toutiaoApid+" channel="+toutiaoChannel);
            Logger.d("deviceId== "+ deviceid );
            if(toutiaoApid==0){
                return;
            }
            // The global is set before AppLog.init, so it keeps the ID even if a later step
            // throws.
            Global.TOUTIAO_AID = String.valueOf(toutiaoApid);
            InitConfig config = new InitConfig(String.valueOf(toutiaoApid),String.valueOf(toutiaoChannel)).setEnablePlay(true);
            config.setUriConfig(0);
            config.setAbEnable(true);
            config.setAutoStart(true);
            AppLog.init(application, config);
            // deviceid becomes the AppLog user ID right after init.
            AppLog.setUserUniqueID(deviceid);
            Logger.d("TT init success");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setPrivacyStatusAgree() {
        for (StatisticsInterface si : statisList) {
            if(si instanceof BaiduOCPCSDKtools){
                ((BaiduOCPCSDKtools) si).setPrivacyStatusAgree();
            }
        }
    }

    /**
     * The arguments are passed on, though the Baidu reporter never reads them.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (StatisticsInterface si : statisList) {
            if(si instanceof BaiduOCPCSDKtools){
                ((BaiduOCPCSDKtools) si).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
    /**
     * Returns an empty string when nothing is stored or when preference access throws. The Baidu
     * reporter reads this during its init, so the OAID must be saved before StatisticsTools.init
     * to reach that library.
     */
    public static String getSpOaid(Application application) {
        String oaid = "";
        try {
            SharedPreferences sp = application.getSharedPreferences(XML_FILE_NAME, Context.MODE_PRIVATE);
            oaid = sp.getString(OAID, "");
        } catch (Exception e){
            e.printStackTrace();
        }
        return oaid;
    }
}
