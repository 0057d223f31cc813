/*
 * Reports game lifecycle events to the BaiduAction library and mirrors each one into the Point
 * pipeline as third-party event data. init reads an action-set ID and a secret key from the
 * application's manifest meta-data, starts the library and builds the EventDataHelper. Every
 * reporting method then checks two things: that the library class can be loaded and that init
 * succeeded. Calls made before init, or without the library present, do nothing. The static
 * permissionState flag lets the READ_PHONE_STATE grant reach the library at most once per process,
 * with onResume retrying until it does.
 */
package com.torrevan.plugin.eventlog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.torrevan.plugin.utils.Logger;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ThirdPartyEventData;
import com.tormerel.jtlyanalytics.utils.DebugHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduOCPCSDKtools implements StatisticsInterface {

    /**
     * READ_PHONE_STATE 权限是否已上报给 baiduOCPC，上报一次后不再处理
     */
    private static boolean permissionState = false;

    /**
     * Set only after BaiduAction.init has returned, together with eventDataHelper. Every reporting
     * method tests this flag, which is what keeps the helper from being used while it is still
     * null.
     */
    boolean isinit = false;
    Context mContext = null;
    private EventDataHelper eventDataHelper;

    @Override
    public void init(Application application) {
        mContext = application;
       
        Logger.d("baiduoCPCsdk init");
        // Without the library on the classpath, the whole setup is skipped and isinit stays false.
        if (isSupportBaiduSDK()) {
            try {
                ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                // An application without any meta-data has no bundle: the reporter stays off.
                if (bundle == null) {
                    return;
                }
                // getInt yields 0 when the key is absent. Only the secret key is validated below,
                // so a missing set ID still reaches BaiduAction.init as 0.
                int baiduOCPCActionSetID = bundle.getInt("baiduOCPCActionSetID");
                String baiduOCPCAppSecretKey = bundle.getString("baiduOCPCAppSecretKey");
                if (TextUtils.isEmpty(baiduOCPCAppSecretKey)) {
                    Log.e("EDF", "baiduOCPC参数为空");
                    return;
                }
                //seton前去spfile 中取oaid
                String oaid = StatisticsTools.getSpOaid(application);
              
                BaiduAction.setPrintLog(DebugHelper.getInstance().isDebugOn());
                BaiduAction.init(application, baiduOCPCActionSetID, baiduOCPCAppSecretKey);
                // getSpOaid returns an empty string when nothing was stored. For a real OAID to
                // reach the library here, it must be saved before StatisticsTools.init runs.
                BaiduAction.setOaid(oaid);
                //激活有效期7天
                BaiduAction.setActivateInterval(application, 7);
                Log.d("ABC", "baiduoCPCsdk init done");
                isinit = true;
                // Passes the set ID as text plus the secret key. The two null slots are the ones
                // GismSDKtools fills with its app name and channel.
                eventDataHelper = new EventDataHelper(mContext, String.valueOf(baiduOCPCActionSetID), null, null, baiduOCPCAppSecretKey);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void start() {

    }

    /**
     * 注册
     */
    @Override
    public void register(String type, boolean isFromSP) {
        Logger.d("baiduoCPCsdk register , init = " + isinit + "，type = " + type);
        // The library always receives REGISTER. isFromSP only chooses the mirrored internal event:
        // LOGIN when true, REGIEST when false. StatisticsTools.register always passes false.
        if (isSupportBaiduSDK() && isinit) {
            BaiduAction.logAction("REGISTER");
            Logger.d("baiduoCPCsdk register done");
            Log.d("ABC", "baiduoCPCsdk register done");
            if (isFromSP) {
                Point.doThirdPartyEvent(mContext, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_BAIDUOCPC, ThirdPartyEventData.EVENT_TYPE_LOGIN));
            } else {
                Point.doThirdPartyEvent(mContext, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_BAIDUOCPC, ThirdPartyEventData.EVENT_TYPE_REGIEST));
            }
        }
    }

    @Override
    public void login(String eventid) {

    }

    /**
     * 付费事件
     *
     * @param state 成功状态
     * @param price 单位是分
     */
    @Override
    public void purchase(boolean state, float price, String currentOrderId) {
        Logger.d("baiduoCPCsdk purchase , init = " + isinit + " state = " + state + " amount = " + price+" currentOrderId = "+currentOrderId);
        if (isSupportBaiduSDK() && isinit) {
            if (state) {
                // Only successful payments are reported; a failed one leaves nothing but the log
                // line above.
                BaiduAction.logAction("PURCHASE", createPurchaseActionParam(price));
                Logger.d("baiduoCPCsdk purchase done");
                Log.d("ABC", "baiduoCPCsdk purchase done");
                // The internal record gets the cents truncated to int, so 648.9 becomes 648, while
                // the library receives the unrounded float.
                Point.doThirdPartyEvent(mContext, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_BAIDUOCPC, ThirdPartyEventData.EVENT_TYPE_PURCHASE, currentOrderId, (int) price));
            }
        }
    }

    /**
     * Puts the amount under purchase_money in the same units it arrives in. JSONObject rejects NaN
     * or infinite numbers with a JSONException; in that case the error is printed and an empty
     * object is returned.
     */
    private JSONObject createPurchaseActionParam(float orderAmount) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("purchase_money", orderAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    @Override
    public void onResume(Activity activity) {
        //baiduoCPC规范
        int requestCodePhone = 1024;
        // Each resume retries the permission report until permissionState is set. The null arrays
        // are harmless because onRequestPermissionsResult never reads its arguments.
        onRequestPermissionsResult(requestCodePhone, null, null);
    }

    @Override
    public void onPause(Activity activity) {
    }

    /**
     * 游戏等级升级事件
     *
     * @param level
     */
    @Override
    public void onGameUpgradeRole(int level) {
        Logger.d("baiduoCPCsdk onGameUpgradeRole, init = " + isinit + "  ，level = " + level);
        if (isSupportBaiduSDK() && isinit) {
            // The level is not forwarded, neither to the library nor to the internal event; only
            // the fact of an upgrade is sent.
            BaiduAction.logAction("UPGRADE");
            Logger.d("baiduoCPCsdk  onGameUpgradeRole done");
            Point.doThirdPartyEvent(mContext, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_BAIDUOCPC, ThirdPartyEventData.EVENT_TYPE_LEVEL_UP));
        }
    }

    @Override
    public void onGameCreateRole(String name) {
        Logger.d("baiduoCPCsdk onGameCreateRole , init = " + isinit + " ，name = " + name);
        if (isSupportBaiduSDK() && isinit) {
            // The role name is only logged; neither the library nor the internal event receives
            // it.
            BaiduAction.logAction("CREATE_ROLE");
            Logger.d("baiduoCPCsdk  onGameCreateRole done");
            Point.doThirdPartyEvent(mContext, eventDataHelper.createThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_BAIDUOCPC, ThirdPartyEventData.EVENT_TYPE_CREATE_ROLE));
        }
    }

    @Override
    public void exit() {
    }

    /**
     * 用户同意隐私协议
     */
    public void setPrivacyStatusAgree() {
        Logger.d("baiduoCPCsdk setPrivacyStatusAgree , init = " + isinit);
        if (isSupportBaiduSDK() && isinit) {
            // Takes effect only after a successful init. A call made earlier is not remembered and
            // has to be repeated.
            BaiduAction.setPrivacyStatus(1);
            Logger.d("baiduoCPCsdk setPrivacyStatusAgree done");
        }
    }

    /**
     * 授权权限通过回调
     *
     * @param requestCode  权限请求码
     * @param permissions  申请权限列表
     * @param grantResults 授权结果列表
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once a grant has been reported, later resumes and callbacks return here without checking
        // again.
        if (permissionState) {
            Logger.d("baiduoCPCsdk  onRequestPermissionsResult was success" );
            return;
        }
        //baiduoCPC规范
        Logger.d("baiduoCPCsdk onRequestPermissionsResult , init = " + isinit);
        if (isSupportBaiduSDK() && isinit) {
            // From API 23 the permission is granted at run time, so its current state is checked.
            // Below that, it is reported as granted straight away. In both cases the library gets
            // code 1024 and READ_PHONE_STATE, whatever arguments were passed in.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions();
            } else {
                BaiduAction.onRequestPermissionsResult(1024, new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
                permissionState = true;
                Logger.d("baiduoCPCsdk onRequestPermissionsResult done");
            }
        }
    }

    private void checkPermissions() {
        Logger.d("baiduoCPCsdk checkPermissions , init = " + isinit);
        // If the permission is not granted yet, nothing is sent and the flag stays false, so the
        // next onResume checks again.
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Logger.d("baiduoCPCsdk checkPermissions READ_PHONE_STATE == PackageManager.PERMISSION_GRANTED ");
            BaiduAction.onRequestPermissionsResult(1024, new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
            permissionState = true;
            Logger.d("baiduoCPCsdk checkPermissions done");
        }
    }

    /**
     * Probes for the library class by name so the host app may leave the library out. The probe
     * runs on every call and its result is not cached.
     */
    private boolean isSupportBaiduSDK() {
        try {
            Class.forName("com.baidu.mobads.action.BaiduAction");
            return true;
        } catch (ClassNotFoundException e) {
            Logger.d("baiduoCPCsdk UnSupport");
            return false;
        }
    }
}
