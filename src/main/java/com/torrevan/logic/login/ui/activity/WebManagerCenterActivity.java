/*
 * Hosts a DSBridge web view that loads a URL passed in the launching Intent, with a toolbar for
 * back, forward, refresh and return-to-game. Display settings parsed from the current URL's
 * display_mode by AndroidSystemUtils go through applyPosition, which sets screen orientation and
 * toolbar placement at launch, on intercepted navigation, on history steps and after rotation.
 * loadUrlStr is the shared state: it holds the page that refresh reloads and that rebuildWebView
 * reopens after it discards the whole view tree and calls initView and initData again. The page
 * and native code talk through JSbridge, and file chooser callbacks wait in fields until
 * onActivityResult delivers the picked URIs.
 */
package com.torrevan.logic.login.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torrevan.baselib.data.WebViewPositionBean;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AndroidBug5497Workaround;
import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.baselib.view.BaseActivity;
import com.torrevan.baselib.view.JSBridgeBase;
import com.torrevan.baselib.view.dialog.LoadingDialog;
import com.torrevan.logic.api.ApiUrls;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.configs.ResultCodes;
import com.torrevan.logic.manager.impl.PayManager;
import com.torrevan.logic.pay.JSbridge;
import com.torrevan.plugin.antiaddiction.AntiAddictionManager;
import com.torrevan.plugin.antiaddiction.bean.InitBean;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 * 网页管理活动类
 *
 *   控制网页的外观和行为，如横竖屏切换、加载进度条更新、页面加载监控，以及与JavaScript通信等。
 *   返回按钮点击、支付回调、网页导航等逻辑都在这里实现。
 *
 */
public class WebManagerCenterActivity extends BaseActivity implements View.OnClickListener, JSBridgeBase.JSInterface {

    private ImageView                           backButton;
    private ProgressBar                         progressBar;
    private ImageView                           refreshButton;
    private ImageView                           forwardButton;
    private LinearLayout                        backGameLayout;
    private WeakReference<WebManagerCenterActivity> weakSelf;
    private DWebView                            webView;
    /**
     * URL that refresh and rotation reload; it starts as the Intent's loadUrl and is overwritten
     * by intercepted display_mode URLs and by history steps, so after a back step refresh reloads
     * the page stepped to rather than the launch page.
     */
    private String                              loadUrlStr;
    /**
     * Query string that loadCurrentUrl appends to each load of loadUrlStr; null or empty means the
     * URL is loaded as is.
     */
    private String                              extraData;
    private boolean                             isPay;//是否支付页面
    private LinearLayout                        toolBar;
    /**
     * While this is empty reportTimeConsume does nothing, so time reporting starts only after
     * setTimeConsumeName gives a name.
     */
    private String                              timeConsumeName;//时间耗费名
    /**
     * Zero means unset; reportTimeConsume then fills in the current time.
     */
    private long                                startTime;
    private JSbridge                            jsBridge;
    /**
     * Single-URI callback set by the openFileChooser forms; onActivityResult uses it only when
     * filePathCallback is null, and clears it after one delivery.
     */
    private ValueCallback<Uri>                  uploadCallback;
    /**
     * Multi-URI callback from onShowFileChooser; at most one is kept, and a new request first
     * answers the old one with null.
     */
    private ValueCallback<Uri[]>                filePathCallback;
    /**
     * Request code shared by every chooser intent; onActivityResult ignores results that carry any
     * other code.
     */
    private int                                 fileChooserRequestCode = 12;
    /**
     * Parsed from loadUrlStr in onCreate before the layout exists, so the orientation is requested
     * early, and parsed again in rebuildWebView for the fresh views.
     */
    private WebViewPositionBean                 webViewPosition        = null;  //页面显示
    /**
     * Mirrors the toolbar visibility last applied; onReceivedError reads it to choose which local
     * fallback page to show.
     */
    private boolean                             barHidden;//工具栏是否隐藏
    /**
     * Set only by onConfigurationChanged on non-pay pages; goBackOrForward reads it to restore the
     * launch URL's display mode when stepping back to the first page.
     */
    private boolean                             isPortrait;
    /**
     * Sent as the Referer header for wx.tenpay.com pages; a URL starting with it also hides the
     * progress bar in shouldOverrideUrlLoading.
     */
    String                                      referer                = ApiUrls.payReferer;//微信支付页面请求时使用的 Referer
    /**
     * Unlike loadUrlStr this is never changed after onCreate, so it still holds the launch URL
     * after any navigation.
     */
    private String                              originalUrl;  //启动时传入的原始URL地址


