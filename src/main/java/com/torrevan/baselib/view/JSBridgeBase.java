package com.torrevan.baselib.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 * Base of the objects that a web page of the SDK calls through DWebView. Every reply has the form
 * {"method", "platform":"1", "content"}; the reply to a page's call carries the session this bridge
 * was made with, and returnString(method, content) pushes content to the page's handler "method".
 */
public abstract class JSBridgeBase {

    /** The screen that shows the page: token notices. */
    public interface JSInterface {
        void updataNoticeView(int code);
    }

    private final Activity activity;
    private final JSONObject session = new JSONObject();

    public JSBridgeBase(Activity activity, String token, String serverUrl, String userId, String gameConventionUrl,
                        String childRuleUrl, String privacyAgreementUrl, String userAgreementUrl, String mobile,
                        boolean showLogo) {
        this.activity = activity;
        try {
            session.put("token", token).put("serverUrl", serverUrl).put("userId", userId)
                    .put("gameConventionUrl", gameConventionUrl).put("childRuleUrl", childRuleUrl)
                    .put("privacyAgreementUrl", privacyAgreementUrl).put("userAgreementUrl", userAgreementUrl)
                    .put("mobile", mobile).put("showLogo", showLogo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The page reports which bottom button the user chose. */
    public abstract void bottomButtonCall(String value);

    /** The reply to the page's call {@code method}, with the session as its content. */
    protected String returnString(String method) {
        return reply(method, session).toString();
    }

    /** Sends {@code content} to the page's handler {@code method}; returns what was sent. */
    public String returnString(final String method, JSONObject content) throws JSONException {
        final String json = reply(method, content).toString();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DWebView web = findWebView(activity.getWindow().getDecorView());
                if (web != null) {
                    web.callHandler(method, new Object[]{json});
                }
            }
        });
        return json;
    }

    /** Sends the time spent on the page the user picked with a bottom button. */
    public void parseTypeTwoData(JSONObject data) throws JSONException {
        returnString("bottomButtonCall", data);
    }

    private static JSONObject reply(String method, JSONObject content) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", method).put("platform", "1").put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static DWebView findWebView(View view) {
        if (view instanceof DWebView) {
            return (DWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DWebView web = findWebView(group.getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }
}
