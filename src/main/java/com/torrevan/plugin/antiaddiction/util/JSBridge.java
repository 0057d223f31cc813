package com.torrevan.plugin.antiaddiction.util;

import android.app.Activity;

import com.torrevan.baselib.view.JSBridgeBase;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 * The real-name page's bridge: the page asks for the user it verifies, reports an expired token,
 * and goes back to the game when the verification is done.
 */
public class JSBridge extends JSBridgeBase {

    private final Activity activity;
    private final JSInterface jsInterface;
    private final String realNameState;

    public JSBridge(Activity activity, DWebView webView, JSInterface jsInterface, String userId, String realNameState) {
        super(activity,
                Constant.USER_TOKEN,
                Constant.SERVER_URL,
                userId,
                Constant.gameConventionUrl,
                Constant.childRuleUrl,
                Constant.privacyAgreementUrl,
                Constant.userAgreementUrl,
                Constant.userMobile,
                Constant.isShowLogo);
        this.activity = activity;
        this.jsInterface = jsInterface;
        this.realNameState = realNameState;
    }

    @Override
    public void bottomButtonCall(String value) {
    }

    /** The session (token, user id, ...) and the user's real-name status. */
    public String getUserInfo() throws JSONException {
        JSONObject reply = new JSONObject(returnString("getUserInfo"));
        reply.getJSONObject("content").put("realNameState", realNameState);
        return reply.toString();
    }

    /** The page's token expired: {"statusCode":"1101"} shows the re-login overlay. */
    public String handleTokenExpired(String args) throws JSONException {
        final int statusCode = Integer.parseInt(new JSONObject(args).getString("statusCode"));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jsInterface.updataNoticeView(statusCode);
            }
        });
        return returnString("tokenExpired");
    }

    /** The verification is done: back to the game, which then queries the new record. */
    public String handleBackGame() {
        activity.finish();
        return returnString("backGame");
    }
}