    /**
     * At most one dialog is kept, because showLoading cancels the previous one before creating
     * another.
     */
    private LoadingDialog  loadingDialog = null;

    /**
     * token 过期提示布局及重新登录按钮
     */
    FrameLayout expiredLayout;
    /**
     * Pressing it reports sessionExpired through PayManager and hides the overlay; the page is not
     * reloaded.
     */
    Button reLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏标题栏并全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // showLoading and the toasts read mActivity, so it is set before initView starts the first
        // load.
        mActivity = this;

        //从 Intent 中获取要加载的 URL（loadUrlStr）、额外的数据（extraData）以及是否是支付页面的标志（isPay）。
        loadUrlStr = getIntent().getStringExtra("loadUrl");
        originalUrl = loadUrlStr;
        extraData = getIntent().getStringExtra("data");
        isPay = getIntent().getBooleanExtra("isPay", false);

        //解析 URL 中的显示模式参数，并设置屏幕方向
        webViewPosition = AndroidSystemUtils.setDisplayModeValue(loadUrlStr);
        applyPosition(webViewPosition);

        weakSelf = new WeakReference<>(this);

        //设置活动的内容视图，布局 ID 由 findLayoutId 方法从字符串 "edf_ui_common_webview" 中解析得到。
        setContentView(findLayoutId("edf_ui_common_webview"));

        // initView ends in initWebSettings, which creates jsBridge and issues the first load;
        // initData then registers the real-name callback that writes into that bridge, so the two
        // calls must stay in this order.
        initView();
        initData();

