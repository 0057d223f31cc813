/*
 * Drives the login screens as a page stack inside LoginContainerActivity. Callers open a page, the
 * new activity attaches itself, and render rebuilds the content and the method row from the
 * current page code, page data and mode. Moving forward with go pushes the previous page and its
 * data onto history, back pops it, and dismiss or a fresh opening clears it. Every page change
 * reports the end of the old page's time and the start of the new one through
 * ViewLoginHelper.reportLoginUiTime. Bind mode reuses the phone and code pages, hides the method
 * row and counts the agreement as accepted.
 */
package com.torrevan.logic.login.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.configs.LoginConstants;
import com.torrevan.logic.configs.ThemeConfig;
import com.torrevan.logic.login.bean.request.SendVerifyCode;
import com.torrevan.logic.login.ui.activity.LoginContainerActivity;
import com.torrevan.logic.login.ui.dialog.EmailRegisteredDialog;
import com.torrevan.logic.manager.impl.AccountManager;
import com.torrevan.logic.manager.impl.AccountStore;
import com.torrevan.logic.util.LoginRequests;
import com.torrevan.logic.util.ViewLoginHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login pages in LoginContainerActivity, by the page codes of ViewLoginHelper's reports: 1 phone
 * number, 2 account and password, 4 history accounts, 9 one-key login, 10 other methods, 11 SMS code,
 * 12 registration, 13 registered ("complete info"). The methods offered are the init config's list
 * through ViewLoginHelper.filterLoginTypes. The same pages bind a phone (1 then 11) in bind mode.
 */
public class LoginViewManager {

    /** SMS code uses, as the code request sends them. */
    public static final int CODE_LOGIN = 1;
    /**
     * Both values go into the SendVerifyCode request and to CheckCodeView's constructor, chosen by
     * the binding flag.
     */
    public static final int CODE_BIND = 2;

    /**
     * One shared instance, so the page stack, the mode and the agreement tick outlive any single
     * activity, and HistoryView and AccountManager see the same state.
     */
    private static final LoginViewManager INSTANCE = new LoginViewManager();

    /**
     * Set only between attach and detach. Null means no login screen is showing, so open starts an
     * activity instead of switching pages.
     */
    private LoginContainerActivity container;
    /**
     * Each entry is {Integer page, String data} for a page that go left. back casts the two values
     * in that order.
     */
    private final ArrayDeque<Object[]> history = new ArrayDeque<>();
    /**
     * The page shown, or the one stored for the activity about to attach. It is 0 after reset.
     */
    private int page;
    /**
     * The phone number on the code page and the registration JSON on the registered page; the
     * other pages get null from the callers shown.
     */
    private String pageData;
    private boolean binding;
    /**
     * Passed to the code page as its context, but only while binding is true.
     */
    private Context bindContext;
    /**
     * Kept across dismiss and reset; only setAgreementChecked changes it.
     */
    private boolean agreementChecked;
    /**
     * Kept in a field so the one-key token listener can pass the same helper to
     * LoginRequests.loginOneKey.
     */
    private PhoneNumberAuthHelper authHelper;

    private LoginViewManager() {
    }

    public static LoginViewManager getInstance() {
        return INSTANCE;
    }

    /** Opens the login screens on {@code pageType}, or switches to it when they are open. */
    public void showLoginPage(Context context, int pageType) {
        // Leaving bind mode first matters, because render, showMethods and isAgreementChecked all
        // read the flag.
        binding = false;
        history.clear();
        // Clearing history makes this page the bottom of the stack, so back from it cancels the
        // login.
        open(context, pageType, null);
    }

    /** Opens the phone binding; {@code context} (the user centre's page, if it asked) hears of it. */
    public void showBindPage(Context context) {
        binding = true;
        bindContext = context;
        history.clear();
        // Binding always starts on the phone page. Its submit sends a CODE_BIND code, and the code
        // page follows.
        open(context, LoginConstants.pagePhone, null);
    }

    /** Moves to {@code pageType} with its data (JSON) in the open login screens. */
    public void showPage(int pageType, String jsonData) {
        // With no screen open, AccountStore's current activity launches one on this page.
        // Otherwise the page is pushed, so back returns to the current one.
        if (container == null) {
            open(AccountStore.getCurrentActivity(), pageType, jsonData);
        } else {
            go(pageType, jsonData);
        }
    }

