/*
 * Sends the SDK's registration, login, phone-binding, consent, QR-scan and activation requests as
 * JSON through ApiClient and applies each response to local state or the login UI. Each public
 * method builds a request bean, serializes it with a new Gson and posts it signed, with a token
 * through postWithAuth, or as a plain GET for the two WeChat calls. Login callbacks save the
 * session through ViewLoginHelper.saveLoginAccount with a per-method login type, and failures go
 * to ViewLoginHelper.showLoginError. WeChat login is a chain of three calls: access token, then
 * user info, then the server login. AppState.isVisitorLogin is shared state: visitor logins set
 * it, and a phone bind clears it after converting the stored visitor record.
 */
package com.torrevan.logic.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torrevan.baselib.data.MRequestBase;
import com.torrevan.baselib.https.bean.CommonBean;
import com.torrevan.baselib.https.bean.ResultBean;
import com.torrevan.baselib.https.callback.GsonCallback;
import com.torrevan.baselib.io.google.gson.Gson;
import com.torrevan.baselib.io.google.gson.JsonObject;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.DBHelper;
import com.torrevan.baselib.utils.SharedPreferencesUtils;
import com.torrevan.logic.api.ApiClient;
import com.torrevan.logic.api.ApiUrls;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.configs.LoginConstants;
import com.torrevan.logic.login.bean.request.AccountPsdRegister;
import com.torrevan.logic.login.bean.request.BindPhoneCodeBean;
import com.torrevan.logic.login.bean.request.GetTipsPrivacyBean;
import com.torrevan.logic.login.bean.request.OneKeyLogin;
import com.torrevan.logic.login.bean.request.PCScanCodeBean;
import com.torrevan.logic.login.bean.request.PCScanCodePayBean;
import com.torrevan.logic.login.bean.request.PhoneCodeLogin;
import com.torrevan.logic.login.bean.request.QqLoginBean;
import com.torrevan.logic.login.bean.request.SendVerifyCode;
import com.torrevan.logic.login.bean.request.TouristLogin;
import com.torrevan.logic.login.bean.request.UpdateAgreePrivacyBean;
import com.torrevan.logic.login.bean.request.WeChatLoginBean;
import com.torrevan.logic.login.bean.response.AccountPsdLoginBean;
import com.torrevan.logic.login.bean.response.BindPhoneResult;
import com.torrevan.logic.login.bean.response.GetPrivacyTextBean;
import com.torrevan.logic.login.bean.response.SdkInitReposeBean;
import com.torrevan.logic.login.bean.response.WeChatAccountBean;
import com.torrevan.logic.login.bean.response.WeChatUserInfoBean;
import com.torrevan.logic.login.ui.dialog.AutoLoginDialog;
import com.torrevan.logic.login.ui.dialog.PrivacyAgreementDialog;
import com.torrevan.logic.login.ui.view.CheckCodeView;
import com.torrevan.logic.login.ui.view.HistoryView;
import com.torrevan.logic.login.ui.view.LoginViewManager;
import com.torrevan.logic.manager.IGameCallBack;
import com.torrevan.logic.manager.impl.AccountManager;
import com.torrevan.logic.manager.impl.AccountStore;
import com.torrevan.plugin.antiaddiction.util.CommonUtils;
import com.torrevan.plugin.eventlog.StatisticsTools;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import java.util.ArrayList;

/**
 * 登录交互类
 */
public class LoginRequests {

    /**
     * Base of the WeChat user-info GET. requestWeChatAccessToken appends the access token and
     * "&openid=" to it, and requestWeChatUserInfo logs only this base followed by a mask.
     */
    private static final String WECHAT_USER_INFO_URL="https://api.weixin.qq.com/sns/userinfo?access_token=";