        //处理软键盘弹出时布局不自动调整、内容被键盘覆盖的问题
        AndroidBug5497Workaround.assistActivity(mActivity);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; after rebuildWebView the new views still match because
        // initView reassigns these fields.
        if(v == backGameLayout){
            //如果点击了退回游戏按钮。检查是否处于支付页面。如果是支付页面，则调用PayManager的支付回调方法来处理结果。
            if (isPay) {
                PayManager.getInstance().payCallbackHandler(getApplicationContext(), ResultCodes.payReturned);
            }
            //上报耗费的时间
            reportTimeConsume();
            finish();
        }else if(v == backButton){
            if (webView.canGoBack()) {
                // goBackOrForward reads the history before goBack moves the current index; called
                // afterwards it would look one step too far.
                goBackOrForward(webView, true); //根据上一页的URL调整显示模式
                webView.goBack();
            }
            // The time report is sent on every back press, even when there is no page to go back
            // to.
            reportTimeConsume();
        }else if(v == forwardButton){
            if (webView.canGoForward()) {
                goBackOrForward(webView, false);
                webView.goForward(); //根据下一页的URL调整显示模式后前进
            }
            reportTimeConsume();
        }else if(v == refreshButton) {
            // Reloads loadUrlStr plus extraData rather than calling WebView.reload, so after a
            // display_mode redirect or history step the tracked URL is what comes back.
            loadCurrentUrl(); //刷新当前页面的URL
            reportTimeConsume();
        }else if (v == reLoginButton) {
            PayManager.getInstance().payCallbackHandler(getApplicationContext(), ResultCodes.sessionExpired);
            expiredLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        //进入页面的时候的加载框
        cancelLoading();
        if (mActivity != null) {
            loadingDialog = new LoadingDialog(mActivity);
            loadingDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    @Override
    public void cancelLoading() {
        //取消加载框，设置loadingDialog为空
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later showLoading always builds a new
        // one.
        loadingDialog = null;
    }

    @Override
    public void initView() {
        // Views are looked up by resource name; the same lookups run again after rebuildWebView
        // calls setContentView, replacing every stale reference.
        webView = findViewId("login_user_web_webview");
        toolBar = findViewId("login_user_web_ll");
        progressBar = findViewId("login_user_web_progressbar");

        backButton = findViewId("login_user_web_back");
        backButton.setOnClickListener(this);
        forwardButton = findViewId("login_user_web_forward");
        forwardButton.setOnClickListener(this);
        refreshButton = findViewId("login_user_web_refresh");
        refreshButton.setOnClickListener(this);
        backGameLayout = findViewId("login_user_web_back_game");
        backGameLayout.setOnClickListener(this);

        expiredLayout = findViewById(GetResUtils.getId(this,"addiction_tokenExpired"));
        reLoginButton = findViewById(GetResUtils.getId(this,"addiction_reLogin"));
        reLoginButton.setOnClickListener(this);

        // Second use of the same settings: toolBar and webView now exist, so the toolbar
        // visibility and placement skipped in onCreate are applied, and initWebSettings then
        // starts the load.
        applyPosition(webViewPosition);

        //初始化Web设置，如启用JavaScript，设置WebViewClient等。
        initWebSettings();

    }

    /**
     * Applies parsed display settings in two stages, orientation always and toolbar layout only
     * once toolBar exists. A getScreenOrientation of 1 requests portrait and any other value
     * landscape; a getWebUtilsBarVisible of 1 shows the bar; a getWebUtilsBarPosition of 0 puts
     * the bar at the top with the web view below, any other value puts it at the bottom with the
     * web view above. For example orientation 1, visible 0, position 0 gives portrait, a hidden
     * bar, barHidden true and the web view below the bar.
     */
    private void applyPosition(WebViewPositionBean webViewPositionBean) {

        //先判断webViewPositionBean空不空，如果为空，直接返回
        if(webViewPositionBean == null){
            return;
        }

        //根据 WebViewPositionBean 的配置来设置屏幕方向。
        if (1 == webViewPositionBean.getScreenOrientation() ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //确保在进行下一步操作之前，toolBar 已经被正确初始化。
        //控制工具栏的位置和是否隐藏
        if(toolBar == null){
            // This early return is what makes the onCreate call orientation-only.
            return;
        }

        if (1 == webViewPositionBean.getWebUtilsBarVisible()) {//当webUtilsBarVisible 为1时，表示工具栏应显示
            toolBar.setVisibility(View.VISIBLE);
            barHidden = false;
        } else {
            toolBar.setVisibility(View.GONE);
            barHidden = true;
        }

        //在Android中，使用RelativeLayout时，可以通过LayoutParams来控制子视图的布局行为。
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Fresh LayoutParams replace the views' previous ones on every call, and the zero-valued
        // rules clear the opposite anchor, so neither view is tied to both edges.
        RelativeLayout.LayoutParams webViewLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        //根据WebViewPositionBean中的配置，将工具栏放在顶部或底部，WebView放在工具栏的另一侧。
        if (webViewPositionBean.getWebUtilsBarPosition() == 0) {//0 表示工具栏应该放置在顶部。
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);//取消与父视图底部对齐
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);//工具栏与父视图的顶边对齐
            webViewLayoutParams.addRule(RelativeLayout.ABOVE, 0);
            webViewLayoutParams.addRule(RelativeLayout.BELOW, GetResUtils.getId(mActivity, "login_user_web_ll"));
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            webViewLayoutParams.addRule(RelativeLayout.BELOW, 0);
            webViewLayoutParams.addRule(RelativeLayout.ABOVE, GetResUtils.getId(mActivity, "login_user_web_ll"));
        }

        toolBar.setLayoutParams(params);
        // webView is looked up in initView together with toolBar, so passing the toolBar check
        // means it is set as well.
        webView.setLayoutParams(webViewLayoutParams);
    }

    /**
     * Configures the web view, registers the native bridge and both clients, then starts the first
     * load; it runs from initView, so each rebuild gets a fresh bridge bound to the new web view.
     */
    private void initWebSettings() {

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);
        //设置是否使用广域视口。广域视口指的是WebView使用更大的视口（即视口比实际设备屏幕大）来呈现网页内容，然后缩放以适应屏幕。
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置默认的文本编码方式。如果网页没有明确指定字符编码，WebView将使用UTF-8作为默认字符编码。

        // 设置不使用缓存，WebView 总是从网络加载资源
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //通过 DSBridge 注入到网页中的 JavaScript 接口对象，网页中的 JavaScript 可以调用其中定义的 Native 方法。
        jsBridge = new JSbridge(this, webView, this, String.valueOf(AppState.userId));

        // 注册JavaScript接口
        webView.addJavascriptObject(jsBridge,null);

        // 设置自定义的WebViewClient来处理URL加载、SSL错误和加载错误：
        webView.setWebViewClient(new WebViewClient() {

            /**
             * 所有URL都在这里处理并返回true：
             * 微信、支付宝的支付链接通过Intent打开外部应用；
             * 微信支付页面带上Referer加载；其余URL在当前WebView中加载。
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("pay :" + url);
                // These scheme URLs cannot load in the web view, so they are handed to whichever
                // app handles ACTION_VIEW for them.
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        // The progress bar stays visible while the external app has the link;
                        // onResume hides it when the user comes back.
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        if (url.startsWith("weixin://")) {
                            ToastUtils.show(mActivity, mActivity.getString(GetResUtils.getStringId(mActivity, "pay_no_client")));
                        }
                    }
                } else if (url.contains("https://wx.tenpay.com")) {
                    //微信支付页面需要带上 Referer 请求头
                    Map<String, String> extraHeaders = new HashMap<>();
                    LogUtils.d("referer=" + referer);
                    extraHeaders.put("Referer", referer);
                    // Loading by hand with the header starts a new navigation; returning true
                    // below stops the original one that had no header.
                    view.loadUrl(url, extraHeaders);
                } else {
                    // Because && binds tighter than ||, the bar is hidden either when the URL
                    // starts with a non-empty referer or whenever it is visible.
                    if (!TextUtils.isEmpty(referer) && url.startsWith(referer) || progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    //如果URL中包含“display_mode”，处理显示模式的变化。
                    if (url.contains("display_mode")) {
                        Log.e("EDF", " mLoadUrlStr shouldOverrideUrlLoading = " + url);
                        // Saved so refresh and rotation reload this page with its display mode
                        // rather than the launch URL.
                        loadUrlStr = url; //保存当前URL
                        WebViewPositionBean position = AndroidSystemUtils.setDisplayModeValue(url);
                        applyPosition(position);
                    }
                    // Every other URL is loaded by hand and true is returned, so the web view
                    // never follows a link on its own; extraData is not added to these loads.
                    view.loadUrl(url);
                }
                return true;
            }

            /**
             * 遇到SSL错误时调用 handler.cancel() 阻止WebView加载该页面。
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                /**
                 *errorCode 是一个表示错误类型的整数
                 *description 是对错误的简要说明。
                 *failingUrl 是发生错误的URL。
                 *
                 * ERROR_HOST_LOOKUP：无法找到服务器域名。
                 * ERROR_CONNECT：无法连接到服务器。
                 * ERROR_TIMEOUT：请求超时。
                 */
                super.onReceivedError(view, errorCode, description, failingUrl);

                //如果遇到域名解析失败、连接失败或超时，则停止加载当前页面，并加载一个本地资源文件
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {

                    //停止当前的加载操作
                    view.loadUrl("about:blank");

                    // about:blank is loaded first to drop the failed page; then index2.html is
                    // used when the toolbar is hidden and index.html when it is shown, so the
                    // local page matches the current layout. Other error codes leave the web view
                    // as it is.
                    if (barHidden) {
                        view.loadUrl("file:///android_asset/local_edf/index2.html");
                    } else {
                        view.loadUrl("file:///android_asset/local_edf/index.html");

                    }
                }
            }
        });

