/*
 * Shows the captcha in a WebView. It reads cindex.html from assets, puts the captcha app id from
 * CaptchaLimitingManager in place of "$appid$", and loads the result as inline HTML. A
 * CaptchaJsBridge registered under "JsToAndroidUtil" receives the page's callbacks, and its
 * success path finishes this activity. The back key is swallowed, so the page does not close on
 * back.
 */
package com.torrevan.baselib.view.captcha.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.view.captcha.CaptchaLimitingManager;
import com.torrevan.baselib.view.captcha.util.CaptchaJsBridge;

/**
 * 验证码展示页面
 */
public class CaptchaWebActivity extends AppCompatActivity {


  private WebView           webView;
  private Activity          activity;


  /** ----------------------------------JS交互类----------------------------------**/
  private CaptchaJsBridge jsBridge   = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On every API level except 26 (O), the orientation follows the activity underneath.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
    }
    setContentView(GetResUtils.getLayoutId(this, "captcha_tencent"));
    // Must be set before configureWebView, which passes it to the bridge.
    activity = this;
    webView = findViewById(GetResUtils.getId(this, "captcha_tencent_webview"));
    // Runs before any content loads, so JavaScript and the bridge are in place before the page's
    // scripts run.
    configureWebView();

    String html = loadCaptchaHtml();
    // Empty when the asset is missing or empty, when it has no placeholder, or when no app id is
    // set; in each case the page closes.
    if(TextUtils.isEmpty(html)){
      finish();
      return;
    }

    // A null base URL makes WebView use about:blank as the page's origin.
    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
  }

  private void configureWebView() {
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
    settings.setLoadWithOverviewMode(true);
    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    settings.setLoadsImagesAutomatically(true);
    settings.setDefaultTextEncodingName("utf-8");
    // Replaces the LOAD_CACHE_ELSE_NETWORK set above, so the cache mode in effect is no cache.
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    //无缓存模式

    webView.setBackgroundColor(Color.TRANSPARENT);

    jsBridge = new CaptchaJsBridge(activity, webView);
    webView.addJavascriptInterface(jsBridge, "JsToAndroidUtil");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the back key is consumed; every other key takes the default handling.
    if (KeyEvent.KEYCODE_BACK
        == event
        .getKeyCode()) { // 拦截返回键，不关闭页面
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }


  /**
   * 获取验证码展示页面，页面中没有appid占位符时返回空串
   * @return
   */
  private String loadCaptchaHtml(){
    String html = AndroidSystemUtils.getAssetFileToString(activity, "cindex.html");
    String result = "";
    if(TextUtils.isEmpty(html)){
      return "";
    }
    // When the placeholder is present but no app id is set, the page closes instead of loading a
    // captcha with an empty id.
    if(html.contains("$appid$")){
      if(TextUtils.isEmpty(CaptchaLimitingManager.getInstance().getCaptchaAppId())){
        finish();
        return "";
      }
      // Every occurrence of the placeholder is replaced.
      result = html.replace("$appid$", CaptchaLimitingManager.getInstance().getCaptchaAppId());
    }
    return result;
  }
}
