/*
 * Connects a DWebView page hosted in ServiceUrlActivity to native actions. The constructor passes
 * the shared session values and agreement URLs from ConstantUtils to JSBridgeBase, and reads the
 * "loadUrl" and "data" extras from the starting intent. A token-expiry status is passed to
 * JSInterface.updataNoticeView on the UI thread. A switch-account request closes the activity, and
 * a refresh reloads the starting URL. Each handler returns returnString with its action name.
 */
package com.torrevan.baselib.view.captcha.util;

import android.app.Activity;
import android.text.TextUtils;

import com.torrevan.baselib.view.JSBridgeBase;
import com.torrevan.baselib.view.captcha.view.ServiceUrlActivity;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 *
 * JS交互类：
 */
public class ServiceUrlJsBridge extends JSBridgeBase {

    private ServiceUrlActivity   activity;
    private DWebView             webView;
    private String               loadUrl;
    private String               data;
    private JSInterface          jsInterface;

    public ServiceUrlJsBridge(Activity activity, DWebView webView, JSInterface jsInterface) {

        // The ConstantUtils values are read now, so later changes to those static fields do not
        // reach this bridge. USER_ID is a long and is passed as text.
        super(activity,
                ConstantUtils.USER_TOKEN,
                ConstantUtils.SERVER_URL,
                String.valueOf(ConstantUtils.USER_ID),
                ConstantUtils.gameConventionUrl,
                ConstantUtils.childRuleUrl,
                ConstantUtils.privacyAgreementUrl,
                ConstantUtils.userAgreementUrl,
                "",
                ConstantUtils.isShowLogo);

        // Throws ClassCastException if the given activity is not a ServiceUrlActivity.
        this.activity = (ServiceUrlActivity) activity;
        this.webView = webView;
        // Read once at construction; handleRefreshWebView rebuilds its URL from these two extras.
        loadUrl = activity.getIntent().getStringExtra("loadUrl");
        data = activity.getIntent().getStringExtra("data");
        this.jsInterface = jsInterface;
    }

    @Override
    public void bottomButtonCall(String value) {

    }

    /**
     * token过期 服务端主动下线
     * @param args 包含statusCode的JSON
     * @return
     * @throws JSONException
     */
    public String handleTokenExpired(String args) throws JSONException {
        // args must be a JSON object with a statusCode. getString throws JSONException if it is
        // absent, and parseInt throws NumberFormatException unless it is an integer, e.g. "1101"
        // gives 1101.
        JSONObject callMsg = new JSONObject(args);
        String statusCode = callMsg.getString("statusCode");
        // Final so the Runnable can capture it.
        final int code = Integer.parseInt(statusCode);
        // The page calls in on its own thread; views change on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jsInterface.updataNoticeView(code);
            }
        });
        return returnString("tokenExpired");
    }

    /**
     * 切换账号
     * @return
     * @throws JSONException
     */
    public String handleSwitchAccount() throws JSONException {
        // Returns the action name even when there is no activity to close.
        if (activity != null) {
            activity.finish();
        }
        return returnString("switchAccount");
    }

    /**
     * 刷新页面
     * @return
     * @throws JSONException
     */
    public String handleRefreshWebView() throws JSONException {

        // With an empty loadUrl nothing reloads, but the action name is still returned.
        if (!TextUtils.isEmpty(loadUrl)) {
            String url = "";
            if (!TextUtils.isEmpty(data)) {
                url = loadUrl + "?" + data;
            } else {
                url = loadUrl;
            }
            final String target = url;
            // The page calls in on its own thread; the WebView is used on the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(target);
                }
            });
        }

        return returnString("refreshWebView");
    }

}
