/*
 * Receives the captcha page's JavaScript callbacks, parses their JSON with Gson into bean objects,
 * and forwards the values as string maps to the JSAndrCallBack held by the CaptchaLimitingManager
 * singleton. Type 1 carries a solved captcha's ticket, randstr and ret, and is sent on the UI
 * thread just before the hosting activity is finished. Type 0 carries the loaded widget's width
 * and height. Failures are only logged and shown as a toast of the raw text.
 */
package com.torrevan.baselib.view.captcha.util;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torrevan.baselib.io.google.gson.Gson;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.baselib.view.captcha.CaptchaLimitingManager;
import com.torrevan.baselib.view.captcha.bean.CaptchaLoadingSuccessBean;
import com.torrevan.baselib.view.captcha.bean.CaptchaSuccessBean;

import java.util.HashMap;
import java.util.Map;

public class CaptchaJsBridge {

    /**
     * Used to run the success step on the UI thread, to finish the page after a solve, and as the
     * toast context.
     */
    private Activity activity;
    private WebView  webView;

    public CaptchaJsBridge(Activity activity, WebView webView) {
        this.activity  = activity;
        this.webView   = webView;
    }

    @JavascriptInterface
    public void jsSuccessCallBack(String json) {
      LogUtils.d("js result==" + json);
      // An empty payload, or one that Gson parses to null, is ignored: no callback fires and the
      // activity stays open.
      if (TextUtils.isEmpty(json)) return;

      Gson gson = new Gson();
      CaptchaSuccessBean bean = gson.fromJson(json, CaptchaSuccessBean.class);
      if (bean == null) return;

      // Final so the Runnable can capture it. ret is turned into text, so a ret of 0 is sent as
      // "0".
      final Map<String, String> result = new HashMap<>();
      result.put("ticket", bean.getTicket());//验证成功的票据
      result.put("randstr", bean.getRandstr());
      result.put("ret", String.valueOf(bean.getRet()));//验证返回码
      // The retry it starts shows a loading dialog, so it runs on the UI thread.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // With no callback registered, the result is dropped but the activity still finishes.
          if (CaptchaLimitingManager.getInstance().getJSAndrCallBack() != null) {
            CaptchaLimitingManager.getInstance().getJSAndrCallBack().result(1, result);
          }
          activity.finish();
        }
      });
    }

    @JavascriptInterface
    public void jsLoadingSuccessCallBack(String json) {
      LogUtils.d("js result==" + json);
      if (TextUtils.isEmpty(json)) return;

      Gson gson = new Gson();
      CaptchaLoadingSuccessBean bean = gson.fromJson(json, CaptchaLoadingSuccessBean.class);
      if (bean == null) return;

      CaptchaLoadingSuccessBean.SdkViewBean sdkView = bean.getSdkView();
      int width = sdkView.getWidth();
      int height = sdkView.getHeight();

      // Unlike the success path, this runs on the calling thread and leaves the activity open.
      // Only the two sizes are sent, with type 0.
      if (CaptchaLimitingManager.getInstance().getJSAndrCallBack() != null) {
        Map<String, String> result = new HashMap<>();
        result.put("width", String.valueOf(width));
        result.put("height", String.valueOf(height));
        CaptchaLimitingManager.getInstance().getJSAndrCallBack().result(0, result);
      }

    }

    @JavascriptInterface
    public void jsFailureCallBack(String json) {
        LogUtils.d("js result==" + json);
        ToastUtils.show(activity, json);
    }

}
