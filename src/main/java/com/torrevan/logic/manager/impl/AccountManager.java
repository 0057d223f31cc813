package com.torrevan.logic.manager.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.torrevan.baselib.data.AccountBean;
import com.torrevan.baselib.io.google.gson.Gson;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.DBHelper;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.view.captcha.CaptchaLimitingManager;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.login.bean.response.BindPhoneResult;
import com.torrevan.logic.login.bean.response.LoginResult;
import com.torrevan.logic.login.ui.dialog.AutoLoginDialog;
import com.torrevan.logic.login.ui.view.LoginViewManager;
import com.torrevan.logic.manager.IGameCallBack;
import com.torrevan.logic.util.LoginRequests;
import com.torrevan.logic.util.ViewLoginHelper;
import com.torrevan.plugin.antiaddiction.AntiAddictionManager;

/**
 * The account session between the game, the login screens and the anti-addiction plugin: opens the
 * login (auto-login with the stored token, else the login screens), starts the anti-addiction check
 * and fills the service screens' session values after a login, and ends the session on logout,
 * account switch and anti-addiction kicks, telling the game's logout listener.
 */
public class AccountManager {

    /** Told when a phone has been bound. */
    public interface PhoneBindListener {
        void onCompleted();
    }

    private static final AccountManager INSTANCE = new AccountManager();

    private Activity gameActivity;
    private IGameCallBack<LoginResult> gameCallBack;
    private IGameCallBack<String> logoutListener;
    private IGameCallBack<BindPhoneResult> bindListener;

    /** What the login screens report to: starts the session, then answers the game. */
    private final IGameCallBack<LoginResult> loginCallBack = new IGameCallBack<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            startSession();
            if (gameCallBack != null) {
                gameCallBack.onSuccess(result);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // While a phone is being bound, the failure is the binding's (the user centre's has no listener).
            if (LoginViewManager.getInstance().isBinding()) {
                if (bindListener != null) {
                    bindListener.onFailure(code, msg);
                }
            } else if (gameCallBack != null) {
                gameCallBack.onFailure(code, msg);
            }
        }
    };

    private final AntiAddictionManager.AntiCallBack antiCallBack = new AntiAddictionManager.AntiCallBack() {
        @Override
        public void state(int state, String msg) {
            LogUtils.i("EDF", "anti-addiction state " + state + " " + msg);
            // 201/202: the minor limit's switch account and time-up; 203/204 the guest limit's switch
            // account; 205 limited after a query; 206 the token expired on the real-name page.
            if (state >= 201 && state <= 206) {
                logout(gameActivity, state);
            }
        }
    };

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void login(final Activity activity, IGameCallBack<LoginResult> callBack) {
        gameActivity = activity;
        gameCallBack = callBack;
        AccountBean account = AccountHelper.initAccount(AccountStore.getContext());
        if (AppState.isAutoLoginEnabled && account != null && !TextUtils.isEmpty(account.mUserToken)) {
            AutoLoginDialog dialog = new AutoLoginDialog(activity, account, null);
            // Offline, an empty token or a failed token login leave no session: the login screens follow.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (TextUtils.isEmpty(AppState.userToken) && !LoginViewManager.getInstance().isShowing()) {
                        LoginViewManager.getInstance().showLoginPage(activity, LoginViewManager.getInstance().startPage(activity));
                    }
                }
            });
            dialog.show();
        } else {
            LoginViewManager.getInstance().showLoginPage(activity, LoginViewManager.getInstance().startPage(activity));
        }
    }

    /** Opens the login screens on {@code pageType} for another account; the game's callback stays. */
    public void login(Activity activity, int pageType) {
        LoginViewManager.getInstance().showLoginPage(activity, pageType);
    }

    /** Ends the session (type: why, e.g. 2 the game asked) and tells the logout listener. */
    public void logout(Activity activity, int type) {
        AntiAddictionManager.getInstance().clear(activity);
        forgetStoredToken();
        AppState.clearSession();
        CaptchaLimitingManager.getInstance().initParams(null, 0);
        if (logoutListener != null) {
            logoutListener.onSuccess("已退出登录(" + type + ")");
        }
    }

    /**
     * Before a phone is bound the server ends the session that the stored token opens; the current
     * token still signs the binding request.
     */
    public void logout() {
        forgetStoredToken();
    }

    public void switchAccount(Activity activity) {
        logout(activity, 2);
        LoginViewManager.getInstance().showLoginPage(activity, LoginViewManager.getInstance().startPage(activity));
    }

    public void setLogoutStateListener(Context context, IGameCallBack<String> callBack) {
        logoutListener = callBack;
    }

    public void bindPhone(Activity activity, IGameCallBack<BindPhoneResult> callBack) {
        if (TextUtils.isEmpty(AppState.userToken)) {
            callBack.onFailure(-1, GetResUtils.getString(activity, "login_user_logout_state"));
            return;
        }
        bindListener = callBack;
        LoginViewManager.getInstance().showBindPage(activity);
    }

    /** The user centre's binding: the page's activity hears of it, not the game. */
    public void bindPhone(Activity activity) {
        bindListener = null;
        LoginViewManager.getInstance().showBindPage(activity);
    }

    public IGameCallBack<LoginResult> getCallback() {
        return loginCallBack;
    }

    public IGameCallBack<LoginResult> getLoginListener() {
        return loginCallBack;
    }

    /** None: the binding's code page closes itself (LoginViewManager.refreshLoginView), the bind listener answers. */
    public PhoneBindListener getPhoneListener() {
        return null;
    }

    public IGameCallBack<BindPhoneResult> getBindListener() {
        return bindListener;
    }

    /** After a login: the service screens' session values, the agreement report and the anti-addiction check. */
    private void startSession() {
        UserCenterManager.fillServiceParams();
        Activity activity = gameActivity != null ? gameActivity : AccountStore.getCurrentActivity();
        if (AppState.agreedInPrivacyDialog && !AppState.isAgreeAgreement) {
            // Agreed in the privacy dialog on this start; the server has no agreement for this user yet.
            LoginRequests.reportAgreePrivacy(activity, 1);
        }
        AntiAddictionManager anti = AntiAddictionManager.getInstance();
        anti.setAntiCallBack(antiCallBack);
        anti.antiStart(activity, AppState.userToken, String.valueOf(AppState.userId),
                AppState.realNameInfo == null ? "" : new Gson().toJson(AppState.realNameInfo),
                AppState.customerServiceUrl, AppState.gameConventionUrl, AppState.childRuleUrl, AppState.privacyAgreementUrl, AppState.userAgreementUrl,
                AppState.mobile, AppState.showLogo);
    }

    /** Blanks the stored token of the logged-in account, so that no auto-login resumes it. */
    private void forgetStoredToken() {
        if (TextUtils.isEmpty(AppState.userToken) || AccountStore.getContext() == null) {
            return;
        }
        for (DBHelper.SdkAccount account : AccountHelper.getDbAccountsList(AccountStore.getContext())) {
            if (AppState.userToken.trim().equals(account.userToken)) {
                ViewLoginHelper.updateAccountInfo(AccountStore.getContext(), account);
            }
        }
    }
}