    /** The page the login starts on: the history list when accounts are stored, else the first method's. */
    public int startPage(Context context) {
        // Reads the stored accounts through AccountStore's context rather than the argument, so
        // every caller gets the same answer.
        if (!AccountHelper.getDbAccountsList(AccountStore.getContext()).isEmpty()) {
            return LoginConstants.pageHistory;
        }
        String[] methods = ViewLoginHelper.filterLoginTypes(context, AccountStore.getLoginMethods());
        // For filtered methods [mobile, wechat] this gives page 1. An empty list, or a first
        // method without a page of its own such as QQ, gives the other-methods page.
        return methods.length == 0 ? LoginConstants.pageOtherMethods : pageOf(methods[0]);
    }

    public void refreshLoginView() {
        // In bind mode a refresh ends the binding by closing the screens. Otherwise only an
        // attached container is redrawn, since render needs one.
        if (binding) {
            dismiss();
        } else if (container != null) {
            render();
        }
    }

    public void dismiss() {
        // Copied to a local first because detach nulls the field, and finish must still reach the
        // activity.
        LoginContainerActivity shown = container;
        if (shown != null) {
            detach(shown);
            shown.finish();
        }
        binding = false;
        history.clear();
    }

    public boolean isAgreementChecked() {
        // Binding bypasses the tick, so agreed and HistoryView's check pass in bind mode whatever
        // agreementChecked holds.
        return binding || agreementChecked;
    }

    public void setAgreementChecked(boolean checked) {
        agreementChecked = checked;
    }

    /**
     * dismiss leaves page and pageData in place, so reset clears them too. The agreement tick
     * survives.
     */
    public void reset() {
        dismiss();
        page = 0;
        pageData = null;
    }

    public boolean isShowing() {
        return container != null;
    }

    public boolean isBinding() {
        return binding;
    }

    public LoginContainerActivity getContainer() {
        return container;
    }

    public void attach(LoginContainerActivity activity) {
        // The activity calls this once it exists, and render draws the page that open stored
        // beforehand.
        container = activity;
        render();
    }

    public void detach(LoginContainerActivity activity) {
        // Only the attached activity may clear the field, so a late detach from an older activity
        // cannot drop a newer one. The report closes the time on the current page.
        if (container == activity) {
            ViewLoginHelper.reportLoginUiTime(activity, page, System.currentTimeMillis(), true);
            container = null;
        }
    }

    /** Back: the previous page, or closing when there is none. */
    public void back() {
        // An empty stack means this is the first page of the opening, so back cancels the whole
        // login.
        if (history.isEmpty()) {
            close();
            return;
        }
        Object[] previous = history.pop();
        // Reports the end of the page being left before page is overwritten. render then reports
        // the start of the restored page.
        ViewLoginHelper.reportLoginUiTime(container, page, System.currentTimeMillis(), true);
        page = (Integer) previous[0];
        pageData = (String) previous[1];
        render();
    }

    /** The user closed the login screens: the game (or the binding's caller) hears it was cancelled. */
    public void close() {
        // The account manager's login callback passes the failure to the bind listener while
        // binding, and otherwise to the game's callback. -1 is the code they receive for a cancel.
        AccountManager.getInstance().getCallback().onFailure(-1, "用户取消");
        dismiss();
    }

    public void reportClick(String key) {
        if (container != null) {
            ViewLoginHelper.reportLoginClick(container, page, key);
        }
    }

