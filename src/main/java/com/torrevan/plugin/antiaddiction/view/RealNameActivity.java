/*
 * Hosts the real-name verification web page in a full-screen activity, loading Constant.AUTHURL
 * into a DWebView with a JSBridge attached. URLs containing "display_mode" carry layout settings.
 * Whenever such a URL is loaded, reached in history or reloaded after rotation, it is parsed into
 * a WebViewPositionBean, and applyDisplayMode sets the orientation, toolbar visibility and toolbar
 * position. loadUrl holds the last such URL, and both the refresh button and rebuildLayout reload
 * from it. File picker requests from the page go through ChromeClient to an external chooser and
 * come back through onActivityResult to whichever callback is pending.
 */
package com.torrevan.plugin.antiaddiction.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torrevan.baselib.data.WebViewPositionBean;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AndroidBug5497Workaround;
import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.utils.DevUtil;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.baselib.view.JSBridgeBase;
import com.torrevan.plugin.antiaddiction.AntiAddictionManager;
import com.torrevan.plugin.antiaddiction.api.AntiAddictionApi;
import com.torrevan.plugin.antiaddiction.util.Constant;
import com.torrevan.plugin.antiaddiction.util.JSBridge;

import wendu.dsbridge.DWebView;

public class RealNameActivity extends Activity implements View.OnClickListener, JSBridgeBase.JSInterface {
    DWebView contentWeb;
    FrameLayout tokenExpiredLayout;
    Button reLoginButton;

    private LinearLayout webUtilsBarLayout, backGameLayout;
    private ImageView backButton, forwardButton, refreshButton;
    private Context context;
    private WebViewPositionBean positionBean = null;
    /**
     * One request code is used for every chooser launch, so onActivityResult can tell chooser
     * results apart from others.
     */
    private int fileChooserRequestCode = 20210518;
    /**
     * Set on each orientation change; navigateHistory checks it before going back to the first
     * page.
     */
    private boolean portrait;
    /**
     * Starts as AUTHURL and is replaced by each display_mode link the page follows; refresh and
     * rebuildLayout reload it.
     */
    private String loadUrl;
    /**
     * Pending callback from onShowFileChooser; handleFileResult answers it and then clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Pending callback from the single-Uri openFileChooser variants; onActivityResult answers it
     * when no array callback is pending.
     */
    private ValueCallback<Uri> uploadCallback;
    JSBridge jsBridge;
    /**
     * True while applyDisplayMode has hidden the toolbar; onReceivedError uses it to pick the
     * bundled page.
     */
    private boolean barHidden;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On every version except API 26 the orientation follows the activity behind until a
        // display mode is applied. On API 26 applyDisplayMode sets BEHIND itself.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }
        context = RealNameActivity.this;

