/*
 * Hosts a full-screen service-center web page in a DWebView, with a toolbar for back, forward,
 * refresh and return. onCreate finds the views, applies the web settings and then loads
 * ConstantUtils.SERVER_URL when both it and USER_TOKEN are set. Otherwise it loads a URL that
 * buildServiceUrl makes from device data. A URL containing "display_mode" is turned into a
 * WebViewPositionBean, whether a link leads to it or the back and forward buttons do. That bean
 * sets the screen orientation, whether the toolbar shows and where it sits, and barHidden, which
 * later picks the local error page. updataNoticeView, from the JSBridgeBase.JSInterface contract,
 * shows or hides a token-expired overlay.
 */
package com.torrevan.baselib.view.captcha.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrevan.baselib.data.WebViewPositionBean;
import com.torrevan.baselib.io.google.gson.Gson;
import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.baselib.view.BaseActivity;
import com.torrevan.baselib.view.JSBridgeBase;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;
import com.torrevan.baselib.view.captcha.util.ServiceUrlJsBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import wendu.dsbridge.DWebView;

/**
 * The activity acts as its own click listener for the four toolbar views and is the JSInterface
 * handed to ServiceUrlJsBridge.
 */
public class ServiceUrlActivity extends BaseActivity implements View.OnClickListener, JSBridgeBase.JSInterface {

    /**
     * The activity itself, kept so the anonymous web clients can look up resources and show
     * toasts.
     */
    private Context context;
    private DWebView webView;
    private ImageView backButton, forwardButton, refreshButton;

    /**
     * Set only when onCreate falls back to buildServiceUrl. Refresh reuses this stored URL, so it
     * keeps the same device id instead of building a new one with a fresh random UUID.
     */
    private String fallbackUrl;
    private LinearLayout loginUserWebLayout, backGameLayout;
    private FrameLayout tokenExpiredLayout;
    /**
     * True when the last position bean applied hid the toolbar. onReceivedError reads it to choose
     * between the two local error pages.
     */
    private boolean barHidden;

