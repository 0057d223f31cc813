package com.torrevan.logic.manager.impl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.torrevan.baselib.https.bean.ResultBean;
import com.torrevan.baselib.https.callback.GsonCallback;
import com.torrevan.baselib.io.google.gson.Gson;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.DeviceUtils;
import com.torrevan.logic.api.ApiClient;
import com.torrevan.logic.api.ApiUrls;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.configs.ThemeConfig;
import com.torrevan.logic.login.bean.response.SdkInitReposeBean;
import com.torrevan.logic.manager.IGameCallBack;
import com.torrevan.plugin.antiaddiction.AntiAddictionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's context (the application's, from app start) and its init: fetches the SDK config from
 * /login/user/init and applies it to the anti-addiction plugin, the login screens' theme and methods,
 * the WeChat ids and the web screens' URLs.
 */
public class AccountStore extends ContextWrapper {

    private static AccountStore instance;
    private static Activity currentActivity;
    private static SdkInitReposeBean config;

    private AccountStore(Context base) {
        super(base);
    }

    /** Gives the store its context; the later call (with the Application) replaces the first. */
    public static synchronized void attach(Context context) {
        instance = new AccountStore(context);
    }

    public static AccountStore getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The config of the last init, or null before it. */
    public static SdkInitReposeBean getConfig() {
        return config;
    }

    /** The login methods of the config, e.g. "MOBILE|CUSTOMER|VISITOR". */
    public static String getLoginMethods() {
        return config == null || TextUtils.isEmpty(config.getLoginMethods()) ? "CUSTOMER" : config.getLoginMethods();
    }

    /** The body of the init and activation reports: the common block and the device's ids. */
    public static Object buildReportParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceInfo", DeviceUtils.getDeviceMsg(context, new HashMap<String, String>()));
        params.put("common", DeviceUtils.getCommonBean());
        return params;
    }

    public static void init(final Activity activity, boolean showWelcomePg, final IGameCallBack<String> callBack) {
        if (instance == null) {
            attach(activity.getApplicationContext());
        }
        String body = new Gson().toJson(buildReportParams(activity));
        ApiClient.getInstance().postSigned(activity, ApiUrls.userInitPath, body, new GsonCallback<ResultBean<SdkInitReposeBean>>() {
            @Override
            public void onFinish(ResultBean<SdkInitReposeBean> resultBean) {
                SdkInitReposeBean data = resultBean.getData();
                if (data == null) {
                    callBack.onFailure(-1, "初始化配置为空");
                    return;
                }
                apply(activity, data);
                boolean started = AntiAddictionManager.getInstance().init(activity, data.getRealNameConfig(),
                        data.getRealNameTextVersion(), new AntiAddictionManager.InitCallBack() {
                            @Override
                            public void state(int state, String msg) {
                                if (state == AntiAddictionManager.INIT_SUCCESS) {
                                    callBack.onSuccess("初始化成功");
                                } else {
                                    callBack.onFailure(state, msg);
                                }
                            }
                        });
                if (!started) {
                    callBack.onSuccess("初始化成功");
                }
            }

            @Override
            public void onFailure(ResultBean<SdkInitReposeBean> resultBean) {
                LogUtils.e("init failed: " + (resultBean == null ? "no answer" : resultBean.getMsg()));
                callBack.onFailure(resultBean == null ? -1 : resultBean.getCode(),
                        resultBean == null ? "初始化失败" : resultBean.getMsg());
            }
        });
    }

    /** Hands the config to the parts that read it. */
    private static void apply(Context context, SdkInitReposeBean data) {
        config = data;
        new ThemeConfig().applyTheme(context, data.isLogoInvisible(),
                data.getLoginImages() == null ? new HashMap<String, String>() : data.getLoginImages());
        // WeChat's app id and secret, which the access-token request reads from these two fields.
        AppState.wechatAppId = data.getWechatAppId();
        AppState.wechatSecret = data.getWechatSecret();
        ApiUrls.payReferer = data.getPayReferer();
        // The web screens' bridge takes these two as the service URL and the game convention URL.
        AppState.customerServiceUrl = data.getCustomerServiceUrl();
        AppState.gameConventionUrl = data.getGameConventionUrl();
    }
}