    /**
     * 用户名密码注册账号
     */
    public static void registerAccount(final Context context, final String account, final String psd) {

        // Registration and loginAccount build the same bean type from account and password; only
        // the endpoint path differs.
        AccountPsdRegister.AccountPsdRegisterBean registerBean = new AccountPsdRegister.AccountPsdRegisterBean(account, psd);
        AccountPsdRegister accountPsdRegister = new AccountPsdRegister(registerBean);
        Gson gson = new Gson();
        String data = gson.toJson(accountPsdRegister);
        // Success here does not save a session. It records the registration and switches the login
        // UI to the registered page.
        ApiClient.getInstance().postSigned(context, ApiUrls.registerCustomerPath, data, new GsonCallback<ResultBean>() {

            @Override
            public void onFinish(ResultBean resultBean) {
                // Registration is counted once in statistics and once as an "EV-Register" action
                // point before the page changes.
                StatisticsTools.register("Account");
                CommonUtils.doPointActionData(context,new ActionData("EV-Register",""));
                // The registered page gets its input as one JSON string, for example
                // {"type":"register","account":"a1","psd":"p1"} for account a1 and password p1.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("type", "register");
                jsonObject.addProperty("account", account);
                jsonObject.addProperty("psd", psd);
                LoginViewManager.getInstance().showPage(LoginConstants.pageRegistered, jsonObject.toString());
            }

            @Override
            public void onFailure(ResultBean resultBean) {
                // A null result bean has no code or message to show, so the failure ends silently.
                if (resultBean == null) {
                    return;
                }
                ViewLoginHelper.showLoginError(context,resultBean.getCode(), resultBean.getMsg());
            }

        });
    }

    /**
     * 用户名密码登录账号
     */
    public static void loginAccount(final Context context, final String account, final String psd) {
        AccountPsdRegister.AccountPsdRegisterBean psdLoginBean = new AccountPsdRegister.AccountPsdRegisterBean(account, psd);
        AccountPsdRegister accountPsdRegister = new AccountPsdRegister(psdLoginBean);
        Gson gson = new Gson();
        String data = gson.toJson(accountPsdRegister);
        ApiClient.getInstance().postSigned(context, ApiUrls.loginCustomerPath, data, new GsonCallback<ResultBean<AccountPsdLoginBean>>() {

            @Override
            public void onFinish(ResultBean<AccountPsdLoginBean> resultBean) {
                // The session is stored under the typed account name with login type 2.
                ViewLoginHelper.saveLoginAccount(account, 2, resultBean.getData());
            }

            @Override
            public void onFailure(ResultBean<AccountPsdLoginBean> resultBean) {
                if (resultBean == null) {
                    return;
                }
                ViewLoginHelper.showLoginError(context,resultBean.getCode(), resultBean.getMsg());
            }
        });
    }

    /**
     * 根据token登录账号
     */
    public static void loginByToken(final Context context, String token, final String account, final int loginType, final AutoLoginDialog.LoginCallback listener) {
        // The body is only the base request; the token goes through postWithAuth, so the server
        // identifies the user from the token alone.
        MRequestBase tokenLoginBean = new MRequestBase();
        Gson gson = new Gson();
        String data = gson.toJson(tokenLoginBean);
        ApiClient.getInstance().postWithAuth(context, token, ApiUrls.loginTokenPath, data, new GsonCallback<ResultBean<AccountPsdLoginBean>>() {

            @Override
            public void onFinish(ResultBean<AccountPsdLoginBean> resultBean) {
                // Type 8 is the type loginVisitor stores. A token login with that type sets the
                // visitor flag again, so a later bindPhone converts the stored visitor record.
                if (8 == loginType) {
                    AppState.isVisitorLogin = true;
                }
                ViewLoginHelper.saveLoginAccount(account, loginType, resultBean.getData());
                // The listener is called after success and after any non-null failure so the
                // caller can close its dialog. A null failure returns before reaching it.
                listener.onFinished();
            }

            @Override
            public void onFailure(ResultBean resultBean) {
                if (resultBean == null) {
                    return;
                }
                // Codes 1101, 1102 and 1103 reopen the login UI on the history page instead of
                // showing an error. Any other code shows the server message.
                if ((1101 == resultBean.getCode()) || (1102 == resultBean.getCode()) || (1103 == resultBean.getCode())){
                    LoginViewManager.getInstance().showLoginPage(context, LoginConstants.pageHistory);
                }else {
                    ViewLoginHelper.showLoginError(context, resultBean.getCode(), resultBean.getMsg());
                }
                listener.onFinished();
            }
        });
    }

