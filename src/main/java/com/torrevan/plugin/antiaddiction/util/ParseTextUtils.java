package com.torrevan.plugin.antiaddiction.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torrevan.baselib.io.google.gson.Gson;
import com.torrevan.plugin.antiaddiction.bean.RealNameConfigBean;
import com.torrevan.plugin.antiaddiction.bean.RealNameTextBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Applies the real-name config to Constant, keeps the real-name texts by key with their version,
 * and picks the pay-limit text for a pay answer.
 */
public class ParseTextUtils {

    private static final String TEXTS_FILE = "antiaddiction_texts";

    /** Limit codes a refused payment carries (sdkPayInfoCode). */
    public static final int PAY_LIMIT_NO_REAL_NAME = 1;
    public static final int PAY_LIMIT_UNDER_8 = 2;
    public static final int PAY_LIMIT_SINGLE = 3;
    public static final int PAY_LIMIT_MONTH = 4;

    /** The limit code of the last pay-limit text. */
    public static int limitType;

    private static RealNameTextBean sRealNameTextBean;

    public static void parseRealNameConfig(RealNameConfigBean bean) {
        if (bean == null) {
            return;
        }
        Constant.NEEDLOGINAUTH = bean.isNeedLoginAuth();
        Constant.NEEDPAYAUTH = bean.isNeedPayAuth();
        Constant.GAMETIMELIMIT = bean.isGameTimeLimit();
        if (bean.getReportInterval() > 0) {
            Constant.REPORTINTERVAL = bean.getReportInterval();
        }
        Constant.GAME_TIME_LIMIT_TYPE = bean.getLimitType();
        Constant.AUTHURL = bean.getAuthUrl() == null ? "" : bean.getAuthUrl();
    }

    /** The stored text of {@code key}, or "" when there is none. */
    public static String getRealnametext(Context context, String key) {
        return texts(context).getString(key, "");
    }

    /** Stores the texts the bean holds under their keys, and the version they belong to. */
    public static void parseRealNameText(Context context, String version, RealNameTextBean bean) {
        sRealNameTextBean = bean;
        SharedPreferences.Editor editor = texts(context).edit().putString("version", version);
        try {
            JSONObject json = new JSONObject(new Gson().toJson(bean));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                editor.putString(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    public static RealNameTextBean getsRealNameTextBean() {
        return sRealNameTextBean;
    }

    /**
     * The tip for a pay answer: none when the payment went through ({@code paymentSuccess} 1);
     * else the text of the limit code. An unverified user gets the real-name notice instead.
     */
    public static String switchCode(Activity activity, int paymentSuccess, int sdkPayInfoCode) {
        limitType = sdkPayInfoCode;
        if (paymentSuccess == 1) {
            return "";
        }
        switch (sdkPayInfoCode) {
            case PAY_LIMIT_NO_REAL_NAME:
                AntiAddictionDialogs.showRealNameDialog(activity, 2);
                return "";
            case PAY_LIMIT_UNDER_8:
                return getRealnametext(activity, "ChargeLimitTipsUnder8");
            case PAY_LIMIT_SINGLE:
                return getRealnametext(activity, "ChargeLimitTipsSingle");
            case PAY_LIMIT_MONTH:
                return getRealnametext(activity, "ChargeLimitTipsMonth");
            default:
                return "";
        }
    }

    private static SharedPreferences texts(Context context) {
        return context.getSharedPreferences(TEXTS_FILE, Context.MODE_PRIVATE);
    }
}
