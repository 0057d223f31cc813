/*
 * Hosts the login pages inside one activity and is also the entry point where WeChat returns its
 * sign-in answer. onCreate first gives the intent to the WeChat API; an answer is forwarded to
 * onResp and the activity closes before any layout is set. Otherwise it builds the frame, wires
 * the header, agreement and link clicks into LoginViewManager, and attaches itself so the manager
 * can fill getPageContent and getMethodsRow. Back, close and the checkbox state all belong to the
 * manager, and onDestroy detaches the activity again.
 */
package com.torrevan.logic.login.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.configs.LoginConstants;
import com.torrevan.logic.login.ui.view.LoginViewManager;
import com.torrevan.logic.manager.impl.AccountManager;
import com.torrevan.logic.util.LoginRequests;

/**
 * The screen that hosts the login pages (LoginViewManager puts them in): header with back and close,
 * the page, the other login methods and the agreement box. Under the name WXEntryActivity it is also
 * where WeChat hands back its sign-in answer, which it passes on to the WeChat login.
 */
public class LoginContainerActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {

    /**
     * Ends at the appid parameter, so it is only the start of the request; it goes with the auth
     * code to LoginRequests.requestWeChatAccessToken.
     */
    private static final String WECHAT_ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=";

    private IWXAPI wxApi;
    private View header;
    private View backButton;
    private View closeButton;
    private View agreementRow;
    private CheckBox agreementBox;
    private View userAgreement;
    private View privacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created before anything else, because both the early WeChat check and onNewIntent use
        // it.
        wxApi = WXAPIFactory.createWXAPI(this, AppState.wechatAppId, true);
        // Started by WeChat only to hand back its answer: the login pages are already open.
        if (wxApi.handleIntent(getIntent(), this)) {
            // Returning before setContentView leaves the view fields null; this instance has no
            // layout and only passed the answer on.
            finish();
            return;
        }
        // Layout and ids are looked up by name through GetResUtils, so the resource names below
        // must exist in the host app.
        setContentView(GetResUtils.getLayoutId(this, "edf_login_container"));
        header = find("login_header");
        backButton = find("login_back_image");
        closeButton = find("login_close_image");
        agreementRow = find("login_agreement_ll");
        agreementBox = find("login_agreement_cbx");
        userAgreement = find("login_user_agreement_tv");
        privacyPolicy = find("login_privacy_tv");
        find("login_logo_img").setVisibility(AppState.showLogo ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        userAgreement.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        // The checked state comes from the manager, so a recreated screen shows the user's earlier
        // choice. The listener is added afterwards, so this first setChecked neither writes back
        // nor reports a click.
        agreementBox.setChecked(LoginViewManager.getInstance().isAgreementChecked());
        agreementBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LoginViewManager.getInstance().setAgreementChecked(isChecked);
                LoginViewManager.getInstance().reportClick(LoginConstants.actionCheckboxPrivacy);
            }
        });
        // Attached last, so the manager finds every view and the chrome already wired when it puts
        // a page in.
        LoginViewManager.getInstance().attach(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is already running, WeChat's answer arrives here instead of in
        // onCreate and goes on to onResp the same way.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // The activity the manager holds may be a different instance from this one, for example
        // the open login screen when this one was started only for WeChat's answer; if there is
        // none, this activity is used.
        Activity host = LoginViewManager.getInstance().getContainer();
        // Only a successful SendAuth answer goes on to the token request; any other answer type or
        // error code is reported to the login listener as failure -1.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LoginRequests.requestWeChatAccessToken(host != null ? host : this, ((SendAuth.Resp) resp).code, WECHAT_ACCESS_TOKEN_URL);
        } else {
            AccountManager.getInstance().getLoginListener().onFailure(-1, GetResUtils.getString(this, "login_wechat_fail"));
        }
    }

    @Override
    public void onClick(View v) {
        LoginViewManager manager = LoginViewManager.getInstance();
        // Views are compared by identity against the fields set in onCreate.
        if (v == backButton) {
            manager.reportClick(LoginConstants.navBack);
            manager.back();
        } else if (v == closeButton) {
            manager.reportClick(LoginConstants.actionClose);
            manager.close();
        } else if (v == userAgreement || v == privacyPolicy) {
            manager.reportClick(v == userAgreement ? LoginConstants.actionUserPrivacy : LoginConstants.actionPrivacyPolicy);
            // The agreement URLs come from the privacy text (see EdfSDKManager.handlePrivacyText).
            String url = v == userAgreement ? AppState.userAgreementUrl : AppState.privacyAgreementUrl;
            // With an empty or null URL the click is still reported but no page opens.
            if (!TextUtils.isEmpty(url)) {
                startActivity(new Intent(this, WebManagerCenterActivity.class).putExtra("loadUrl", url));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key does the same as the header's back button and leaves it to the
        // manager whether to go back a page or close.
        LoginViewManager.getInstance().back();
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy so the manager drops this activity while it still
        // exists.
        LoginViewManager.getInstance().detach(this);
        super.onDestroy();
    }

    /** The area the page goes in. */
    public ViewGroup getPageContent() {
        // Looked up by name on every call rather than stored.
        return find("login_page_content");
    }

    /** The row of the other login methods. */
    public ViewGroup getMethodsRow() {
        return find("login_methods_ll");
    }

    /** Shows or hides the header (the code page has its own) and the agreement box. */
    public void setChrome(boolean showHeader, boolean showAgreement) {
        // GONE also frees the space, so the page grows into it.
        header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        agreementRow.setVisibility(showAgreement ? View.VISIBLE : View.GONE);
    }

    /**
     * Unchecked cast: if the caller assigns the result to the wrong view type, a
     * ClassCastException is thrown at that point.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(String name) {
        return (T) findViewById(GetResUtils.getId(this, name));
    }
}
