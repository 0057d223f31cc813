/*
 * Plugin that forwards SDK events to Firebase Analytics when that library is on the classpath.
 * isSupport probes for the FirebaseAnalytics class by name. isTurnOn reads the
 * FIREBASE_ENABLE_CONFIG flag through the base class's getConfigParams. Each event method returns
 * early when the base-class isEnable check fails. Role, login, sign-up and purchase records are
 * turned into Bundles and logged with logEvent, using Firebase's standard event names where one
 * exists and custom ga_ names otherwise.
 */
package com.tormerel.jtlyanalytics.plugin.point;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;
import com.tormerel.jtlyanalytics.plugin.point.entity.UserExtraData;
import com.tormerel.jtlyanalytics.utils.AssetsUtil;

import org.json.JSONObject;

public class GoogleAnalytics extends AbsAnalytics{

    @Override
    public boolean isSupport() {

        // A null result from the class lookup marks the plugin as unsupported.
        return AssetsUtil.getClass("com.google.firebase.analytics.FirebaseAnalytics") != null;
    }

    private final static String FIREBASE = "FIREBASE_ENABLE_CONFIG";


    @Override
    public boolean isTurnOn(Context ctx) {
        return getConfigParams(ctx, FIREBASE);
    }

    /**
     * Holder idiom: the singleton is created on the first getInstance call.
     */
    private static class AnalyticsInstance{
        private static GoogleAnalytics INSTANCE = new GoogleAnalytics();
    }

    private GoogleAnalytics(){

    }

    public static GoogleAnalytics getInstance(){

        return AnalyticsInstance.INSTANCE;
    }
    @Override
    public void init(Context ctx){
        // When the plugin is not enabled, collection is never switched on here.
        if (!isEnable(ctx)){
            return;
        }
        FirebaseAnalytics.getInstance(ctx).setAnalyticsCollectionEnabled(true);
    }

    @Override
    public void doPointRole(Context ctx, UserExtraData data) {
        if (!isEnable(ctx)){
            return;
        }
        if(data == null){
            return;
        }

        // Reads the role record back from its own JSON. optString returns an empty string for a
        // missing key, so absent fields go to Firebase as empty strings rather than being dropped.
        JSONObject json = data.buildJson();
        String action = json.optString("action");
        String userId = json.optString("userId");
        String roleId = json.optString("roleId");
        String roleName = json.optString("roleName");
        String roleLevel = json.optString("roleLevel");
        String serverId = json.optString("serverId");
        String serverName = json.optString("serverName");
        String channelUserId = json.optString("channelUserId");
        String operateTime = json.optString("operateTime");
        String vipLevel = json.optString("vipLevel");

        // ga_params_1 to ga_params_7 carry the common role fields on every event; the branch below
        // adds keys specific to each event.
        Bundle bundle = new Bundle();
        bundle.putString("ga_params_1", roleId);
        bundle.putString("ga_params_2", roleName);
        bundle.putString("ga_params_3", userId);
        bundle.putString("ga_params_4", serverId);
        bundle.putString("ga_params_5", serverName);
        bundle.putString("ga_params_6",channelUserId);
        bundle.putString("ga_params_7",operateTime);

        // Matching ignores case, so "ev-rolelevelup" still logs LEVEL_UP. Any unmatched action,
        // including an empty one, falls through to ga_others.
        if (action.equalsIgnoreCase("EV-RoleLevelUp")){
            //角色升级
            bundle.putString("level",roleLevel);
            FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
        }else if (action.equalsIgnoreCase("EV-FinishGuide")){
            //完成新手引导
            bundle.putBoolean("ga_params_9", true);
            bundle.putString("ga_params_8", "EV-FinishGuide");
            FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);
        }else if(action.equalsIgnoreCase("EV-VipLevelUp")){
            //vip升级
            bundle.putString("ga_vip_level",vipLevel);
            FirebaseAnalytics.getInstance(ctx).logEvent("ga_viplevel_achieved",bundle);
        }else if(action.equalsIgnoreCase("EV-CreateRole")){
            //创建角色
            FirebaseAnalytics.getInstance(ctx).logEvent("ga_createrole",bundle);
        }else{
            //其他事件
            FirebaseAnalytics.getInstance(ctx).logEvent("ga_others",bundle);
        }

    }



    @Override
    public void loginPoint(Context ctx, String actionId) {
        if (!isEnable(ctx)){
            return;
        }
        // An empty or null id logs nothing and leaves the Firebase user id unchanged. A non-empty
        // id is set as the user id before LOGIN is logged.
        if (TextUtils.isEmpty(actionId)){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.NUMBER_OF_PASSENGERS, actionId);
        FirebaseAnalytics.getInstance(ctx).setUserId(actionId);
        FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    @Override
    public void registPoint(Context ctx, String actionId) {
        if (!isEnable(ctx)){
            return;
        }
        if (TextUtils.isEmpty(actionId)){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, actionId);
        FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    @Override
    public void payPoint(Context ctx, ActionData data) {

        if (!isEnable(ctx)){
            return;
        }
        if(data == null){
            return;
        }
        JSONObject json = data.buildJson();

        // buildJson returns null after a JSONException, in which case no purchase is logged.
        if (json == null){
            return;
        }

        // The keys read here (zfMn, zfId, amountType, buyProductId, state) are the ones
        // ActionData.buildJson writes. optString turns the numeric price into text, so 6.0 is sent
        // as "6.0". Quantity is fixed at 1.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.PRICE, json.optString("zfMn"));
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, json.optString("amountType"));
        bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, json.optString("buyProductId"));
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, json.optString("zfId"));
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, json.optString("state"));

        FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);

    }

    @Override
    public String getAnalyticsPluginName() {
        return "GoogleAnalytics";
    }
}
