/*
 * Static helpers behind the login screens: saving a successful login, validating input, small view
 * and formatting utilities, and mapping screens and button keys to analytics event codes.
 * saveLoginAccount stores the account, then onLoginSuccess copies the response into shared
 * AppState fields, dismisses the login view and calls AccountManager's callback. reportLoginUiTime
 * and reportLoginClick first map a panel type, and for clicks also a key, to an event code, and
 * they send nothing when no code matches. The only mutable state kept here is lastClickTime, which
 * isNotFastClick uses.
 */
package com.torrevan.logic.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.utils.DBHelper;
import com.torrevan.baselib.utils.ErrorTipsUtils;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.InputCheckerUtils;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.baselib.view.captcha.CaptchaLimitingManager;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.configs.LoginConstants;
import com.torrevan.logic.login.bean.response.AccountPsdLoginBean;
import com.torrevan.logic.login.bean.response.LoginResult;
import com.torrevan.logic.login.ui.activity.WebManagerCenterActivity;
import com.torrevan.logic.login.ui.view.LoginViewManager;
import com.torrevan.logic.manager.impl.AccountManager;
import com.torrevan.logic.manager.impl.AccountStore;
import com.torrevan.plugin.antiaddiction.util.CommonUtils;
import com.torrevan.plugin.eventlog.StatisticsTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面相关工具方法
 */
public class ViewLoginHelper {

    /**
     * Time in ms of the last accepted click. It starts at 0, so the first isNotFastClick call
     * passes, and it is shared by every caller in the process, not kept per button.
     */
    private static long lastClickTime;

    /**
     * Stores the account and completes the login only when the bean is present, has a token and
     * has a non-zero user id; if any of these is missing, it returns silently without calling the
     * callback.
     */
    public static void saveLoginAccount(String username, int loginType, AccountPsdLoginBean beanResult) {
        if (beanResult == null) {
            return;
        }
        if (TextUtils.isEmpty(beanResult.getUserToken())) {
            return;
        }
        // The trimmed token is stored; a token of only spaces passes the check above and is
        // stopped here.
        String token = beanResult.getUserToken().trim();
        long userId = beanResult.getUserId();
        long timestamp = beanResult.getLoginTime();
        if (TextUtils.isEmpty(token) || 0 == userId) {
            return;
        }
        // A failed database write is only logged; the login still completes through
        // onLoginSuccess.
        try {
            AccountHelper.updateAccount(AccountStore.getContext(), username, userId, token, loginType, false, timestamp);
        } catch (Exception e) {
            LogUtils.e(e);
            e.printStackTrace();
        }
        onLoginSuccess(beanResult);

    }

    /**
     * Builds the LoginResult for the game callback and updates the shared login state. The
     * callback runs last, so it already sees the new AppState values and a dismissed login view.
     */
    private static void onLoginSuccess(AccountPsdLoginBean response) {
        LoginResult userInfo = new LoginResult();
        userInfo.setSign(response.getSign());
        userInfo.setUserId(response.getUserId());
        userInfo.setTimestamp(response.getLoginTime());
        userInfo.setMobile(response.getMobile());
        userInfo.setNewProductUser(response.isNewProductUser());

        // The click and UI-time reports in this class send AppState.userId, so they carry this
        // user id.
        AppState.userToken = response.getUserToken();
        AppState.realNameInfo = response.getRealNameInfo();
        AppState.userId = response.getUserId();
        AppState.isAgreeAgreement = response.isAgreeAgreement();
        AppState.mobile=response.getMobile();
        // 初始化图像验证码数据
        CaptchaLimitingManager.getInstance().initParams(response.getUserToken(), response.getUserId());

        //埋点统计 注册/登录
        if (response.isNewProductUser()) {
            //注册
            StatisticsTools.register("Account");
        } else {
            //登录
            StatisticsTools.login("Login");
        }
        LoginViewManager.getInstance().dismiss();
        AppState.isPrivacyAccepted = true;
        // The callback is optional; without one, the login still updates state and closes the
        // view.
        if (AccountManager.getInstance().getCallback() != null)
            AccountManager.getInstance().getCallback().onSuccess(userInfo);
    }

    /**
     * 显示登录错误提示并回调失败
     */
    public static void showLoginError(Context context, int code, String errorMessage) {
        // The server code goes only to the error tips; the callback always receives -1 along with
        // the message.
        ErrorTipsUtils.showErrorTips(context, GetResUtils.getString(context, "api_server_error"), code, errorMessage);
        if (AccountManager.getInstance().getCallback() != null)
            AccountManager.getInstance().getCallback().onFailure(-1, errorMessage);
    }

