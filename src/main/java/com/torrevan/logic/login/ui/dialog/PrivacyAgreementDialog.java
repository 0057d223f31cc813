/*
 * Shows the user agreement and privacy policy consent dialog and reports the user's choice through
 * AgreementCallback. The constructor starts a UI timer under UI-LGAP, and each of the two buttons
 * ends it. initView builds the agreement HTML from remote text or the built-in fallback, fills its
 * link placeholders from AppState and routes link taps to WebManagerCenterActivity. Agreeing
 * dismisses the dialog, saves the consent flag in shared preferences, reports it to
 * StatisticsTools, calls back with true and then flags the matching stored account. Refusing
 * records the click and calls back with false without dismissing here.
 */
package com.torrevan.logic.login.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.DBHelper;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.SharedPreferencesUtils;
import com.torrevan.baselib.view.BaseDialog;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.login.ui.activity.WebManagerCenterActivity;
import com.torrevan.plugin.antiaddiction.bean.RealNameTextBean;
import com.torrevan.plugin.antiaddiction.util.CommonUtils;
import com.torrevan.plugin.antiaddiction.util.ParseTextUtils;
import com.torrevan.plugin.eventlog.StatisticsTools;

public class PrivacyAgreementDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Shared-preferences file name and key under which the agree branch stores true.
     */
    public static final String AGREEMENT_FILE = "EDF_AGREEMENT_FILE";
    public static final String AGREEMENT_STATE = "EDF_AGREEMENT_STATE";
    public static final String FIRST_START_APP = "EDF_FIRST_START_APP";
    public static final String AGREEMENT_USERID = "EDF_AGREEMENT_USERID";
    Button refuseButton;
    Button agreeButton;
    WebView webView;
    private final Activity activity;
    private ImageView titleLogo;
    /**
     * Account to flag in updateAgreementPrivacy; the default 0, and also -1, make that update do
     * nothing.
     */
    private long userId = 0;
    /**
     * Built-in fallback HTML. The href values userAgreementUrl, privacyAgreementUrl and
     * childRuleUrl are tokens that initView replaces with configured URLs, so their spelling must
     * stay exactly as written.
     */
    private String agreementHtml = "<header><meta http-equiv='Content-Type'"
            + "content='text/html; charset=UTF-8'>"
            + "<meta name='viewport'"
            + "content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'>"
            + "</header>"
            + "<div style='color: #000;"
            + "font-size: 16px;"
            + "font-weight: bold;"
            + "text-align: center;'>用户服务协议和隐私政策</div>"
            + "<div style='font-size: 14px;"
            + "line-height: 26px;"
            + "text-align: left;"
            + "margin-top: 15px;'>"
            + "感谢您使用本游戏。在您使用本游戏服务前，请您务必阅读并充分理解"
            + "<a href='userAgreementUrl'"
            + "style='color:#F29948;'>《游戏用户协议》</a>"
            + "和<a href='privacyAgreementUrl'"
            + "style='color:#F29948;"
            + "text-decoration: underline;'>《隐私政策》</a>"
            + "的条款内容。</div>"
            + "<div style='font-size: 14px;"
            + "line-height: 26px;"
            + "text-align: left;"
            + "margin-top: 15px;'>如果您未满14周岁，您还需要通知您的监护人共同阅读<a href='childRuleUrl'"
            + "style='color:#F29948;'>《儿童信息保护规则与监护人须知》</a>。"
            + "</div>"
            + "<div style='font-size: 14px;"
            + "line-height: 26px;"
            + "text-align: left;"
            + "margin-top: 15px;'>关于<a href='privacyAgreementUrl'"
            + "style='color:#F29948;"
            + "text-decoration: underline;'>《隐私政策》</a>我们特别向您说明：</div>"
            + "<div style='font-size: 14px;"
            + "line-height: 26px;"
            + "text-align: left;"
            + "margin-top: 15px;'>根据合法，正当，必要的原则，在您使用我们服务过程中，为向您提供基本的游戏服务，"
            + "并识别帐号异常状态、了解产品适配性、保障游戏服务的网络及运营安全，以维护前述基本功能的正常运行，"
            + "我们可能会直接或者间接地收集、存储关于您使用的服务以及使用方式的信息并"
            + "将这些信息进行关联。</div>"
            + "<div style='font-size: 14px;"
            + "line-height: 26px;"
            + "text-align: left;"
            + "margin-top: 15px;'>我们收集这些信息是为了向您提供我们基本服务和基础功能，如您拒绝提供上述权限将可能导致您无法使用游戏服务。"
            + "</div>"
            + "<div style='font-size: 14px;"
            + "line-height: 26px;"
            + "text-align: left;"
            + "margin-top: 15px;'>如您已详细阅读并同意<a href='userAgreementUrl'"
            + "style='color:#F29948;'>《游戏用户协议》</a>，<a href='privacyAgreementUrl'"
            + "style='color:#F29948;"
            + "text-decoration: underline;'>《隐私政策》</a>和<a href='childRuleUrl'"
            + "style='color:#F29948;'>《儿童信息保护规则与监护人须知》</a>，"
            + "请点击“同意”开始使用我们的服务。"
            + "</div>";

    private final AgreementCallback callback;

    /**
     * The timer started here and the click events use AppState.userId, while the userId parameter
     * only feeds the account update after agreeing.
     */
    public PrivacyAgreementDialog(Activity activity, long userId, AgreementCallback callback) {
        super(activity, AppState.privacyDialogTag);
        this.activity = activity;
        this.callback = callback;
        this.userId = userId;

        setLayoutByName("edf_privacy_dialog", "edf_privacy_dialog");

        CommonUtils.updateUiTimeStart(activity, "UI-LGAP", AppState.userId,
                System.currentTimeMillis());
    }

    /**
     * Left empty with no super call, so the superclass's onCreate work does not run for this
     * dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        // Each branch resolves a resource id by name at click time and compares it with the
        // clicked view; the first match wins.
        if (v.getId() == GetResUtils.getId(activity, "edf_privacy_refuse_btn")) {
            //打点
            CommonUtils.doPointClickData(activity, "EV-CK-LGAP-02", null, String.valueOf(AppState.userId));
            CommonUtils.updateUiTimeEnd(activity, "UI-LGAP", System.currentTimeMillis());
            // The dialog is not dismissed here; what follows a refusal is up to the callback.
            callback.onAgreementResult(false);
        } else if (v.getId() == GetResUtils.getId(activity, "edf_privacy_agree_btn")) {
            //打点
            CommonUtils.doPointClickData(activity, "EV-CK-LGAP-01", null, String.valueOf(AppState.userId));
            // Consent is saved before the callback runs, so the stored flag is already set when
            // onAgreementResult(true) is called. The account update runs only after the callback
            // returns.
            dismiss();
            CommonUtils.updateUiTimeEnd(activity, "UI-LGAP", System.currentTimeMillis());
            SharedPreferencesUtils.saveValueToXML(activity, AGREEMENT_FILE, AGREEMENT_STATE, true);
            StatisticsTools.setPrivacyStatusAgree();
            callback.onAgreementResult(true);
            //更新协议
            updateAgreementPrivacy(userId);
        } else if (v.getId() == GetResUtils.getId(activity, "edf_reg_txt_tv")) {
            openWebUrl(AppState.userAgreementUrl);
        } else if (v.getId() == GetResUtils.getId(activity, "edf_private_agreement_protocal_tv")) {
            openWebUrl(AppState.privacyAgreementUrl);
        }
    }

    /**
     * Returns early when there is no activity; otherwise it hands any URL, whatever its scheme, to
     * WebManagerCenterActivity under the loadUrl extra.
     */
    private void openWebUrl(String url) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WebManagerCenterActivity.class);
        intent.putExtra("loadUrl", url);
        activity.startActivity(intent);
    }

    //初始化 组件
    @Override
    public void initView() {
        titleLogo = findViewId("edf_login_title_logo");
        if (AppState.showLogo) {
            titleLogo.setVisibility(View.VISIBLE);
        } else {
            titleLogo.setVisibility(View.GONE);
        }
        refuseButton = findViewId("edf_privacy_refuse_btn");
        agreeButton = findViewId("edf_privacy_agree_btn");
        //按钮监听
        refuseButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        //协议内容
        webView = findViewId("edf_privacy_des_web");
        // Text is taken first from the realname text entry "agreement", then from the cached
        // RealNameTextBean, and finally from agreementHtml when both are null or empty.
        String agreement = ParseTextUtils.getRealnametext(activity, "agreement");
        if (TextUtils.isEmpty(agreement)) {
            RealNameTextBean bean = ParseTextUtils.getsRealNameTextBean();
            if (bean != null) {
                agreement = bean.getAgreement();
            }
        }
        String finalHtml = TextUtils.isEmpty(agreement) ? agreementHtml : agreement;
        // String.replace swaps every occurrence of the token anywhere in the HTML, not only inside
        // href attributes. When a URL is empty, its token is left in place.
        if (!TextUtils.isEmpty(AppState.privacyAgreementUrl)) {
            finalHtml = finalHtml.replace("privacyAgreementUrl", AppState.privacyAgreementUrl);
        }
        if (!TextUtils.isEmpty(AppState.userAgreementUrl)) {
            finalHtml = finalHtml.replace("userAgreementUrl", AppState.userAgreementUrl);
        }
        if (!TextUtils.isEmpty(AppState.childRuleUrl)) {
            finalHtml = finalHtml.replace("childRuleUrl", AppState.childRuleUrl);
        }

        // Loaded with a null base URL and declared as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, finalHtml, "text/html", "utf-8", null);
        WebSettings webSettings = webView.getSettings();
        // Fixing text zoom at 100 percent keeps the agreement size independent of the system font
        // scale.
        webSettings.setTextZoom(100);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(
                    android.webkit.WebView view, String url) {
                LogUtils.i("edf_sdk", "url == " + url);
                openWebUrl(url);
                // Returning true stops the WebView from navigating, so the agreement stays shown
                // and each tapped link opens in its own activity.
                return true;
            }
        });
    }

    //初始化 数据
    @Override
    public void initData() {

    }

    private void updateAgreementPrivacy(long userId) {
        // A null activity, or a userId of 0 or -1, skips the update entirely.
        if (activity == null || -1 == userId || 0 == userId) {
            return;
        }
        // Only the first account whose userId matches is flagged and written back through
        // DBHelper; with no match, nothing is written.
        for (DBHelper.SdkAccount sdkAccount : AccountHelper.getDbAccountsList(activity)) {
            LogUtils.i("EDF", "updateAreementPrivacy  "
                    + sdkAccount.userId + " ?=   " + userId + " == " + (sdkAccount.userId == userId));
            if (sdkAccount.userId == userId) {
                sdkAccount.isAgreementPrivacy = true;
                DBHelper.getDatabaseInstance(activity).updateAccount(sdkAccount);
                LogUtils.i("EDF", "updateAreementPrivacy  update success");
                break;
            }
        }
        // Re-reads the account list only to log each id and whether it matches; it changes
        // nothing.
        for (DBHelper.SdkAccount sdkAccount :
                AccountHelper.getDbAccountsList(activity)) {
            LogUtils.i("EDF", "list updateAreementPrivacy  "
                    + sdkAccount.userId + " ?=   " + userId + " == " + (sdkAccount.userId == userId));
        }
    }

    /**
     * Gets true after consent is saved and the dialog dismissed, and false on refuse while the
     * dialog is still showing.
     */
    public interface AgreementCallback {
        public void onAgreementResult(boolean isAgree);
    }

}