    /**
     * 根据历史账号信息登录
     */
    public static void loginByHistoryAccount(final Context context, final DBHelper.SdkAccount sdkAccount, final HistoryView.HistoryLoginListener listener) {
        MRequestBase tokenLoginBean = new MRequestBase();
        Gson gson = new Gson();
        String data = gson.toJson(tokenLoginBean);
        // This is the same token request as loginByToken, but token, user name and login type all
        // come from the stored record, so the re-saved entry keeps its original type.
        ApiClient.getInstance().postWithAuth(context, sdkAccount.userToken, ApiUrls.loginTokenPath, data, new GsonCallback<ResultBean<AccountPsdLoginBean>>() {

            @Override
            public void onFinish(ResultBean<AccountPsdLoginBean> resultBean) {
                ViewLoginHelper.saveLoginAccount(sdkAccount.userName, sdkAccount.loginType, resultBean.getData());
            }

            @Override
            public void onFailure(ResultBean resultBean) {
                if (resultBean == null) {
                    return;
                }
                // Here the three codes go to listener.onAccountExpired so the history view can
                // handle the stale entry. Unlike loginByToken, the listener is not told about
                // other failures.
                if ((1101 == resultBean.getCode()) || (1102 == resultBean.getCode()) || (1103 == resultBean.getCode())){
                    listener.onAccountExpired();
                }else {
                    ViewLoginHelper.showLoginError(context, resultBean.getCode(), resultBean.getMsg());
                }
            }
        });
    }

    /**
     * 游客登录账号
     */
    public static void loginVisitor(final Context context, final String visitorId) {

        TouristLogin.VisitorAccountParamsBean visitorBean = new TouristLogin.VisitorAccountParamsBean(visitorId);
        TouristLogin touristLogin = new TouristLogin(visitorBean);
        Gson gson = new Gson();
        String data = gson.toJson(touristLogin);
        ApiClient.getInstance().postSigned(context, ApiUrls.loginVisitorPath, data, new GsonCallback<ResultBean<AccountPsdLoginBean>>() {
            @Override
            public void onFinish(ResultBean<AccountPsdLoginBean> resultBean) {
                // The flag is set before saving. The user name is stored empty with type 8, which
                // is the type downgradeVisitorAccount later searches for.
                AppState.isVisitorLogin = true;
                ViewLoginHelper.saveLoginAccount("", 8, resultBean.getData());
            }

            @Override
            public void onFailure(ResultBean resultBean) {
                if (resultBean == null) {
                    return;
                }
                ViewLoginHelper.showLoginError(context,resultBean.getCode(), resultBean.getMsg());
            }

        });
    }

    /**
     * 手机验证码登录账号
     */
    public static void loginByPhoneCode(final Context context, final String phone, final String code, final CheckCodeView.CodeSendListener callback) {
        PhoneCodeLogin.MobileAccountParamsBean mobileAccountParamsBean = new PhoneCodeLogin.MobileAccountParamsBean(phone,code);
        PhoneCodeLogin phoneCodeLogin = new PhoneCodeLogin(mobileAccountParamsBean);
        Gson gson = new Gson();
        String data = gson.toJson(phoneCodeLogin);
        ApiClient.getInstance().postSigned(context, ApiUrls.loginMobilePath, data, new GsonCallback<ResultBean<AccountPsdLoginBean>>() {
            @Override
            public void onFinish(ResultBean<AccountPsdLoginBean> resultBean) {
                // The phone number becomes the stored user name with type 1, the same type
                // bindPhone gives a converted visitor record.
                ViewLoginHelper.saveLoginAccount(phone, 1, resultBean.getData());
                if (null != callback) {
                    // The callback uses 1 for success and 0 for failure, and it may be null.
                    callback.onResult(1);
                }
            }

            @Override
            public void onFailure(ResultBean<AccountPsdLoginBean> resultBean) {
                if (resultBean == null) {
                    return;
                }
                // The error is shown first. The callback then gets 0 unless the code is 200 and
                // data is present: code 1001 gives 0, and code 200 with null data also gives 0.
                ViewLoginHelper.showLoginError(context,resultBean.getCode(), resultBean.getMsg());
                if ((resultBean.getCode() != 200) || (null == resultBean.getData())) {
                    if (null != callback) {
                        callback.onResult(0);
                    }
                }
            }
        });
    }