    /**
     * Rewrites the stored account with an empty token while keeping its name, id, type, privacy
     * flag and last login time.
     */
    public static void updateAccountInfo(Context context, DBHelper.SdkAccount dbAccount) {
        if (dbAccount == null) {
            return;
        }
        AccountHelper.updateAccount(context, dbAccount.userName, dbAccount.userId, "",
                dbAccount.loginType, dbAccount.isAgreementPrivacy, dbAccount.lastLoginTime);
    }

    /**
     * Wraps the status as {"status":status} and passes it to the activity's notifyBindPhone; any
     * other Context type is ignored.
     */
    public static void sendWebViewStatus(Context context, String status) {
        if (context instanceof WebManagerCenterActivity) {
            JSONObject object;
            try {
                object = new JSONObject();
                object.put("status", status);
                ((WebManagerCenterActivity) context).notifyBindPhone(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 密码可视切换
     *
     * @param index             0：密码登录，1：注册界面
     */
    public static void togglePasswordVisibility(Context context, boolean isChecked, EditText editPsd, ImageView ivPasswordSetting, int index) {
        // 改变EditText的显示模式
        if (isChecked) {
            //显示
            if (index == 0) {
                CommonUtils.doPointClickData(context, "EV-CK-LGPW-02", null
                        , String.valueOf(AppState.userId));
            } else if (1 == index) {
                CommonUtils.doPointClickData(context, "EV-CK-RGPW-02", null
                        , String.valueOf(AppState.userId));
            }
            // The field toggles for any index, but only 0 and 1 send a click event.
            editPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivPasswordSetting.setImageResource(GetResUtils.getDrawableId(context, "login_password_invisible"));
        } else {
            //隐藏
            if (index == 0) {
                CommonUtils.doPointClickData(context, "EV-CK-LGPW-01", null
                        , String.valueOf(AppState.userId));
            } else if (1 == index) {
                CommonUtils.doPointClickData(context, "EV-CK-RGPW-01", null
                        , String.valueOf(AppState.userId));
            }
            // Unchecked masks the text again using the password transformation.
            editPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivPasswordSetting.setImageResource(GetResUtils.getDrawableId(context, "login_password_visible"));
        }
    }

    /**
     * Acts only on devices whose manufacturer is Huawei, ignoring case, and only when the focused
     * view is an EditText whose input type equals one of the two tested values exactly; in every
     * other case the keyboard is left as it is.
     */
    public static void hideKeyboardOnHuawei(Context context) {
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")
                && context instanceof Activity) {
            View view = ((Activity) context).getWindow().getDecorView().findFocus();
            if (view instanceof EditText) {
                EditText editText = ((EditText) view);
                if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD) ||
                        editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false: empty
     * fields, username format, password format, confirmation match, agreement checkbox, then
     * network. confirmPwd is read only when isMatch is true, so login screens can pass null for
     * it.
     */
    public static boolean validateLoginInput(Context context, String userName, String pwd, boolean isMatch
            , String confirmPwd) {
        hideKeyboardOnHuawei(context);
        // With isMatch set, an empty confirmation counts as a missing field and gets the same
        // toast as an empty name or password.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd) || (isMatch && TextUtils.isEmpty(confirmPwd))) {
            ToastUtils.show(context, context.getString(GetResUtils.getStringId(context, "login_account_psd_null_tips")));
            return false;
        }
        if (!InputCheckerUtils.IS_OK.equals(InputCheckerUtils.checkUsername(userName, context))) {
            ToastUtils.show(context, context.getString(GetResUtils.getStringId(context, "login_account_wrong_tips")));
            return false;
        }
        // The password, and with isMatch the confirmation too, must pass checkPassword before the
        // two are compared for equality.
        if (!InputCheckerUtils.IS_OK.equals(InputCheckerUtils.checkPassword(pwd, context))
                || (isMatch && !InputCheckerUtils.IS_OK.equals(InputCheckerUtils.checkPassword(confirmPwd, context)))) {
            ToastUtils.show(context, context.getString(GetResUtils.getStringId(context, "login_password_wrong_tips")));
            return false;
        }
        if (isMatch && !pwd.equals(confirmPwd)) {
            ToastUtils.show(context, context.getString(GetResUtils.getStringId(context, "login_password_not_equal_tips")));
            return false;
        }
        if (!LoginViewManager.getInstance().isAgreementChecked()) {
            ToastUtils.show(context, context.getString(GetResUtils.getStringId(context, "login_user_terms_tips")));
            return false;
        }
        // Network is tested last, so format errors are still shown while offline.
        if (!AndroidSystemUtils.isNetworkConnected(context)) {
            ToastUtils.show(context, context.getString(GetResUtils.getStringId(context, "network_disconnect_tips")));
            return false;
        }
        return true;
    }

    /**
     * 防止快速重复点击
     */
    public static boolean isNotFastClick() {
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - lastClickTime;
        // A click within 1000 ms of the last accepted click, 1000 included, is rejected and
        // lastClickTime stays unchanged. Clicks at 800, 1000 and 1200 ms after an accepted one
        // give false, false, true.
        if (delta <= 1000L) {
            return false;
        }
        // The clock is read again here, so the stored time can be slightly later than currentTime.
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Shrinks the whole hint to 14 dp while typed text keeps the field's own size; the span runs
     * from index 0 to the hint's length.
     */
    public static void setSmallHint(EditText editText, String hintText) {
        SpannableString spannableString = new SpannableString(hintText);
        AbsoluteSizeSpan spanAbsoluteSize = new AbsoluteSizeSpan(14, true);  // true: dp
        spannableString.setSpan(spanAbsoluteSize, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString spannedString = new SpannedString(spannableString);
        editText.setHint(spannedString);
    }

    /**
     * Rounds to the nearest whole pixel and then returns it as a float: 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28, so the result is 28.0.
     */
    public static float dpToPx(Activity activity, float dpValue) {
        float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Only ORIENTATION_LANDSCAPE counts; portrait and undefined both give false.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Replaces every run of 3+4+4 digits with its middle four masked, so "12345678901" becomes
     * "123****8901". Text with fewer than 11 consecutive digits comes back unchanged, and a null
     * argument throws NullPointerException.
     */
    public static String maskPhoneNumber(String phoneNumber) {
        return phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * Takes the first bucket the elapsed time fits and divides with integers, so values truncate:
     * 90 minutes (5,400,000 ms) shows 1 hour, and 3 days 23 hours shows 3 days. Seven days or more
     * shows the date itself, using the "edf_time_format" resource pattern. A lastLoginTime in the
     * future gives a negative difference and falls into the first bucket.
     */
    public static String formatLastLoginTime(Context context, long lastLoginTime) {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastLoginTime;
        String lastLoginLabel = context.getString(GetResUtils.getStringId(context, "edf_last_login"));
        StringBuilder lastLogin = new StringBuilder();
        lastLogin.append(lastLoginLabel).append(" ");
        // The thresholds are 60,000, 3,600,000, 86,400,000 and 604,800,000 ms, and all of them fit
        // in int arithmetic.
        if (timeDiff < 60 * 1000) {
            lastLogin.append(context.getString(GetResUtils.getStringId(context, "edf_just_a_moment_ago")));
        } else if (timeDiff < 60 * 60 * 1000) {
            lastLogin.append(timeDiff / (60 * 1000)).append(context.getString(GetResUtils.getStringId(context, "edf_minutes_ago")));
        } else if (timeDiff < 24 * 60 * 60 * 1000) {
            lastLogin.append(timeDiff / (60 * 60 * 1000)).append(context.getString(GetResUtils.getStringId(context, "edf_hours_ago")));
        } else if (timeDiff < 7 * 24 * 60 * 60 * 1000) {
            lastLogin.append(timeDiff / (24 * 60 * 60 * 1000)).append(context.getString(GetResUtils.getStringId(context, "edf_days_ago")));
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(GetResUtils.getStringId(context, "edf_time_format")));
            lastLogin.append(dateFormat.format(new Date(lastLoginTime)));
        }
        return lastLogin.toString();
    }

    /**
     * Keeps the input order; "APPLE" is always dropped, and "ONE_KEY" is kept only when a SIM card
     * is present. For "ONE_KEY|QQ|APPLE" the result is ["QQ"] without a SIM and ["ONE_KEY","QQ"]
     * with one.
     */
    public static String[] filterLoginTypes(Context context, String loginMethods) {
        // The pipe is escaped because split takes a regular expression.
        String[] methods = loginMethods.split("\\|");
        List<String> list = new ArrayList<>();
        for (String method : methods) {
            // hasSimCard is queried again for every entry.
            if (AndroidSystemUtils.hasSimCard(context) || !method.equals("ONE_KEY")) {
                if (!method.equals("APPLE")) {
                    list.add(method);
                }
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Maps the panel type to a UI code, then sends a start record or an end record with the given
     * time, as isEnd selects.
     */
    public static void reportLoginUiTime(Context context, int loginPannelType, long time, boolean isEnd) {
        String uiType = "";
        // Panel types without a code here, such as pageRegistered, which reportLoginClick does
        // accept, send no UI time.
        switch (loginPannelType) {
            case LoginConstants.pagePhone:
                uiType = "UI-LGPN";
                break;
            case LoginConstants.pageAccount:
                uiType = "UI-LGPW";
                break;
            case LoginConstants.pageOneKey:
                uiType = "UI-LGFL";
                break;
            case LoginConstants.pageSmsCode:
                uiType = "UI-LGCD";
                break;
            case LoginConstants.pageRegister:
                uiType = "UI-RGPW";
                break;
            case LoginConstants.pageHistory:
                uiType = "UI-LGLH";
                break;
            case LoginConstants.pageOtherMethods:
                uiType = "UI-LGOT";
                break;
        }
        if (TextUtils.isEmpty(uiType)) {
            return;
        }
        if (isEnd) {
            CommonUtils.updateUiTimeEnd(context, uiType, time);
        } else {
            // Start events carry AppState.userId; end events carry only the UI type and time.
            CommonUtils.updateUiTimeStart(context, uiType, AppState.userId, time);
        }
    }

    /**
     * Two-level lookup: the panel type picks a per-screen table and the key picks the event inside
     * it. An unknown panel or key leaves event_id empty, and then nothing is sent. For a known
     * panel, key must not be null, because switching on a null String throws NullPointerException.
     */
    public static void reportLoginClick(Context context, int type, String key) {
        String event_id = "";
        switch (type) {
            case LoginConstants.pagePhone:
                event_id = getPhoneLoginEventId(key);
                break;
            case LoginConstants.pageAccount:
                event_id = getPasswordLoginEventId(key);
                break;
            case LoginConstants.pageOneKey:
                event_id = getFastLoginEventId(key);
                break;
            case LoginConstants.pageSmsCode:
                event_id = getCaptchaLoginEventId(key);
                break;
            case LoginConstants.pageRegister:
                event_id = getRegisterPasswordEventId(key);
                break;
            case LoginConstants.pageRegistered:
                event_id = getCompleteInfoEventId(key);
                break;
            case LoginConstants.pageHistory:
                event_id = getLoginHelpEventId(key);
                break;
            case LoginConstants.pageOtherMethods:
                event_id = getOtherLoginEventId(key);
                break;
        }
        if (TextUtils.isEmpty(event_id)) {
            return;
        }
        CommonUtils.doPointClickData(context, event_id, null, String.valueOf(AppState.userId));

    }

    /**
     * Phone-login table: twelve keys, each mapped to its own LGPN code; any other key gives "".
     */
    private static String getPhoneLoginEventId(String key) {
        String event_id = "";
        switch (key) {
            case "ONE_KEY":
                event_id = "EV-CK-LGPN-06";
                break;
            case "QQ":
                event_id = "EV-CK-LGPN-05";
                break;
            case "WECHAT":
                event_id = "EV-CK-LGPN-04";
                break;
            case "VISITOR":
                event_id = "EV-CK-LGPN-02";
                break;
            case "CUSTOMER":
                event_id = "EV-CK-LGPN-07";
                break;
            case "OTHER":
                event_id = "EV-CK-LGPN-08";
                break;
            case "MOBILE":
                event_id = "EV-CK-LGPN-01";
                break;
            case "CHECKBOXPRIVACY":
                event_id = "EV-CK-LGPN-09";
                break;
            case "BACK":
                event_id = "EV-CK-LGPN-12";
                break;
            case "CLOSE":
                event_id = "EV-CK-LGPN-13";
                break;
            case "PRIVACYPOLICY":
                event_id = "EV-CK-LGPN-10";
                break;
            case "USERPRIVACY":
                event_id = "EV-CK-LGPN-11";
                break;

        }
        return event_id;
    }

    /**
     * Password-login table with the same twelve keys as the phone table but LGPW codes. LGPW 01
     * and 02 never come from here; togglePasswordVisibility sends them with index 0.
     */
    private static String getPasswordLoginEventId(String key) {
        String event_id = "";
        switch (key) {
            case "ONE_KEY":
                event_id = "EV-CK-LGPW-10";
                break;
            case "QQ":
                event_id = "EV-CK-LGPW-09";
                break;
            case "WECHAT":
                event_id = "EV-CK-LGPW-08";
                break;
            case "VISITOR":
                event_id = "EV-CK-LGPW-06";
                break;
            case "CUSTOMER":
                event_id = "EV-CK-LGPW-03";
                break;
            case "OTHER":
                event_id = "EV-CK-LGPW-17";
                break;
            case "MOBILE":
                event_id = "EV-CK-LGPW-11";
                break;
            case "CHECKBOXPRIVACY":
                event_id = "EV-CK-LGPW-12";
                break;
            case "BACK":
                event_id = "EV-CK-LGPW-15";
                break;
            case "CLOSE":
                event_id = "EV-CK-LGPW-16";
                break;
            case "PRIVACYPOLICY":
                event_id = "EV-CK-LGPW-14";
                break;
            case "USERPRIVACY":
                event_id = "EV-CK-LGPW-13";
                break;

        }
        return event_id;
    }


    /**
     * History table: only CLOSE and the three privacy keys produce a code.
     */
    private static String getLoginHelpEventId(String key) {
        String event_id = "";
        switch (key) {
            case "CLOSE":
                event_id = "EV-CK-LGLH-11";
                break;
            case "PRIVACYPOLICY":
                event_id = "EV-CK-LGLH-06";
                break;
            case "USERPRIVACY":
                event_id = "EV-CK-LGLH-05";
                break;
            case "CHECKBOXPRIVACY":
                event_id = "EV-CK-LGLH-04";
                break;


        }
        return event_id;
    }

    /**
     * One-key table: the same twelve keys as the phone table, mapped to LGFL codes.
     */
    private static String getFastLoginEventId(String key) {
        String event_id = "";
        switch (key) {
            case "ONE_KEY":
                event_id = "EV-CK-LGFL-01";
                break;
            case "MOBILE":
                event_id = "EV-CK-LGFL-02";
                break;
            case "VISITOR":
                event_id = "EV-CK-LGFL-03";
                break;
            case "WECHAT":
                event_id = "EV-CK-LGFL-05";
                break;
            case "QQ":
                event_id = "EV-CK-LGFL-06";
                break;
            case "CUSTOMER":
                event_id = "EV-CK-LGFL-07";
                break;
            case "CHECKBOXPRIVACY":
                event_id = "EV-CK-LGFL-08";
                break;
            case "USERPRIVACY":
                event_id = "EV-CK-LGFL-09";
                break;
            case "PRIVACYPOLICY":
                event_id = "EV-CK-LGFL-10";
                break;
            case "BACK":
                event_id = "EV-CK-LGFL-12";
                break;
            case "CLOSE":
                event_id = "EV-CK-LGFL-13";
                break;
            case "OTHER":
                event_id = "EV-CK-LGFL-14";
                break;


        }
        return event_id;
    }

    /**
     * Other-methods table: eight keys, without the three privacy keys or OTHER.
     */
    private static String getOtherLoginEventId(String key) {
        String event_id = "";
        switch (key) {
            case "ONE_KEY":
                event_id = "EV-CK-LGOT-05";
                break;
            case "MOBILE":
                event_id = "EV-CK-LGOT-06";
                break;
            case "VISITOR":
                event_id = "EV-CK-LGOT-01";
                break;
            case "WECHAT":
                event_id = "EV-CK-LGOT-03";
                break;
            case "QQ":
                event_id = "EV-CK-LGOT-04";
                break;
            case "CUSTOMER":
                event_id = "EV-CK-LGOT-07";
                break;
            case "BACK":
                event_id = "EV-CK-LGOT-08";
                break;
            case "CLOSE":
                event_id = "EV-CK-LGOT-09";
                break;


        }
        return event_id;
    }
    /**
     * SMS-code table: only BACK and CLOSE produce a code.
     */
    private static String getCaptchaLoginEventId(String key) {
        String event_id = "";
        switch (key) {
            case "BACK":
                event_id = "EV-CK-LGCD-03";
                break;
            case "CLOSE":
                event_id = "EV-CK-LGCD-04";
                break;
        }
        return event_id;
    }

    /**
     * Register table: three privacy keys plus BACK and CLOSE. RGPW 01 and 02 come from
     * togglePasswordVisibility with index 1 instead.
     */
    private static String getRegisterPasswordEventId(String key) {
        String event_id = "";
        switch (key) {
            case "CHECKBOXPRIVACY":
                event_id = "EV-CK-RGPW-04";
                break;
            case "USERPRIVACY":
                event_id = "EV-CK-RGPW-05";
                break;
            case "PRIVACYPOLICY":
                event_id = "EV-CK-RGPW-06";
                break;
            case "BACK":
                event_id = "EV-CK-RGPW-07";
                break;
            case "CLOSE":
                event_id = "EV-CK-RGPW-08";
                break;
        }
        return event_id;
    }

    /**
     * Registered-panel table: CLOSE is its only key.
     */
    private static String getCompleteInfoEventId(String key) {
        String event_id = "";
        switch (key) {
            case "CLOSE":
                event_id = "EV-CK-RGRS-02";
                break;
        }
        return event_id;
    }

}