        loadUrl = Constant.AUTHURL;
        // This runs before setContentView, so the toolbar is still null and only the orientation
        // is applied here; initViews calls it again once the views exist.
        positionBean = AndroidSystemUtils.setDisplayModeValue(Constant.AUTHURL);
        applyDisplayMode(positionBean);
        setContentView(GetResUtils.getLayoutId(this, "antiaddiction_realname"));
        initViews();
        LogUtils.e("RealNameActivity", "  ===== URL " + Constant.AUTHURL);
    }

    /**
     * rebuildLayout also calls this after setting a new content view, so every view field is
     * looked up again rather than kept from the old layout.
     */
    private void initViews() {
        contentWeb = findViewById(GetResUtils.getId(this, "addiction_realName"));
        tokenExpiredLayout = findViewById(GetResUtils.getId(this, "addiction_tokenExpired"));
        reLoginButton = findViewById(GetResUtils.getId(this, "addiction_reLogin"));
        reLoginButton.setOnClickListener(this);

        webUtilsBarLayout = findViewById(GetResUtils.getId(this, "login_user_web_ll"));
        backButton = findViewById(GetResUtils.getId(this, "login_user_web_back"));
        backButton.setOnClickListener(this);

        forwardButton = findViewById(GetResUtils.getId(this, "login_user_web_forward"));
        forwardButton.setOnClickListener(this);

        refreshButton = findViewById(GetResUtils.getId(this, "login_user_web_refresh"));
        refreshButton.setOnClickListener(this);

        backGameLayout = findViewById(GetResUtils.getId(this, "login_user_web_back_game"));
        backGameLayout.setOnClickListener(this);

        applyDisplayMode(positionBean);
        AndroidBug5497Workaround.assistActivity(this);

        // initWebView ends by loading loadUrl, or by finishing the activity if loadUrl is empty.
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = contentWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // The later LOAD_NO_CACHE call replaces this cache mode, so pages are not served from the
        // cache.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        contentWeb.setBackgroundColor(Color.TRANSPARENT);

        // The bridge gets this activity as its JSInterface, which is how the page reaches
        // updataNoticeView.
        jsBridge = new JSBridge(this, contentWeb, this, Constant.USERID, Constant.REAL_NAME_STATE);
        contentWeb.addJavascriptObject(jsBridge, null);

        //实名认证
        contentWeb.setWebViewClient(new WebViewClient() {
            //证书错误时不继续加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this web view. A link carrying display_mode first becomes
                // the new loadUrl and relays the screen out; for example, a bar position of 0 in
                // its parsed bean moves the toolbar to the top.
                if (url.contains("display_mode")) {
                    loadUrl = url;
                    WebViewPositionBean positionBean = AndroidSystemUtils.setDisplayModeValue(url);
                    applyDisplayMode(positionBean);
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Only host lookup, connect and timeout failures swap in a bundled page. The blank
                // load clears the failed page first, and index2 is chosen when the toolbar is
                // hidden.
                if ((errorCode == ERROR_HOST_LOOKUP) || (errorCode == ERROR_CONNECT) || (errorCode == ERROR_TIMEOUT)) {
                    view.loadUrl("about:blank");
                    if (barHidden) {
                        view.loadUrl("file:///android_asset/local_edf/index2.html");
                    } else {
                        view.loadUrl("file:///android_asset/local_edf/index.html");
                    }
                }
            }
        });

        //实名认证
        contentWeb.setWebChromeClient(new ChromeClient());
        if (TextUtils.isEmpty(loadUrl)) {
            finish();
            return;
        }
        contentWeb.loadUrl(loadUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed, so leaving goes through the back-game control.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!TextUtils.isEmpty(Constant.USER_TOKEN)) {
            // This runs on every stop, so the real-name state is queried again whenever the
            // activity stops, as long as a user token is set.
            AntiAddictionApi.queryRealName(Constant.CONTEXT, Constant.USER_TOKEN, true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backGameLayout) {
            finish();
        } else if (view == backButton) {
            if (contentWeb.canGoBack()) {
                // navigateHistory reads the target entry before the move, so its display mode is
                // applied for the page about to show.
                navigateHistory(contentWeb, true);
                contentWeb.goBack();
            }
        } else if (view == forwardButton) {
            if (contentWeb.canGoForward()) {
                navigateHistory(contentWeb, false);
                contentWeb.goForward();
            }
        } else if (view == refreshButton) {
            // Refresh reloads the last display-mode URL rather than whatever page is current.
            loadPage(loadUrl);
        } else if (view == reLoginButton) {
            // Reports state 206 with the "login_invalid" string through the anti-addiction
            // callback and hides the overlay; the activity stays open.
            AntiAddictionManager.getInstance().getAntiCallback().state(206, GetResUtils.getString(context, "login_invalid"));
            tokenExpiredLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载界面
     *
     * @param url String?
     */
    private void loadPage(String url) {
        //网络未连接
        if (!AndroidSystemUtils.isNetworkConnected(context)) {
            // With no network a toast is shown and nothing is loaded.
            ToastUtils.show(context, context.getString(GetResUtils.getStringId(context, "network_disconnect")));
            return;
        }

        if (TextUtils.isEmpty(url)) return;

        contentWeb.loadUrl(url);
    }


    @Override
    public void updataNoticeView(int errorCode) {
        // Called from the bridge: error code 1101 shows the token-expired overlay, and any other
        // code hides it.
        if (1101 == errorCode) {
            //登录令牌失效弹框
            tokenExpiredLayout.setVisibility(View.VISIBLE);
        } else {
            tokenExpiredLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is cleared, detached from its parent and destroyed before the activity is
        // torn down, and the field is nulled afterwards.
        if (null != contentWeb) {
            contentWeb.clearCache(true);
            contentWeb.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            contentWeb.clearHistory();
            ((ViewGroup) contentWeb.getParent()).removeView(contentWeb);
            contentWeb.destroy();
            contentWeb = null;
        }
        super.onDestroy();
    }

    /**
     * 设置UI显示
     *
     * @param displayBean UI配置数据
     */
    private void applyDisplayMode(WebViewPositionBean displayBean) {
        if (null == displayBean) return;
        //1-竖屏，2-横屏
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // On API 26 the requested orientation stays BEHIND. On other versions a value of 1
            // gives portrait and any other value gives landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        } else {
            if (1 == displayBean.getScreenOrientation()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // Until the views are built, only the orientation is applied.
        if (null == webUtilsBarLayout) return;

        //1-显示，2隐藏
        if (1 == displayBean.getWebUtilsBarVisible()) {
            // A value of 1 shows the toolbar; any other value hides it and sets barHidden.
            webUtilsBarLayout.setVisibility(View.VISIBLE);
            barHidden = false;
        } else {
            webUtilsBarLayout.setVisibility(View.GONE);
            barHidden = true;
        }
        RelativeLayout.LayoutParams barlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        //0-上方,其他-底部
        if (0 == displayBean.getWebUtilsBarPosition()) {
            // Passing 0 clears the opposite alignment before the wanted one is added. Position 0
            // puts the toolbar on top with the web view below it; any other value puts the toolbar
            // at the bottom with the web view above it.
            barlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            barlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            webLayoutParams.addRule(RelativeLayout.ABOVE, 0);
            webLayoutParams.addRule(RelativeLayout.BELOW, GetResUtils.getId(this, "login_user_web_ll"));
        } else {
            barlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            barlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            webLayoutParams.addRule(RelativeLayout.BELOW, 0);
            webLayoutParams.addRule(RelativeLayout.ABOVE, GetResUtils.getId(this, "login_user_web_ll"));
        }
        webUtilsBarLayout.setLayoutParams(barlayoutParams);
        contentWeb.setLayoutParams(webLayoutParams);
    }

    /**
     * 上下页
     */
    private void navigateHistory(WebView view, boolean back) {
        // This is called before goBack or goForward, so the history index still points at the
        // current page and the target is index - 1 or index + 1.
        WebBackForwardList history;
        try {
            history = view.copyBackForwardList();
            if (history != null && history.getSize() != 0) {
                int index = history.getCurrentIndex();
                WebHistoryItem item;
                if (back) {
                    // Going back from index 1 while in portrait, with a display_mode AUTHURL,
                    // makes AUTHURL the loadUrl again and reapplies its settings; the goBack in
                    // onClick still runs afterwards.
                    if (1 == index && portrait && !TextUtils.isEmpty(Constant.AUTHURL)
                            && Constant.AUTHURL.contains("display_mode")) {
                        loadUrl = Constant.AUTHURL;
                        WebViewPositionBean positionBean = AndroidSystemUtils.setDisplayModeValue(loadUrl);
                        applyDisplayMode(positionBean);
                        return;
                    }
                    item = history.getItemAtIndex(index - 1);
                } else {
                    item = history.getItemAtIndex(index + 1);
                }

                // Only a target URL containing display_mode changes the layout; loadUrl is not
                // updated on this path.
                if (item != null) {
                    String url = item.getUrl();
                    if (url.contains("display_mode")) {
                        WebViewPositionBean positionBean = AndroidSystemUtils.setDisplayModeValue(url);
                        applyDisplayMode(positionBean);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading history is only printed, and the navigation still goes ahead
            // in onClick.
            e.printStackTrace();
        }
    }

    @Override
    public Resources getResources() {
        // Both the resources and the base context of this activity pass through DevUtil.
        return DevUtil.getResources(this, super.getResources());

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(DevUtil.attachBaseContext(base));
    }

    /**
     * Answers filePathCallback with the picked Uris, or with null on cancel. When there are both
     * clip items and a data string, the data string wins: three clip items plus a data string give
     * a one-element array. The callback is cleared afterwards, so each request is answered once.
     */
    private void handleFileResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == fileChooserRequestCode && filePathCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataStr = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataStr != null) {
                    results = new Uri[]{Uri.parse(dataStr)};
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (fileChooserRequestCode == requestCode && (null != uploadCallback || null != filePathCallback)) {
            // result is null when the chooser was cancelled or returned no intent.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The array callback takes priority; the single-Uri callback is used only when no
            // array callback is pending.
            if (null != filePathCallback) {
                handleFileResult(requestCode, resultCode, intent);
            } else {
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                }
            }
        }
    }

    class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At full progress, the back and forward icons switch to their grey forms when that
            // direction has no history.
            if (newProgress == 100) {
                if (view.canGoBack())
                    backButton.setImageResource(GetResUtils.getDrawableId(context, "web_back"));
                else
                    backButton.setImageResource(GetResUtils.getDrawableId(context, "web_back_grey"));

                if (view.canGoForward())
                    forwardButton.setImageResource(GetResUtils.getDrawableId(context, "web_forward"));
                else
                    forwardButton.setImageResource(GetResUtils.getDrawableId(context, "web_forward_grey"));
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Opens a chooser for one image and keeps the callback for onActivityResult; the three
         * openFileChooser variants differ only in their parameters and chooser title.
         */
        protected void openFileChooser(ValueCallback callback, String accepts) {
            uploadCallback = callback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), fileChooserRequestCode);
        }

        //For Android 5.0
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            //再次执行时，需要把之前的回调置空
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }

            // Any earlier request has been answered with null above before this new callback
            // replaces it.
            filePathCallback = callback;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = params.createIntent();

                try {
                    // If no app can handle the chooser intent, the callback is dropped, a toast is
                    // shown, and false tells the web view that no chooser opened.
                    startActivityForResult(intent, fileChooserRequestCode);
                } catch (ActivityNotFoundException e) {
                    filePathCallback = null;
                    Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            uploadCallback = callback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), fileChooserRequestCode);
        }

        protected void openFileChooser(ValueCallback<Uri> callback) {
            uploadCallback = callback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration变化时调用,横竖屏切换
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Both portrait and landscape rebuild the whole layout; other configuration changes
            // leave it as it is.
            portrait = true;
            rebuildLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
            rebuildLayout();
        }
    }

    /**
     * Destroys the current web view and sets the layout again. initViews then creates a new web
     * view and bridge, reapplies the display mode parsed from loadUrl and loads that URL, so page
     * history does not survive a rotation.
     */
    private void rebuildLayout() {
        if (contentWeb != null) {
            contentWeb.clearCache(true);
            contentWeb.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            contentWeb.clearHistory();
            ((ViewGroup) contentWeb.getParent()).removeView(contentWeb);
            contentWeb.destroy();
        }

        setContentView(GetResUtils.getLayoutId(this, "antiaddiction_realname"));
        Log.e("EDF", "onConfigurationChanged mLoadUrlStr=" + loadUrl);
        positionBean = AndroidSystemUtils.setDisplayModeValue(loadUrl);
        initViews();
    }

}