    /**
     * 一键登录账号
     */
    public static void loginOneKey(final Context context, String phoneOrToken, final PhoneNumberAuthHelper helper) {
        OneKeyLogin.OneKeyParamsBean oneKeyParamsBean = new OneKeyLogin.OneKeyParamsBean(phoneOrToken);
        OneKeyLogin oneKeyLogin = new OneKeyLogin(oneKeyParamsBean);
        Gson gson = new Gson();
        String data = gson.toJson(oneKeyLogin);
        // This call uses the loading-flag variant of the signed post with the flag set to true.
        ApiClient.getInstance().postSignedWithLoadingFlag(context, ApiUrls.loginOneKeyPath, data, true, new GsonCallback<ResultBean<AccountPsdLoginBean>>() {
            @Override
            public void onFinish(ResultBean<AccountPsdLoginBean> resultBean) {
                // The helper's login page is closed only on success; a failure leaves it open
                // under the error. The stored user name is the mobile number returned by the
                // server, with type 9.
                helper.quitLoginPage();
                ViewLoginHelper.saveLoginAccount(resultBean.getData().getMobile(), 9, resultBean.getData());
            }

            @Override
            public void onFailure(ResultBean<AccountPsdLoginBean> resultBean) {
                if (resultBean == null) {
                    return;
                }
                ViewLoginHelper.showLoginError(context, resultBean.getCode(), resultBean.getMsg());
            }
        });
    }

    /**
     * qq登录
     */
    public static void loginQq(final Activity activity, final String userName, final String... params) {
        // Only params[0] is read. Callers must pass at least one value, because an empty params
        // array throws ArrayIndexOutOfBoundsException before any request is sent.
        QqLoginBean.QqAccountParamsBean qqAccountParamsBean = new QqLoginBean.QqAccountParamsBean(params[0]);
        QqLoginBean qqLoginBean = new QqLoginBean(qqAccountParamsBean);
        String url = ApiUrls.loginQqPath;
        Gson gson = new Gson();
        String data = gson.toJson(qqLoginBean);
        ApiClient.getInstance().postSigned(activity, url, data, new GsonCallback<ResultBean<AccountPsdLoginBean>>() {
            @Override
            public void onFinish(ResultBean<AccountPsdLoginBean> resultBean) {
                // The session is saved with the caller-supplied user name and type 7.
                ViewLoginHelper.saveLoginAccount(userName, 7, resultBean.getData());

            }

            @Override
            public void onFailure(ResultBean<AccountPsdLoginBean> resultBean) {
                if (resultBean == null) {
                    return;
                }
                ViewLoginHelper.showLoginError(activity, resultBean.getCode(), resultBean.getMsg());
            }
        });
    }

