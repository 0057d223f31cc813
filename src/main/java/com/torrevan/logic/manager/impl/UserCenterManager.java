/*
 * Opens the user centre page and the customer service screen for the current session.
 * showUserCenter needs both a login token and the config that AccountStore keeps after the SDK
 * init; without either it only shows the logged-out toast. With both, it starts
 * WebManagerCenterActivity with the config's user-centre URL and a data string built from the
 * token and user id. showCustomerService first copies AppState's URLs and logo flag into the
 * ConstantUtils statics and only then hands over to CaptchaLimitingManager.
 */
package com.torrevan.logic.manager.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.baselib.view.captcha.CaptchaLimitingManager;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.login.bean.response.SdkInitReposeBean;
import com.torrevan.logic.login.ui.activity.WebManagerCenterActivity;

/**
 * The user centre (the config's H5 page in WebManagerCenterActivity) and the customer service
 * (ServiceUrlActivity with the session's values).
 */
public class UserCenterManager {

    private static final UserCenterManager INSTANCE = new UserCenterManager();

    private UserCenterManager() {
    }

    public static UserCenterManager getInstance() {
        return INSTANCE;
    }

    public void showUserCenter(Activity activity) {
        SdkInitReposeBean config = AccountStore.getConfig();
        // Both checks matter: before the init finishes the config is null, so getUserCenterUrl
        // would throw, and an empty token means no one is logged in.
        if (TextUtils.isEmpty(AppState.userToken) || config == null) {
            ToastUtils.show(activity, GetResUtils.getString(activity, "login_user_logout_state"));
            return;
        }
        Intent intent = new Intent(activity, WebManagerCenterActivity.class);
        intent.putExtra("loadUrl", config.getUserCenterUrl());
        // For example, token "abc" and id 42 give "token=abc&userId=42"; the values are joined as
        // they are, without URL encoding.
        intent.putExtra("data", "token=" + AppState.userToken + "&userId=" + AppState.userId);
        // False tells the shared web activity this is not the cashier; PayManager opens the same
        // activity with true.
        intent.putExtra("isPay", false);
        activity.startActivity(intent);
    }

    public void showCustomerService(Activity activity) {
        // Must run first so the service screen reads this session's URLs, not whatever an earlier
        // call left in ConstantUtils.
        fillServiceParams();
        CaptchaLimitingManager.getInstance().toWebServer(activity);
    }

    /** The session's values that the service screen and its bridge read (the login sets token and id). */
    static void fillServiceParams() {
        ConstantUtils.SERVER_URL = AppState.customerServiceUrl;
        ConstantUtils.gameConventionUrl = AppState.gameConventionUrl;
        ConstantUtils.childRuleUrl = AppState.childRuleUrl;
        ConstantUtils.privacyAgreementUrl = AppState.privacyAgreementUrl;
        ConstantUtils.userAgreementUrl = AppState.userAgreementUrl;
        ConstantUtils.isShowLogo = AppState.showLogo;
    }
}
