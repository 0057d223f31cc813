package com.torrevan.baselib.view.captcha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torrevan.baselib.utils.AssetsUtils;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;
import com.torrevan.baselib.view.captcha.view.CaptchaWebActivity;
import com.torrevan.baselib.view.captcha.view.LimitingTipsActivity;
import com.torrevan.baselib.view.captcha.view.ServiceUrlActivity;

import java.util.Map;

/**
 * Opens the screens that stand between a refused request and its retry (rate-limit and network
 * error tips, captcha) and holds the callbacks through which they hand back.
 */
public class CaptchaLimitingManager {

    /** Called by the tips screen: 1 reconnect, 2 refresh, 3 refresh during SDK start. */
    public interface CallHttpRequest {
        void result(int code);
    }

    /** Called by the captcha page: type 1 a finished check (ret, ticket, randstr), 0 its size. */
    public interface JSAndrCallBack {
        void result(int type, Map<String, String> map);
    }

    private static final CaptchaLimitingManager INSTANCE = new CaptchaLimitingManager();

    private CallHttpRequest callHttpRequest;
    private JSAndrCallBack jsAndrCallBack;
    private String captchaAppId;

    public static CaptchaLimitingManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the logged-in user for the customer-service screen and the web bridges. */
    public void initParams(String userToken, long userId) {
        ConstantUtils.USER_TOKEN = userToken;
        ConstantUtils.USER_ID = userId;
    }

    /** Opens the tips screen: viewType 1 rate limit with {@code msg}, 2 network error. */
    public void showLimitingTipsView(Context context, String msg, int viewType, boolean isSdkInitRetry) {
        Intent intent = new Intent(context, LimitingTipsActivity.class);
        intent.putExtra("limitTips", msg);
        intent.putExtra("viewType", viewType);
        intent.putExtra("isSdkInitRetry", isSdkInitRetry);
        start(context, intent);
    }

    public void showCaptchaWeb(Context context) {
        captchaAppId = AssetsUtils.getCaptchaAppId(context);
        start(context, new Intent(context, CaptchaWebActivity.class));
    }

    /** Opens the customer-service screen. */
    public void toWebServer(Activity activity) {
        activity.startActivity(new Intent(activity, ServiceUrlActivity.class));
    }

    public String getCaptchaAppId() {
        return captchaAppId;
    }

    public CallHttpRequest getCallHttpRequest() {
        return callHttpRequest;
    }

    public void setCallHttpRequest(CallHttpRequest callHttpRequest) {
        this.callHttpRequest = callHttpRequest;
    }

    public JSAndrCallBack getJSAndrCallBack() {
        return jsAndrCallBack;
    }

    public void setJSAndrCallBack(JSAndrCallBack jsAndrCallBack) {
        this.jsAndrCallBack = jsAndrCallBack;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
