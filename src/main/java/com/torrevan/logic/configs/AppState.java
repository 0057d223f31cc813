/*
 * Process-wide session and UI state kept in static fields, which any caller reads and writes
 * directly, without locking. ApiClient reads packageName and userToken from here for every signed
 * request. clearSession resets only part of this state.
 */
package com.torrevan.logic.configs;

import com.torrevan.logic.login.bean.RealNameInfo;
import com.torrevan.logic.login.ui.view.LoginViewManager;

public class AppState {
    public static String loginAccount = "";
    /**
     * ApiClient takes its Authorization header from userToken, not from this field or from token.
     */
    public static String authorization = "";
    public static final String orderIdPrefix = "PREFIX";
    public static String pendingOrderId = "";
    public static String pendingProductId = "";
    public static String callbackUrl = "";
    public static String payUrl = "";
    public static int screenType = 1;
    public static final String resultSuccess = "SUCCESS";
    public static final String actionConfirm = "CONFIRM";
    public static final String actionPreOrder = "PRE_ORDER";
    public static String lastOrderId = "";
    public static final int requestCode = 100;
    public static final String confirmDialogTag = "ConfirmDialog";
    public static final String errorDialogTag = "ErrorExceptionTipsDialog";
    public static final String exitDialogTag = "ExitDialog";
    public static final String autoLoginDialogTag = "LoginAutoLoginDialog";
    public static final String privacyDialogTag = "PrivacyDialog";
    public static final String emailCodeDialogTag = "LoginEmailInputCodeDialog";
    public static final String emailRegisteredDialogTag = "LoginEmailRegisteredDialog";
    public static final String emailPasswordDialogTag = "LoginEmailSettingPsdDialog";
    /**
     * ApiClient sends packageName as the "p" query parameter and drops it while it is empty.
     */
    public static String packageName = "";
    /**
     * ApiClient uses userToken as the Authorization header value and omits the header while it is
     * empty.
     */
    public static String userToken = "";
    public static long userId = 0L;
    public static boolean isVisitorLogin = false;
    public static RealNameInfo realNameInfo = null;
    public static boolean showLogo = true;
    public static boolean isAutoLoginEnabled = true;
    public static boolean isEmailLoginEnabled = true;
    public static boolean isVisitorMode = false;
    public static boolean isPaymentPending = false;
    public static boolean isCodeSent = false;
    public static boolean isLoginInProgress = false;
    /**
     * These agreement and service URLs start as null rather than "", so code that dereferences one
     * before it is set gets a NullPointerException.
     */
    public static String userAgreementUrl = null;
    public static String privacyAgreementUrl = null;
    public static String gameConventionUrl = null;
    public static String childRuleUrl = null;
    public static boolean agreedInPrivacyDialog = false;
    public static boolean isAgreeAgreement = false;
    public static String mobile = null;
    public static String nickName = null;
    public static String customerServiceUrl = null;
    public static String token = null;
    /**
     * isPrivacyAccepted starts true, while isAgreeAgreement and agreedInPrivacyDialog start false.
     */
    public static boolean isPrivacyAccepted = true;
    public static String loginTypeName = null;
    /**
     * The WeChat id and secret start empty and are not final, so they hold values only once
     * something assigns them at runtime.
     */
    public static String wechatAppId = "";
    public static String wechatSecret = "";
    
    /**
     * Only userToken, realNameInfo and the login views are reset. packageName, userId and every other
     * field keep their values.
     */
    public static void clearSession() {
        userToken = "";
        realNameInfo = null;
        LoginViewManager.getInstance().reset();
    }
}