    private WebViewPositionBean positionBean = null;
    private ServiceUrlJsBridge jsBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //无title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Portrait is forced on every release except API 26 (Android 8.0). Layout changes from
        // display_mode URLs can later switch the orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为纵向
        }
        context = this;

        // Layout and view ids are looked up by name through GetResUtils, so the layout must
        // contain views with exactly these names.
        setContentView(GetResUtils.getLayoutId(this, "edf_service_url_layout"));

        webView = findViewById(GetResUtils.getId(this, "service_center_webview"));
        tokenExpiredLayout = findViewById(GetResUtils.getId(this, "service_tokenExpired"));
        loginUserWebLayout = findViewById(GetResUtils.getId(this, "login_user_web_ll"));
        backButton = findViewById(GetResUtils.getId(this, "login_user_web_back"));
        backButton.setOnClickListener(this);
        forwardButton = findViewById(GetResUtils.getId(this, "login_user_web_forward"));
        forwardButton.setOnClickListener(this);

        refreshButton = findViewById(GetResUtils.getId(this, "login_user_web_refresh"));
        refreshButton.setOnClickListener(this);

        backGameLayout = findViewById(GetResUtils.getId(this, "login_user_web_back_game"));
        backGameLayout.setOnClickListener(this);

        setOrientationAndButtonBarVisibility(positionBean);

        setWebviewConfig();

        // The server URL is used only when both it and the user token are non-empty. If either is
        // missing, a fallback URL is built and kept for refresh.
        if (!TextUtils.isEmpty(ConstantUtils.SERVER_URL) && !TextUtils.isEmpty(ConstantUtils.USER_TOKEN)) {
            webView.loadUrl(ConstantUtils.SERVER_URL);
        } else {
            fallbackUrl = buildServiceUrl();
            if (!TextUtils.isEmpty(fallbackUrl)) {

                webView.loadUrl(fallbackUrl);
            }
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    /**
     * The payload is packed into the URL path. Both username and nick_name take the device id, or
     * a random UUID when none is set, so two calls without an id give different URLs. The fixed
     * game and channel values are added next to them. Gson turns the nested maps into JSON, for
     * example {"userInfo":{"username":"abc",...},"gameInfo":{...},...}, with key order following
     * HashMap and so not fixed. The JSON's UTF-8 bytes are then Base64-encoded and appended to a
     * release or test base chosen by IS_DEBUG.
     */
    private String buildServiceUrl() {
        String deviceId = ConstantUtils.DEVICE_ID;
        if (TextUtils.isEmpty(ConstantUtils.DEVICE_ID)) {
            deviceId = UUID.randomUUID().toString();
        }
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("username", deviceId);
        userInfo.put("vipLevel", 1);
        userInfo.put("nick_name", deviceId);

        Map<String, Object> gameInfo = new HashMap<>();
        gameInfo.put("id", 182);
        gameInfo.put("game_name", "虚拟游戏");
        gameInfo.put("game_logogram", "xnyx");

        Map<String, Object> dataInfo = new HashMap<>();
        dataInfo.put("userInfo", userInfo);
        dataInfo.put("gameInfo", gameInfo);
        dataInfo.put("visitChannel", 7);
        dataInfo.put("comeFrom", 3);

        Gson gson = new Gson();
        String dataInfoJson = gson.toJson(dataInfo);
        String encodedInfo = "";
        try {
            // One line: the default flags break the text every 76 characters and end it with a
            // newline, which the URL would carry.
            encodedInfo = Base64.encodeToString(dataInfoJson.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            // If encoding throws, the payload stays empty and the URL ends at the base path.
            e.printStackTrace();
        }

        String urlHeader = (!ConstantUtils.IS_DEBUG) ? "https://kf2.service.example/wap/PlayerWap/index/display_mode/15/info/" :  "https://kf2.test.service.example/wap/PlayerWap/index/display_mode/15/info/";
        return  urlHeader + encodedInfo;
    }

    /**
     * Runs before any loadUrl in onCreate, so the bridge and both clients are in place for the
     * first page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebviewConfig() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);// 用户观察整个界面
        settings.setLoadWithOverviewMode(true);// 支持内容从小到大
        // 设置此方法可在WebView中缩放，默认为true
        settings.setSupportZoom(true);
        // 设置WebView是否应该应使用它们的屏幕控件和手势进行缩放,默认为false
        settings.setBuiltInZoomControls(true);
        // 设置WebView是否应该显示缩放控件对缩放覆盖显示,默认为true
        settings.setDisplayZoomControls(false);
        // 设置WebView缓存的使用模式
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        settings.setAllowFileAccess(true); // 设置允许访问文件数据
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        // 设置编码格式
        settings.setDefaultTextEncodingName("utf-8");
        /*
         * 设置缓存模式
         * LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
         * LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
         * LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
         * LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
         */
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置背景色
        webView.setBackgroundColor(Color.TRANSPARENT);
        // 设置 JavascriptInterface
        jsBridge = new ServiceUrlJsBridge(this, webView, this);
        // Registers the bridge with DWebView under no namespace. The bridge receives this activity
        // both as its context and as its JSInterface.
        webView.addJavascriptObject(jsBridge, null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不加载页面
                handler.cancel();
            }

            // Every link is loaded in this same WebView, and returning true keeps the WebView from
            // loading it a second time. A link carrying display_mode first reshapes orientation
            // and toolbar, before the new page shows.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("display_mode")) {
                    WebViewPositionBean positionBean = AndroidSystemUtils.setDisplayModeValue(url);
                    setOrientationAndButtonBarVisibility(positionBean);
                }

                view.loadUrl(url);
                return true;
            }

            /**
             * 当出现网络请求错误时回调此方法
             *
             * 跳转到本地错误页面
             *
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only host-lookup, connect and timeout failures swap in a local asset page; other
                // error codes leave the failed page showing. index2.html is used when the toolbar
                // is hidden and index.html otherwise.
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                    view.loadUrl("about:blank");
                    // 用assets文件夹中页面跳转
                    if (barHidden) {
                        view.loadUrl("file:///android_asset/local_edf/index2.html");
                    } else {
                        view.loadUrl("file:///android_asset/local_edf/index.html");
                    }
                }
            }
        });
        // 设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The icons are refreshed only when loading reaches 100. Back and forward then
                // show grey whenever there is no history in that direction.
                if (newProgress == 100) {
                    if (view.canGoBack()) {
                        backButton.setImageResource(GetResUtils.getDrawableId(context, "web_back"));
                    } else {
                        backButton.setImageResource(GetResUtils.getDrawableId(context, "web_back_grey"));
                    }
                    if (view.canGoForward()) {
                        forwardButton.setImageResource(GetResUtils.getDrawableId(context, "web_forward"));
                    } else {
                        forwardButton.setImageResource(GetResUtils.getDrawableId(context, "web_forward_grey"));
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing. Page history moves only through the toolbar, and
        // leaving this screen goes through the return layout's finish().
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void cancelLoading() {

    }

    @Override
    public void onClick(View v) {
        if (v == backGameLayout) {
            finish();
        } else if (v == backButton) {
            // navigateHistory runs before goBack so the layout follows the target entry's URL.
            // History moves do not pass through shouldOverrideUrlLoading, so nothing else would
            // apply it.
            if (webView.canGoBack()) {
                navigateHistory(webView, true);
                webView.goBack();
            }
        } else if (v == forwardButton) {
            if (webView.canGoForward()) {
                navigateHistory(webView, false);
                webView.goForward();
            }
        } else if (v == refreshButton) {
            // Refresh uses fallbackUrl only when the server URL or token is missing and a fallback
            // was built. Otherwise it uses the server URL, and loadUrlIfConnected skips that if it
            // is empty.
            if ((TextUtils.isEmpty(ConstantUtils.SERVER_URL) || TextUtils.isEmpty(ConstantUtils.USER_TOKEN)) && !TextUtils.isEmpty(fallbackUrl)) {
                loadUrlIfConnected(fallbackUrl);
            } else {
                loadUrlIfConnected(ConstantUtils.SERVER_URL);
            }
        }
    }

    /**
     * When offline, shows the network_disconnect string as a toast and loads nothing. When online,
     * an empty url is still ignored.
     */
    private void loadUrlIfConnected(String url) {
        if (!AndroidSystemUtils.isNetworkConnected(this.context)) {
            ToastUtils.show(this.context, context.getString(GetResUtils.getStringId(context, "network_disconnect")));
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Blank content replaces the current page, history is dropped, and the view is detached
        // from its parent before destroy(), which expects a view already removed from the view
        // system. Setting the field to null makes a second call skip this block.
        if (webView != null) {
            webView.clearCache(true);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Orientation value 1 gives portrait and any other value landscape. Bar-visible 1 shows the
     * toolbar and clears barHidden; any other value hides it and sets barHidden. Bar position 0
     * pins the toolbar to the top with the web view below it; any other value pins it to the
     * bottom with the web view above. A null bean changes nothing.
     */
    private void setOrientationAndButtonBarVisibility(WebViewPositionBean positionBean) {
        if (positionBean == null) return;

        if (1 == positionBean.getScreenOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 屏幕竖向显示
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 屏幕横向显示
        }

        // Orientation is applied even when the toolbar view is absent, but the visibility and
        // layout steps below need it.
        if (loginUserWebLayout == null) { return; }
        if (1 == positionBean.getWebUtilsBarVisible()) {
            loginUserWebLayout.setVisibility(View.VISIBLE);
            barHidden = false;
        } else {
            loginUserWebLayout.setVisibility(View.GONE);
            barHidden = true;
        }

        // New params are built on each call and replace the old ones whole. Switching the toolbar
        // between top and bottom therefore leaves no earlier alignment behind.
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (positionBean.getWebUtilsBarPosition() == 0) {
            barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            webParams.addRule(RelativeLayout.ABOVE, 0);
            webParams.addRule(RelativeLayout.BELOW, GetResUtils.getId(this, "login_user_web_ll"));
        } else {
            barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            webParams.addRule(RelativeLayout.BELOW, 0);
            webParams.addRule(RelativeLayout.ABOVE, GetResUtils.getId(this, "login_user_web_ll"));
        }

        loginUserWebLayout.setLayoutParams(barParams);
        webView.setLayoutParams(webParams);
    }

    /**
     * Reads the neighbouring history entry and applies its display_mode layout: the entry before
     * the current one when going back, the one after when going forward. For example, current
     * index 3 going back reads index 2. The list is a copy, so reading it does not move history.
     * Any exception is printed and swallowed, so the button still navigates.
     */
    private void navigateHistory(WebView webView, boolean isGoingBack) {
        try {
            WebBackForwardList backForwardList = webView.copyBackForwardList();

            if (backForwardList != null && backForwardList.getSize() != 0) {
                int currentIndex = backForwardList.getCurrentIndex();
                WebHistoryItem item = isGoingBack ? backForwardList.getItemAtIndex(currentIndex - 1) : backForwardList.getItemAtIndex(currentIndex + 1);

                if (item != null) {
                    String url = item.getUrl();
                    if (url.contains("display_mode")) {
                        WebViewPositionBean positionBean = AndroidSystemUtils.setDisplayModeValue(url);
                        setOrientationAndButtonBarVisibility(positionBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State 1101 shows the token-expired overlay, and every other state hides it.
     */
    @Override
    public void updataNoticeView(int tokenState) {
        // 1101：显示 token 过期提示
        if (1101 == tokenState) {
            tokenExpiredLayout.setVisibility(View.VISIBLE);
        } else {
            tokenExpiredLayout.setVisibility(View.GONE);
        }
    }
}
