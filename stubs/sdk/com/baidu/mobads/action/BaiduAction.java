package com.baidu.mobads.action;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for Baidu's OCPC action SDK (not part of the app; an ad service the registries do not
 * serve), with the members the app calls. It sends nothing: each call is kept in {@link #calls}.
 */
public final class BaiduAction {

    /** Each call, as "method arguments", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private BaiduAction() {
    }

    public static void setPrintLog(boolean print) {
    }

    public static void init(Context context, long actionSetId, String secretKey) {
        calls.add("init " + actionSetId);
    }

    public static void setOaid(String oaid) {
        calls.add("setOaid " + oaid);
    }

    public static void setActivateInterval(Context context, int days) {
        calls.add("setActivateInterval " + days);
    }

    public static void logAction(String action) {
        calls.add("logAction " + action);
    }

    public static void logAction(String action, JSONObject params) {
        calls.add("logAction " + action + " " + params);
    }

    public static void setPrivacyStatus(int status) {
        calls.add("setPrivacyStatus " + status);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