        //WebChromeHandler 处理页面加载进度更新和文件选择。
        webView.setWebChromeClient(new WebChromeHandler());
        // Loads only after both clients are set, so the first navigation already goes through the
        // interception and progress handling above.
        loadCurrentUrl();
    }

    /**
     * 加载显示地址
     */
    private void loadCurrentUrl() {
        // With no network a toast is shown and nothing loads, and no loading dialog is opened.
        if (!AndroidSystemUtils.isNetworkConnected(mActivity)) {//检查设备是否连接到网络
            toast(mActivity.getString(findStringId("network_disconnect")));
        } else {
            LogUtils.e("setWebviewLoadUrl mLoadUrlStr " + loadUrlStr);
            // An empty URL returns before showLoading, so no dialog is left waiting for a page
            // that never loads.
            if (TextUtils.isEmpty(loadUrlStr)) {
                return;
            }
            showLoading();
            String  url;
            // For example p?x=1 with extraData a=2 loads p?x=1&a=2, while p with the same data
            // loads p?a=2.
            if( !TextUtils.isEmpty(extraData)){
                // A URL that has a query already (display_mode...) takes the data after '&'.
                url = loadUrlStr + (loadUrlStr.contains("?") ? "&" : "?") + extraData;
            }else{
                url = loadUrlStr;
            }
            // The dialog opened above closes when WebChromeHandler reports progress 100.
            webView.loadUrl(url);
        }

    }


    //initData 方法，该方法负责从AntiAddictionManager中获取实名认证状态，并将其传递给JavaScript。
    @Override
    public void initData() {

        //注册实名认证查询结果的回调
        AntiAddictionManager.getInstance().setRealNameQueryCallBack(new AntiAddictionManager.RealNameQueryResultCallBack() {
            @Override
            public void result(InitBean initBean) {

                // A null result is dropped without telling the page anything.
                if (initBean == null) {
                    return;
                }

                // jsBridge comes from initWebSettings; each initData call replaces the callback,
                // so after a rebuild the status goes to the new bridge. The status sent is always
                // 0 or 1.
                try {
                    JSONObject object = new JSONObject();

                    String realNameStatus = initBean.getRealNameStatus();

                    //如果 realNameStatus（实名认证状态）字段为空，则通过检查 realNameId 是否非空来决定用户是否已实名认证。
                    //如果实名认证状态为 NPPA_SUC 或 THIRD_SUC，也认为用户已实名认证
                    if(TextUtils.isEmpty(realNameStatus)){
                        if (TextUtils.isEmpty(initBean.getRealNameId())) {
                            object.put("status", 0);//未实名认证
                        } else {
                            object.put("status", 1);//已实名认证
                        }
                    }else{

                        if ("NPPA_SUC".equals(realNameStatus)||"THIRD_SUC".equals(realNameStatus) ){
                            //已经实名认证
                            object.put("status", 1);
                        }else{
                            //未实名认证
                            object.put("status", 0);
                        }
                    }



                    //将实名认证状态作为入参，传递给JavaScript代码
                    jsBridge.returnString("gotoAuthRealNameAuth", object);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("=========onPause ========= ");
        if (webView != null) {
            // Lets the web view pause what processing it can while the activity is not in front;
            // onResume resumes it.
            webView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e("=========onStop ========= ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("=========onResume ========= ");
        if (webView != null) {
            webView.onResume();
        }
        // Hides the indicator shown when a scheme link was handed to another app, so it does not
        // stay on after coming back.
        if(progressBar.getVisibility() == View.VISIBLE){
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The real-name answers go back to whoever asks next, not to this closed page.
        AntiAddictionManager.getInstance().setRealNameQueryCallBackNull();
        // The dialog is dismissed here so it is not left attached to a finishing activity.
        cancelLoading();
        if (webView != null) {
            // The web view is emptied, detached from its parent and destroyed before
            // super.onDestroy; rebuildWebView uses the same sequence.
            webView.clearCache(true);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(this.webView);
            webView.destroy();
            // Nulling the field makes the later null checks on webView skip it.
            webView = null;
        }

        super.onDestroy();
        LogUtils.e("=========onDestroy ========= ");
    }

    //重写 dispatchKeyEvent 方法来处理硬件按键事件，特别是返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        //如果按下了返回键，直接拦截
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Every back key event, down and up, is consumed, so the hardware back button neither
            // moves through web history nor closes the activity; the on-screen controls do that
            // instead.
            return true;
        }
        //调用父类的 dispatchKeyEvent 方法让其处理其他按键事件
        return super.dispatchKeyEvent(event);
    }


    /**
     * 用于控制提示弹窗的显示与隐藏
     * @param code 为 1101 时显示 token 过期提示，否则隐藏
     */
    @Override
    public void updataNoticeView(int code) {
        if (1101 == code){
            expiredLayout.setVisibility(View.VISIBLE);
        }else {
            expiredLayout.setVisibility(View.GONE);
        }
    }



    /**
     * Forwards the object to the page under the bindPhone name; jsBridge must already exist, so
     * this works only after initView has run.
     */
    public void notifyBindPhone(JSONObject jsonObject) throws JSONException {
        jsBridge.returnString("bindPhone",jsonObject);
    }

    /**
     * A name must be set before reportTimeConsume sends anything.
     */
    public void setTimeConsumeName(String timeConsumeName) {
        this.timeConsumeName = timeConsumeName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * 上报耗时
     */
    private void reportTimeConsume() {
        if (TextUtils.isEmpty(timeConsumeName)) {
            return;
        }
        // A missing start is filled with now, giving a zero duration for this report, and the
        // field keeps that value for later reports.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // For example startTime 1000 and a report at 4000 send startTime 1000 and endTime 4000;
        // later reports keep the same start.
        long endTime = System.currentTimeMillis();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timeConsumeName", timeConsumeName);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is built before this check, so a report made before initWebSettings is
        // dropped.
        if (jsBridge == null) {
            return;
        }
        try {
            // The bridge receives the report as a JSON object with timeConsumeName, startTime and
            // endTime.
            jsBridge.parseTypeTwoData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads one entry back or forward in a copy of the history without navigating, then updates
     * loadUrlStr and the layout for the page about to show; the caller performs the actual goBack
     * or goForward afterwards. Any exception is caught and printed, so the caller's navigation
     * still happens.
     */
    private void goBackOrForward(WebView webView, boolean isBack) {
        try {
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            if (backForwardList != null) {
                int backForwardListSize = backForwardList.getSize();
                if (backForwardListSize != 0) {
                    //记录要去的页面的URL，刷新与旋转重新加载它。
                    int currentIndex = backForwardList.getCurrentIndex();
                    // For example, at currentIndex 2 a back step reads item 1 and a forward step
                    // reads item 3.
                    int nextIndex = isBack ? currentIndex - 1 : currentIndex + 1;
                    WebHistoryItem item = backForwardList.getItemAtIndex(nextIndex);
                    // Stored before any display check, so refresh and rotation reload the page
                    // being moved to.
                    loadUrlStr = item.getUrl();
                    LogUtils.e(" getBackForwardUrl  loadUrl mLoadUrlStr: " + loadUrlStr);
                    Log.e("EDF", "mLoadUrlStr currentIndex =" + currentIndex + " backForwardListSize=" + backForwardListSize);

                    if (isBack) {
                        // 竖屏下从第二页返回第一页时，恢复原始URL的显示模式
                        if (currentIndex == 1 && isPortrait && !TextUtils.isEmpty(originalUrl) && originalUrl.contains("display_mode")) {
                            loadUrlStr = originalUrl;
                            WebViewPositionBean position = AndroidSystemUtils.setDisplayModeValue(loadUrlStr);
                            applyPosition(position);
                            return;
                        }
                    }

                    //获取要返回或前进到的页面历史项。
                    item = backForwardList.getItemAtIndex(nextIndex);

                    if (item != null) {
                        //从历史项中提取URL，检查URL是否包含display_mode，如果包含，则应用显示模式的变化。
                        String backOrForwardUrl = item.getUrl();
                        LogUtils.e(" backOrForwardUrl  loadUrl mLoadUrlStr: " + backOrForwardUrl);
                        // Pages without display_mode keep the current orientation and toolbar
                        // layout.
                        if (backOrForwardUrl.contains("display_mode")) {
                            WebViewPositionBean position = AndroidSystemUtils.setDisplayModeValue(backOrForwardUrl);
                            applyPosition(position);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //处理文件选择器的结果
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == fileChooserRequestCode && filePathCallback != null) {
            Uri[] results = null;
            // A cancelled pick or missing data sends null, which the web view takes as no file
            // chosen.
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple picks arrive as ClipData, one URI per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When the Intent also has a data string, that single URI replaces the ClipData
                // list, so the result then has one entry.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallback.onReceiveValue(results);
            // Cleared so a later result is not sent to a callback already answered, and so
            // onShowFileChooser does not answer it again.
            filePathCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (fileChooserRequestCode == requestCode) {
            // Results that arrive with no pending callback are ignored.
            if (uploadCallback == null && filePathCallback == null) return;
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            // The multi-URI callback takes precedence; handleFileChooserResult repeats the
            // request-code check, which always passes here.
            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadCallback != null) {
                // The single-URI callback gets intent.getData, or null when the pick was
                // cancelled.
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }


    /**
     * Tracks load progress and serves file chooser requests; each request stores its callback in
     * the activity and starts a chooser with fileChooserRequestCode so onActivityResult can route
     * the answer back.
     */
    class WebChromeHandler extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Only the final 100 percent update refreshes the back and forward icons and closes
            // the loading dialog; earlier updates go only to the superclass.
            if (progress == 100) {
                if (view.canGoBack()) {
                    // The grey icons show there is no page in that direction; clicks are still
                    // received and simply skip navigation.
                    backButton.setImageResource(findDrawableId("web_back"));
                } else {
                    backButton.setImageResource(findDrawableId("web_back_grey"));
                }
                if (view.canGoForward()) {
                    forwardButton.setImageResource(findDrawableId("web_forward"));
                } else {
                    forwardButton.setImageResource(findDrawableId("web_forward_grey"));
                }
                cancelLoading();
            }
            super.onProgressChanged(view, progress);
        }

        /**
         * Single-URI chooser entry; all three openFileChooser forms store the callback in
         * uploadCallback and open a GET_CONTENT chooser limited to images.
         */
        protected void openFileChooser(ValueCallback callback, String type) {
            uploadCallback = callback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), fileChooserRequestCode);
        }

        // For Lollipop 5.0+ Devices
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A still-pending callback is answered with null first, so the page's earlier request
            // completes before the new one replaces it.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            filePathCallback = callback;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, fileChooserRequestCode);
                } catch (ActivityNotFoundException e) {
                    // With no app to pick files the callback is dropped and false is returned,
                    // which tells the web view this method will not invoke it.
                    filePathCallback = null;
                    Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            uploadCallback = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), fileChooserRequestCode);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode);
        }
    }

    // 屏幕旋转时的回调，非支付页面时重建 WebView
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pay pages skip the rebuild and keep their current page, and isPortrait is left unchanged
        // for them.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !isPay) {//竖屏
            isPortrait = true;
            rebuildWebView();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !isPay) {//横屏
            isPortrait = false;
            rebuildWebView();
        }
    }

    //rebuildWebView 方法在屏幕旋转时重新构建 WebView 组件：
    //1.清理现有的 WebView：清除缓存、清空当前页面、清除浏览历史。
    //2.重新设置内容视图。
    //3.根据当前加载的 URL 重新计算显示位置。
    //4.重新调用 initView() 和 initData() 方法。
    private void rebuildWebView() {
        if (webView != null) {
            webView.clearCache(true);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        // setContentView replaces the whole layout, so every view field is stale until initView
        // reassigns it.
        setContentView(findLayoutId("edf_ui_common_webview"));
        Log.e("EDF", "onConfigurationChanged mLoadUrlStr=" + loadUrlStr);
        // Parsed from loadUrlStr, the page last tracked by interception or history, so the new
        // view reopens that page with its layout; browser history is not carried over.
        webViewPosition = AndroidSystemUtils.setDisplayModeValue(loadUrlStr);
        initView();
        // initData registers the real-name callback again so it writes into the bridge just
        // created by initView.
        initData();
    }


}