    // ************************************* wechat start **************************************
    /**
     * 获取微信access_token
     */
    public static void requestWeChatAccessToken(final Activity activity, String code, final String accessTokenUrl) {
        // An empty code or a null activity returns before any request, and no listener is told.
        if (TextUtils.isEmpty(code) || (null == activity)) {
            return;
        }
        // The URL is built by plain concatenation, so accessTokenUrl must end right where the app
        // id value goes. The app id, secret, code and grant type follow in that order.
        String wechatUrl = accessTokenUrl + AppState.wechatAppId + "&secret=" + AppState.wechatSecret + "&code=" + code + "&grant_type=authorization_code";
        // The log line repeats the URL but masks the secret and the code.
        LogUtils.i("EDF", "wechat_url" + accessTokenUrl + AppState.wechatAppId + "&secret=***&code=***&grant_type=authorization_code");
        ApiClient.getInstance().getRequest(activity, wechatUrl, new GsonCallback<WeChatAccountBean>() {
            @Override
            public void onFinish(WeChatAccountBean wechatResult) {
                LogUtils.d("wechatResult=" + wechatResult);
                if (wechatResult == null) {
                    return;
                }
                try {
                    // An empty access token reports -1 with a message to the global login
                    // listener. A null response returns earlier and tells no one.
                    if (TextUtils.isEmpty(wechatResult.getAccess_token())) {
                        AccountManager.getInstance().getLoginListener().onFailure(-1,"登录异常");
                        return;
                    }
                    // The whole token response is passed on, because loginWeChat takes openid and
                    // unionid from it rather than from the user info.
                    String weChatInfoUrl = WECHAT_USER_INFO_URL + wechatResult.getAccess_token() + "&openid=" + wechatResult.getOpenid();
                    requestWeChatUserInfo(activity, weChatInfoUrl, wechatResult);
                } catch (Exception ex) {
                    LogUtils.d(ex);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(WeChatAccountBean weChatAccountBean) {
                // A failed token request is only logged; the user gets no feedback.
                LogUtils.d("weChatLoginGetToken=" + weChatAccountBean);
            }
        });
    }

    /**
     * 获取微信用户信息
     */
    public static void requestWeChatUserInfo(final Activity activity, String weChatInfoUrl, final WeChatAccountBean wechatResult) {
        // Only the base URL is logged, so the access token and openid never appear in the log.
        LogUtils.d("weChatInfoUrl=" + WECHAT_USER_INFO_URL + "***");
        ApiClient.getInstance().getRequest(activity, weChatInfoUrl, new GsonCallback<WeChatUserInfoBean>() {
            @Override
            public void onFinish(WeChatUserInfoBean weChatUserInfoBean) {
                LogUtils.d("weChatInfo=" + weChatUserInfoBean);
                if (weChatUserInfoBean == null) {
                    return;
                }
                // Only the nickname is taken from the user info. It becomes the stored user name,
                // while the ids still come from the token response.
                loginWeChat(activity, weChatUserInfoBean.getNickname(), wechatResult);
            }

            @Override
            public void onFailure(WeChatUserInfoBean weChatUserInfoBean) {
                // A failure here is only logged, and the login chain stops before the server
                // login.
                LogUtils.d("获取用户昵称失败=" + weChatUserInfoBean);
            }
        });
    }

    /**
     * This is the last WeChat step. It returns silently when the token response is null or has no
     * openid. The unionid is sent as it is, even when empty, and success saves the nickname with
     * type 6.
     */
    public static void loginWeChat(final Activity activity, final String userName, final WeChatAccountBean wechatResult) {
        if (null == wechatResult) {
            return;
        }
        String url = ApiUrls.loginWechatPath;
        String openId = wechatResult.getOpenid();
        String unionId = wechatResult.getUnionid();
        LogUtils.d("openId=" + openId);
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        WeChatLoginBean.WechatAccountParamsBean wechatAccountParamsBean = new WeChatLoginBean.WechatAccountParamsBean(openId, unionId);
        WeChatLoginBean wechatLoginBean = new WeChatLoginBean(wechatAccountParamsBean);
        Gson gson = new Gson();
        String data = gson.toJson(wechatLoginBean);
        // Like loginOneKey, this uses the signed post with the loading flag set to true.
        ApiClient.getInstance().postSignedWithLoadingFlag(activity, url, data,true, new GsonCallback<ResultBean<AccountPsdLoginBean>>() {
            @Override
            public void onFinish(ResultBean<AccountPsdLoginBean> resultBean) {
                ViewLoginHelper.saveLoginAccount(userName, 6, resultBean.getData());
            }

            @Override
            public void onFailure(ResultBean resultBean) {
                if (resultBean == null) {
                    return;
                }
                ViewLoginHelper.showLoginError(activity, resultBean.getCode(), resultBean.getMsg());
            }
        });
    }

    // **************************************** wechat end **********************************************
    /**
     * 发送验证码
     */
    public static void sendVerifyCode(Context context, SendVerifyCode verifyCodeRegister, int sendType, CheckCodeView.CodeSendListener listener) {
        // The caller supplies the whole request bean. On success sendType is echoed to the
        // listener so the caller knows which send finished. A failure shows the error but never
        // calls the listener.
        Gson gson = new Gson();
        String data = gson.toJson(verifyCodeRegister);
        ApiClient.getInstance().postSigned(context, ApiUrls.sendVerifyCodePath, data, new GsonCallback<ResultBean>() {
            @Override
            public void onFinish(ResultBean resultBean) {
                if (null != listener){
                    listener.onResult(sendType);
                }
            }

            @Override
            public void onFailure(ResultBean resultBean) {
                if (resultBean == null) {
                    return;
                }
                ViewLoginHelper.showLoginError(context, resultBean.getCode(), resultBean.getMsg());
            }
        });
    }

    /**
     * 手机绑定账号
     */
    public static void bindPhone(Context context, final String phone, String code, final CheckCodeView.CodeSendListener callback) {
        // The phone number and code are wrapped the same way as in loginByPhoneCode but posted to
        // the bind path.
        BindPhoneCodeBean.MobileAccountParamsBean mobileAccountParamsBean = new BindPhoneCodeBean.MobileAccountParamsBean(phone,code);
        BindPhoneCodeBean bindPhoneBean = new BindPhoneCodeBean(mobileAccountParamsBean);
        Gson gson = new Gson();
        String data = gson.toJson(bindPhoneBean);
        ApiClient.getInstance().postSigned(context, ApiUrls.bindMobilePath, data, new GsonCallback<ResultBean>() {
            @Override
            public void onFinish(ResultBean resultBean) {
                // In a visitor session the stored visitor record is first converted to a phone
                // login, before any listener is notified.
                if (AppState.isVisitorLogin) {
                    downgradeVisitorAccount(context, phone);
                }
                // The phone listener and the bind listener are each notified only if one is
                // registered. The bind listener gets a result that marks the phone as bound and
                // carries the number.
                if (AccountManager.getInstance().getPhoneListener() != null) {
                    AccountManager.getInstance().getPhoneListener().onCompleted();
                }
                if (AccountManager.getInstance().getBindListener() != null) {
                    BindPhoneResult bindPhoneResult = new BindPhoneResult();
                    bindPhoneResult.setBindPhone(true);
                    bindPhoneResult.setBindPhoneNumber(phone);
                    AccountManager.getInstance().getBindListener().onSuccess(bindPhoneResult);
                }
                // The web view gets status "1" and the login view refreshes before the caller's
                // callback receives 1.
                ViewLoginHelper.sendWebViewStatus(context, "1");
                LoginViewManager.getInstance().refreshLoginView();
                if (null != callback) {
                    callback.onResult(1);
                }
            }

            @Override
            public void onFailure(ResultBean resultBean) {
                if (resultBean == null) {
                    return;
                }
                ViewLoginHelper.showLoginError(context, resultBean.getCode(), resultBean.getMsg());
                // The same rule applies as in phone-code login: the callback gets 0 unless the
                // code is 200 with non-null data.
                if ((resultBean.getCode() != 200) || (null == resultBean.getData())) {
                    if (null != callback) {
                        callback.onResult(0);
                    }
                }
            }
        });
    }

    /**
     * 绑定手机后将本地游客账号记录改为手机登录账号
     */
    private static void downgradeVisitorAccount(final Context context, final String phone) {
        // All stored accounts are read. An empty list returns and leaves the visitor flag set.
        try {
            ArrayList<DBHelper.SdkAccount> userAccountsList = AccountHelper.getDbAccountsList(context);
            if (userAccountsList.size() <= 0) {
                return;
            }
            // Only the first record with type 8 is rewritten: the phone number becomes its user
            // name, its type becomes 1, and id, token, agreement state and last login time are
            // kept. If no such record exists, the flag stays set.
            for (int i = 0; i < userAccountsList.size(); i++) {
                if (userAccountsList.get(i).loginType == 8) {
                    DBHelper.SdkAccount account = userAccountsList.get(i);
                    account.loginType = 1;
                    AccountHelper.updateAccount(context, phone, account.userId, account.userToken, account.loginType, account.isAgreementPrivacy, account.lastLoginTime);
                    AppState.isVisitorLogin = false;
                    return;
                }
            }
        } catch (Exception e) {
            // An exception also clears the flag, so a later bind skips the conversion even though
            // this one did not finish.
            AppState.isVisitorLogin = false;
            e.printStackTrace();
        }
    }

    /**
     * 同意或拒绝协议上报
     */
    public static void reportAgreePrivacy(Activity activity,int agree){
        // A null activity is logged and the report is skipped.
        if (activity == null) {
            LogUtils.e("updateAgreePrivacy activity is null");
            return;
        }
        UpdateAgreePrivacyBean updateAgreePrivacyBean = new UpdateAgreePrivacyBean();
        // The agree value is sent as given, with no range check.
        updateAgreePrivacyBean.setAgreeAgreement(agree);
        String url = ApiUrls.agreementSavePath;
        Gson gson = new Gson();
        String data = gson.toJson(updateAgreePrivacyBean);
        ApiClient.getInstance().postSigned(activity, url, data, new GsonCallback<ResultBean>() {
            @Override
            public void onFinish(ResultBean resultBean) {
                // The outcome is only logged either way, and no caller is notified.
                if (null != resultBean){
                    LogUtils.i("隐私协议同意上报成功，状态码：" + resultBean.getCode() + " msg=" + resultBean.getMsg());
                }

            }

            @Override
            public void onFailure(ResultBean resultBean) {
                if (null != resultBean){
                    LogUtils.i("隐私协议同意上报失败，状态码：" + resultBean.getCode() + " msg=" + resultBean.getMsg());
                }
            }
        });
    }

    /**
     * 获取协议文本
     * @param activity activity
     */
    public static void getPrivacyText(Activity activity, final IGameCallBack<GetPrivacyTextBean> callBack){
        if (activity == null) {
            LogUtils.e("getPrivacyText activity is null");
            return;
        }
        GetTipsPrivacyBean getTipsPrivacyBean = new GetTipsPrivacyBean();
        // The common block carries only the package name. The other fields are empty strings, null
        // or false.
        CommonBean common = new CommonBean("", activity.getPackageName(), "", "", null, false, "", "");
        getTipsPrivacyBean.setCommon(common);
        String url = ApiUrls.tipsAgreementPath;
        Gson gson = new Gson();
        String data = gson.toJson(getTipsPrivacyBean);
        ApiClient.getInstance().postSigned(activity, url, data, new GsonCallback<ResultBean<GetPrivacyTextBean>>() {
            @Override
            public void onFinish(ResultBean<GetPrivacyTextBean> resultBean) {
                LogUtils.d("获取文本信息成功");
                // On success callBack gets getData(), which may be null. A null result bean means
                // callBack is not called at all.
                if (null != resultBean) {
                    callBack.onSuccess(resultBean.getData());
                }
            }

            @Override
            public void onFailure(ResultBean<GetPrivacyTextBean> resultBean) {
                if (null != resultBean){
                    LogUtils.e("获取文本信息失败，状态码：" + resultBean.getCode() + " msg=" + resultBean.getMsg());
                }
                // Every failure reports -1 with a fixed message, whether or not a result bean
                // arrived.
                callBack.onFailure(-1,"接口获取文本信息失败");
            }
        });
    }

    /**
     * 上报二维码状态信息
     * @param activity activity
     * @param status 扫码状态
     * @param uuid 会话标识id
     */
    public static void reportQrCodeState(Activity activity, String status, String uuid, final IGameCallBack<String> callBack){
        if (activity == null) {
            LogUtils.e("updateQrCodeState activity is null");
            return;
        }
        // The scan status and session uuid are sent as given.
        PCScanCodeBean scanCodeBean = new PCScanCodeBean();
        scanCodeBean.setPcScanCodeLoginStatus(status);
        scanCodeBean.setUuid(uuid);
        String url = ApiUrls.scanCodeLoginPath;
        Gson gson = new Gson();
        String data = gson.toJson(scanCodeBean);
        ApiClient.getInstance().postSigned(activity, url, data, new GsonCallback<ResultBean>() {
            @Override
            public void onFinish(ResultBean resultBean) {
                // As with the privacy text, a null bean on the success path leaves callBack
                // uncalled, while every failure reports -1.
                if (null != resultBean) {
                    LogUtils.d("扫码成功上报");
                    callBack.onSuccess("上报成功");
                }
            }

            @Override
            public void onFailure(ResultBean resultBean) {
                if (null != resultBean){
                    LogUtils.d("扫码上报失败:" + resultBean.getMsg());
                }
                callBack.onFailure(-1,"扫码上报失败");
            }
        });
    }

    /**
     * 上报二维码状态信息
     * @param activity activity
     * @param status 扫码状态
     * @param uuid 会话标识id
     */
    public static void reportQrCodePayState(Activity activity, String status, String uuid, String preOrderId, final IGameCallBack<String> callBack){
        if (activity == null) {
            LogUtils.e("updateQrCodePayState activity is null");
            return;
        }
        PCScanCodePayBean payBean = new PCScanCodePayBean();
        payBean.setPcScanCodePayParamStatus(status);
        payBean.setUuid(uuid);
        // The order id is set only when it is non-empty; otherwise the bean keeps that field's
        // default.
        if (!TextUtils.isEmpty(preOrderId)){
            payBean.setOrderId(preOrderId);
        }
        String url = ApiUrls.scanCodePreOrderPath;
        Gson gson = new Gson();
        String data = gson.toJson(payBean);
        // This uses the loading-flag variant with the flag set to true.
        ApiClient.getInstance().postSignedWithLoadingFlag(activity, url, data, true, new GsonCallback<ResultBean>() {
            @Override
            public void onFinish(ResultBean resultBean) {
                if (null != resultBean) {
                    LogUtils.d("扫码支付成功上报");
                    callBack.onSuccess("支付上报成功");
                }
            }

            @Override
            public void onFailure(ResultBean resultBean) {
                if (null != resultBean){
                    LogUtils.d("扫码支付上报失败:" + resultBean.getMsg());
                }
                callBack.onFailure(-1,"扫码支付上报失败");
            }
        });
    }

    /**
     * 上报设备激活
     */
    public static void reportActivation(Activity activity){
        if (activity == null) {
            LogUtils.e("activationReport activity  is null");
            return;
        }
        // The stored boolean, kept in the privacy dialog's file under its first-start key, means
        // activation was already reported. When it is true, no request is sent.
        boolean activationReported = SharedPreferencesUtils.getBooleanValueFormXML(activity, PrivacyAgreementDialog.AGREEMENT_FILE, PrivacyAgreementDialog.FIRST_START_APP);
        // 如果不是首次启动APP 则无需再次上报
        if (activationReported) {
            LogUtils.d("不是首次启动，无需上报激活");
            return;
        }
        // The request body is whatever AccountStore.buildReportParams builds for this activity.
        ApiClient.getInstance().postSigned(activity, ApiUrls.activationReportPath, new Gson().toJson(AccountStore.buildReportParams(activity)), new GsonCallback<ResultBean<SdkInitReposeBean>>() {
            @Override
            public void onFinish(ResultBean<SdkInitReposeBean> resultBean) {
                LogUtils.d("激活上报成功");
                // The flag is written only after success, so a failed report is sent again on the
                // next call.
                SharedPreferencesUtils.saveValueToXML(activity, PrivacyAgreementDialog.AGREEMENT_FILE, PrivacyAgreementDialog.FIRST_START_APP, true);
            }

            @Override
            public void onFailure(ResultBean<SdkInitReposeBean> resultBean) {
                // A failure is only logged and leaves the flag unset.
                if (null != resultBean) {
                    LogUtils.d("激活上报失败:" + resultBean.getMsg());
                }
            }
        });
    }
}