    private void open(Context context, int pageType, String data) {
        // A second open while a screen is showing behaves like showPage and pushes history.
        if (container != null) {
            go(pageType, data);
            return;
        }
        // Stored now and drawn later: the new activity calls attach, which renders this page.
        page = pageType;
        pageData = data;
        Intent intent = new Intent(context, LoginContainerActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void go(int pageType, String data) {
        // The order matters: the old page's time is reported and the old page is pushed before
        // page changes, so back can restore it with its data.
        ViewLoginHelper.reportLoginUiTime(container, page, System.currentTimeMillis(), true);
        history.push(new Object[]{page, pageData});
        page = pageType;
        pageData = data;
        render();
    }

    private void render() {
        LoginContainerActivity activity = container;
        // Needs an attached container. Every rebuild starts from an empty content view, so views
        // from the previous page never remain.
        ViewGroup content = activity.getPageContent();
        content.removeAllViews();
        ViewLoginHelper.reportLoginUiTime(activity, page, System.currentTimeMillis(), false);
        boolean codePage = page == LoginConstants.pageSmsCode;
        // The first flag is false only on the code page. The second is also false in bind mode and
        // on the registered page.
        activity.setChrome(!codePage, !binding && !codePage && page != LoginConstants.pageRegistered);
        if (codePage) {
            // The code page receives the phone number as its data and the code use by mode. While
            // binding it also receives the bind caller's context when one was given, and the
            // activity otherwise.
            content.addView(new CheckCodeView(activity, pageData, binding ? CODE_BIND : CODE_LOGIN,
                    binding && bindContext != null ? bindContext : activity));
        } else if (page == LoginConstants.pageHistory) {
            content.addView(new HistoryView(activity));
        } else {
            content.addView(inputPage(activity));
        }
        // The method row is rebuilt on every render, even on pages where showMethods then hides
        // it.
        showMethods(activity);
    }

    /** Pages 1, 2, 9, 10, 12 and 13: the input layout with the fields each needs. */
    private View inputPage(final Activity activity) {
        // One layout serves every input page. The fields below are shown or hidden per page code.
        View view = LayoutInflater.from(activity).inflate(GetResUtils.getLayoutId(activity, "edf_login_page_input"), null);
        TextView tips = find(view, "login_input_tips");
        final EditText account = find(view, "login_input_account");
        final EditText psd = find(view, "login_input_psd");
        final EditText confirm = find(view, "login_input_confirm");
        View psdRow = find(view, "login_input_psd_ll");
        View confirmRow = find(view, "login_input_confirm_ll");
        Button submit = find(view, "login_input_submit");
        TextView link = find(view, "login_input_link");
        // The password eye gets index 1 on the registration page and 0 elsewhere; the confirm
        // field's eye always gets 1.
        eye(activity, psd, (ImageView) find(view, "login_input_psd_eye"), page == LoginConstants.pageRegister ? 1 : 0);
        eye(activity, confirm, (ImageView) find(view, "login_input_confirm_eye"), 1);
        if (ThemeConfig.settings != null) {
            submit.setBackgroundResource(ThemeConfig.settings.getBtnColorBg());
        }
        boolean accountField = page == LoginConstants.pagePhone || page == LoginConstants.pageAccount || page == LoginConstants.pageRegister;
        account.setVisibility(accountField ? View.VISIBLE : View.GONE);
        psdRow.setVisibility(page == LoginConstants.pageAccount || page == LoginConstants.pageRegister ? View.VISIBLE : View.GONE);
        confirmRow.setVisibility(page == LoginConstants.pageRegister ? View.VISIBLE : View.GONE);
        link.setVisibility(View.GONE);
        // Read once per render. On page 13 it holds the account and password from pageData;
        // elsewhere it holds two empty strings.
        final String[] registered = registeredAccount();
        switch (page) {
            case LoginConstants.pagePhone:
                tips.setText(binding ? "绑定手机号" : "手机号登录");
                account.setHint("请输入手机号");
                account.setInputType(InputType.TYPE_CLASS_PHONE);
                submit.setText("获取验证码");
                break;
            case LoginConstants.pageAccount:
                tips.setText("账号密码登录");
                account.setHint("请输入账号");
                submit.setText("登录");
                link.setVisibility(View.VISIBLE);
                link.setText("注册账号");
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pushes the registration page, so back returns to the account login.
                        go(LoginConstants.pageRegister, null);
                    }
                });
                break;
            case LoginConstants.pageRegister:
                tips.setText("注册账号");
                account.setHint("6到20位字母或数字");
                submit.setText("注册");
                break;
            case LoginConstants.pageOneKey:
                tips.setText("使用本机号码一键登录");
                submit.setText("一键登录");
                break;
            case LoginConstants.pageRegistered:
                // The success text fills its format with the registered account name.
                tips.setText(String.format(GetResUtils.getString(activity, "login_register_success"), registered[0]));
                submit.setText(GetResUtils.getString(activity, "login_login_game"));
                break;
            // Covers the other-methods page (10). It has nothing to submit, so only the tips and
            // the method row remain.
            default:
                tips.setText("选择登录方式");
                submit.setVisibility(View.GONE);
                break;
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps inside the helper's fast-click window are dropped, so repeated taps do not
                // send repeated requests.
                if (ViewLoginHelper.isNotFastClick()) {
                    // All three fields are trimmed before the checks. Hidden fields are read as
                    // well, but only the current page's case uses them.
                    submit(activity, account.getText().toString().trim(), psd.getText().toString().trim(),
                            confirm.getText().toString().trim(), registered);
                }
            }
        });
        return view;
    }

    private void submit(Activity activity, String account, String psd, String confirm, String[] registered) {
        switch (page) {
            case LoginConstants.pagePhone:
                reportClick(LoginConstants.loginTypeMobile);
                // Accepts exactly eleven digits starting with 1, such as 13800138000. A leading
                // +86 or inner spaces fail the match.
                if (!account.matches("1\\d{10}")) {
                    ToastUtils.show(activity, GetResUtils.getString(activity, "login_phone_wrong_tips"));
                } else if (agreed(activity)) {
                    sendCode(activity, account, binding ? CODE_BIND : CODE_LOGIN);
                }
                break;
            case LoginConstants.pageAccount:
                reportClick(LoginConstants.loginTypeCustomer);
                // Login passes false and no confirmation; registration passes true with the
                // confirm text, so one validator serves both pages.
                if (ViewLoginHelper.validateLoginInput(activity, account, psd, false, null)) {
                    LoginRequests.loginAccount(activity, account, psd);
                }
                break;
            case LoginConstants.pageRegister:
                if (ViewLoginHelper.validateLoginInput(activity, account, psd, true, confirm)) {
                    LoginRequests.registerAccount(activity, account, psd);
                }
                break;
            case LoginConstants.pageOneKey:
                // The one-key submit runs the same path as the one-key method button.
                method(activity, LoginConstants.loginTypeOneKey);
                break;
            case LoginConstants.pageRegistered:
                // Logs in with the pair parsed from pageData. When that JSON was absent, both
                // values are empty strings.
                LoginRequests.loginAccount(activity, registered[0], registered[1]);
                break;
            default:
                break;
        }
    }

    /** Sends an SMS code to {@code phone} and opens the code page once it is sent. */
    void sendCode(Context context, final String phone, int type) {
        // The code use travels twice: inside SendVerifyCode and as a separate argument.
        LoginRequests.sendVerifyCode(context, new SendVerifyCode(phone, type), type, new CheckCodeView.CodeSendListener() {
            @Override
            public void onResult(int result) {
                // Skips the move when the screens have closed or the code page is already showing,
                // so a late or repeated answer never pushes a second code page.
                if (container != null && page != LoginConstants.pageSmsCode) {
                    go(LoginConstants.pageSmsCode, phone);
                }
            }
        });
    }

    /** The account and password that page 13 got from the registration. */
    private String[] registeredAccount() {
        // Other pages and empty data give two empty strings, so callers can read [0] and [1]
        // without checks.
        if (page != LoginConstants.pageRegistered || TextUtils.isEmpty(pageData)) {
            return new String[]{"", ""};
        }
        try {
            JSONObject json = new JSONObject(pageData);
            // optString returns an empty string for a missing key, so JSON without psd still
            // yields a pair.
            return new String[]{json.optString("account"), json.optString("psd")};
        } catch (JSONException e) {
            // Malformed JSON is treated the same as no data.
            return new String[]{"", ""};
        }
    }

    private void eye(final Context context, final EditText field, final ImageView eye, final int index) {
        eye.setOnClickListener(new View.OnClickListener() {
            // Each eye has its own flag. It starts hidden and flips on every tap.
            private boolean shown;

            @Override
            public void onClick(View v) {
                shown = !shown;
                ViewLoginHelper.togglePasswordVisibility(context, shown, field, eye, index);
            }
        });
    }

    /** The other methods under the page: on 1, 2 and 9 three of them and "other", on 10 all. */
    private void showMethods(final Activity activity) {
        ViewGroup row = container.getMethodsRow();
        row.removeAllViews();
        // Only pages 1, 2, 4, 9 and 10 offer other methods, and never in bind mode; elsewhere the
        // row is hidden and left empty.
        boolean offered = !binding && (page == LoginConstants.pagePhone || page == LoginConstants.pageAccount
                || page == LoginConstants.pageOneKey || page == LoginConstants.pageOtherMethods || page == LoginConstants.pageHistory);
        row.setVisibility(offered ? View.VISIBLE : View.GONE);
        if (!offered) {
            return;
        }
        List<String> methods = new ArrayList<>(Arrays.asList(ViewLoginHelper.filterLoginTypes(activity, AccountStore.getLoginMethods())));
        // Removes the current page's own method. Pages without one get an empty string from
        // ownMethod, which matches nothing.
        methods.remove(ownMethod());
        // More than four remaining methods fold into the first three plus other, so six become
        // three plus other; exactly four are shown whole. Page 10 always shows the full list.
        if (page != LoginConstants.pageOtherMethods && methods.size() > 4) {
            methods = new ArrayList<>(methods.subList(0, 3));
            methods.add(LoginConstants.loginTypeOther);
        }
        for (final String method : methods) {
            TextView button = new TextView(activity);
            button.setText(label(method));
            button.setGravity(Gravity.CENTER);
            button.setTextSize(12);
            button.setTextColor(activity.getResources().getColor(GetResUtils.getColorId(activity, "edf_color_black")));
            button.setCompoundDrawablePadding(4);
            button.setCompoundDrawablesWithIntrinsicBounds(0, GetResUtils.getDrawableId(activity, icon(method)), 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick(method);
                    method(activity, method);
                }
            });
            // A width of 0 with weight 1 spreads the buttons evenly across the row.
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Only the phone, account and one-key pages have a method of their own.
     */
    private String ownMethod() {
        switch (page) {
            case LoginConstants.pagePhone:
                return LoginConstants.loginTypeMobile;
            case LoginConstants.pageAccount:
                return LoginConstants.loginTypeCustomer;
            case LoginConstants.pageOneKey:
                return LoginConstants.loginTypeOneKey;
            default:
                return "";
        }
    }

    /** Runs a login method: a page of its own, or the sign-in of its service. */
    private void method(final Activity activity, String method) {
        int target = pageOf(method);
        // A method with a page goes there unless that page is already shown, and other goes to
        // page 10. A method that maps to 10 without being other, such as WeChat, falls through to
        // its sign-in below. So does the one-key submit, whose target is the current page.
        if ((target != LoginConstants.pageOtherMethods || LoginConstants.loginTypeOther.equals(method)) && target != page) {
            go(target, null);
            return;
        }
        // Every sign-in below requires the agreement and a network connection.
        if (!agreed(activity)) {
            return;
        }
        switch (method) {
            case LoginConstants.loginTypeVisitor:
                LoginRequests.loginVisitor(activity, visitorId(activity));
                break;
            case LoginConstants.loginTypeWechat:
                // The app registers with the WeChat app id before sending the auth request. A
                // false return from sendReq shows the failure toast.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, AppState.wechatAppId, true);
                api.registerApp(AppState.wechatAppId);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "edf_login";
                if (!api.sendReq(req)) {
                    ToastUtils.show(activity, GetResUtils.getString(activity, "login_wechat_fail"));
                }
                break;
            case LoginConstants.loginTypeQq:
                // A missing config gives an empty app id.
                String appId = AccountStore.getConfig() == null ? "" : AccountStore.getConfig().getQqAppId();
                Tencent.createInstance(appId, activity).login(activity, "all", new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        String openId = ((JSONObject) response).optString("openid");
                        // The display name is QQ plus the last four characters of the openid, so
                        // an openid ending in 9F3A gives QQ9F3A. A missing openid gives an empty
                        // id and the name QQ.
                        LoginRequests.loginQq(activity, "QQ" + openId.substring(Math.max(0, openId.length() - 4)), openId);
                    }

                    @Override
                    public void onError(UiError error) {
                        ToastUtils.show(activity, error.errorMessage);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case LoginConstants.loginTypeOneKey:
                // The listener reads authHelper, which is assigned here before getLoginToken
                // requests any token.
                authHelper = PhoneNumberAuthHelper.getInstance(activity, new TokenResultListener() {
                    @Override
                    public void onTokenSuccess(String result) {
                        try {
                            LoginRequests.loginOneKey(activity, new JSONObject(result).getString("token"), authHelper);
                        } catch (JSONException e) {
                            // A success result without a token key is handled like a failure.
                            onTokenFailed(result);
                        }
                    }

                    @Override
                    public void onTokenFailed(String result) {
                        ToastUtils.show(activity, GetResUtils.getString(activity, "login_onekey_fail"));
                    }
                });
                // 5000 is the timeout argument of the token request.
                authHelper.getLoginToken(activity, 5000);
                break;
            case LoginConstants.loginTypeEmail:
                // Email opens its dialog only when the app flag enables it. Otherwise the tap ends
                // after the checks.
                if (AppState.isEmailLoginEnabled) {
                    new EmailRegisteredDialog(activity).show();
                }
                break;
            default:
                break;
        }
    }

    /** The visitor is this device: its id kept in the device-id store, made once. */
    private static String visitorId(Context context) {
        // The id is created once and reused, so every visitor login from this install sends the
        // same id until the app's data is cleared.
        SharedPreferences prefs = context.getSharedPreferences("edfdeviceids", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", "");
        if (TextUtils.isEmpty(id)) {
            id = AndroidSystemUtils.getUUID();
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    private boolean agreed(Context context) {
        // Agreement first, then network. Each failure shows one toast and stops the action.
        if (!isAgreementChecked()) {
            ToastUtils.show(context, GetResUtils.getString(context, "login_user_terms_tips"));
            return false;
        }
        if (!AndroidSystemUtils.isNetworkConnected(context)) {
            ToastUtils.show(context, GetResUtils.getString(context, "network_disconnect_tips"));
            return false;
        }
        return true;
    }

    /** The page of a method; those without one (visitor, WeChat, QQ, email) stay on the current page. */
    static int pageOf(String method) {
        // Visitor, WeChat, QQ, email and other all give page 10; method tells other apart from the
        // rest by name.
        switch (method) {
            case LoginConstants.loginTypeMobile:
                return LoginConstants.pagePhone;
            case LoginConstants.loginTypeCustomer:
                return LoginConstants.pageAccount;
            case LoginConstants.loginTypeOneKey:
                return LoginConstants.pageOneKey;
            default:
                return LoginConstants.pageOtherMethods;
        }
    }

    private static String label(String method) {
        switch (method) {
            case LoginConstants.loginTypeMobile:
                return "手机号";
            case LoginConstants.loginTypeCustomer:
                return "账号";
            case LoginConstants.loginTypeVisitor:
                return "游客";
            case LoginConstants.loginTypeWechat:
                // The theme may rename WeChat, email and the other button. An absent or empty name
                // keeps the built-in label.
                return themed(ThemeConfig.settings == null ? null : ThemeConfig.settings.getWechatLoginName(), "微信");
            case LoginConstants.loginTypeQq:
                return "QQ";
            case LoginConstants.loginTypeOneKey:
                return "一键登录";
            case LoginConstants.loginTypeEmail:
                return themed(ThemeConfig.settings == null ? null : ThemeConfig.settings.getEmailLoginName(), "邮箱");
            default:
                return themed(ThemeConfig.settings == null ? null : ThemeConfig.settings.getOtherLoginName(), "更多");
        }
    }

    /** The name the theme gives a method, or the plain one. */
    private static String themed(String name, String plain) {
        return TextUtils.isEmpty(name) ? plain : name;
    }

    /** The icon of a method, the same as the auto-login notice shows for its login type. */
    static String icon(String method) {
        // Drawable names resolved through GetResUtils. Any unlisted method, other included, uses
        // web_forward.
        switch (method) {
            case LoginConstants.loginTypeMobile:
                return "login_phone_number";
            case LoginConstants.loginTypeCustomer:
                return "login_password";
            case LoginConstants.loginTypeVisitor:
                return "login_tourist";
            case LoginConstants.loginTypeWechat:
                return "login_wechat";
            case LoginConstants.loginTypeQq:
                return "login_qq";
            case LoginConstants.loginTypeOneKey:
                return "login_onekey_phone";
            case LoginConstants.loginTypeEmail:
                return "login_email";
            default:
                return "web_forward";
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, String name) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
        // caller's assignment rather than here.
        return (T) view.findViewById(GetResUtils.getId(view.getContext(), name));
    }
}
