/*
 * Builds HTTP requests to the gateway and hands them to HttpManger. The signed POST methods add an
 * Authorization header and a query string of the common parameters "v", "r" and "p" to a path.
 * postRequest or postRequestWithLoadingFlag then prefix ApiUrls.gatewayUrl, so the final URL is
 * gatewayUrl + path + query. The ApiUrls paths end in "?", so the query follows the path directly.
 * payInit and queryPayResult serialize their bodies to JSON with Gson before calling postSigned.
 * getRequest takes a complete URL and adds neither headers nor common parameters.
 */
package com.torrevan.logic.api;

import android.content.Context;
import android.text.TextUtils;

import com.torrevan.baselib.https.base.HttpManger;
import com.torrevan.baselib.https.bean.ResultBean;
import com.torrevan.baselib.https.callback.GsonCallback;
import com.torrevan.baselib.https.core.Request;
import com.torrevan.baselib.io.google.gson.Gson;
import com.torrevan.baselib.log.DebugHelper;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.login.bean.request.PayConsoleBean;
import com.torrevan.logic.login.bean.request.PayInitBean;
import com.torrevan.logic.pay.PayParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ApiClient {
    /**
     * volatile makes the double-checked lazy creation in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile ApiClient sInstance;
    /**
     * Replaced by a fresh map on each buildCommonParams call, so it holds only the parameters of
     * the latest request.
     */
    private Map<String, String> mCommonParams = new HashMap<>();
    
    private static final String PARAM_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";
    
    public static ApiClient getInstance() {
        if (sInstance == null) {
            synchronized (ApiClient.class) {
                if (sInstance == null) {
                    sInstance = new ApiClient();
                }
            }
        }
        return sInstance;
    }
    
    public void postSigned(Context context, String url, String json, GsonCallback callback) {
        Map<String, String> headers = new HashMap<>();
        // The Authorization header carries AppState.userToken and is left out while the token is
        // empty.
        if (!TextUtils.isEmpty(AppState.userToken)) {
            headers.put("Authorization", AppState.userToken);
        }
        // With payInitPath this gives gatewayUrl + "/charge/pay/payInit?v=1.4.8&r=12345678", plus
        // "&p=..." when packageName is set. The parameter order follows HashMap iteration and is
        // not fixed.
        postRequest(context, url + buildQueryString(buildCommonParams()), json, headers, callback);
    }
    
    /**
     * Same as postSigned, except that noLoading is handed to the request builder's
     * setNotShowLoading.
     */
    public void postSignedWithLoadingFlag(Context context, String url, String json, boolean noLoading, GsonCallback callback) {
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(AppState.userToken)) {
            headers.put("Authorization", AppState.userToken);
        }
        postRequestWithLoadingFlag(context, url + buildQueryString(buildCommonParams()), json, headers, noLoading, callback);
    }
    
    /**
     * Unlike postSigned, the given token is always sent as the Authorization header, even when it
     * is empty.
     */
    public void postWithAuth(Context context, String token, String url, String json, GsonCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        postRequest(context, url + buildQueryString(buildCommonParams()), json, headers, callback);
    }
    
    private Map<String, String> buildCommonParams() {
        mCommonParams = new HashMap<>();
        mCommonParams.put("v", "1.4.8");
        // nextInt(89999999) yields 0 to 89999998, so r runs from 10000000 to 99999998 and always
        // has eight digits. Each request gets a new value.
        mCommonParams.put("r", String.valueOf(new Random().nextInt(89999999) + 10000000));
        mCommonParams.put("p", AppState.packageName);
        return mCommonParams;
    }
    
    private String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so the order of parameters in the query is not
        // guaranteed.
        for (String key : params.keySet()) {
            String value = params.get(key);
            // Entries with an empty key or value are dropped. For example, an empty
            // AppState.packageName leaves "p" out entirely.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            // The separator goes before each kept entry except the first, so skipped entries never
            // leave a leading or doubled "&".
            if (sb.length() > 0) {
                sb.append(PARAM_SEPARATOR);
            }
            try {
                // A value may hold spaces, '&', '=' or other characters that a query must escape.
                sb.append(key).append(KEY_VALUE_SEPARATOR).append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset that every Java platform must support, so this catch is not
                // expected to run.
                e.printStackTrace();
            }
        }
        LogUtils.d(sb.toString());
        return sb.toString();
    }
    
    /**
     * Wraps param in a PayParams as its pre-order field and posts the JSON to the pay-init path.
     */
    public void payInit(Context context, PayParams.PreOrderParamBean param, GsonCallback<ResultBean<PayInitBean>> callback) {
        // postSigned appends the common query parameters
        String url = ApiUrls.payInitPath;
        PayParams payParams = new PayParams();
        payParams.setPreOrderParam(param);
        String json = new Gson().toJson(payParams);
        postSigned(context, url, json, callback);
    }
    
    /**
     * Posts a PayConsoleBean that holds only orderId; the callback receives an Integer result.
     */
    public void queryPayResult(Context context, String orderId, GsonCallback<ResultBean<Integer>> callback) {
        // postSigned appends the common query parameters
        String url = ApiUrls.queryPayResultPath;
        PayConsoleBean param = new PayConsoleBean();
        param.setOrderId(orderId);
        String json = new Gson().toJson(param);
        postSigned(context, url, json, callback);
    }
    
    /**
     * url is used as given, without gatewayUrl, common parameters or an Authorization header, and
     * the loading indicator is turned off.
     */
    public void getRequest(Context context, String url, GsonCallback callback) {
        Request request = new Request.Builder()
                .setUrl(url)
                .setContext(context)
                .setRequestType(Request.RequestType.GET)
                .setCallback(callback)
                .setNotShowLoading(true)
                .builder();
        HttpManger.request(context, request, callback);
    }
    
    /**
     * path already carries the query string, so only gatewayUrl is prepended here. The builder
     * never gets setNotShowLoading, so its default applies.
     */
    private void postRequest(Context context, String path, String json, Map<String, String> headers, GsonCallback callback) {
        String url = ApiUrls.gatewayUrl + path;
        DebugHelper.getInstance().isDebugOn();
        
        Request request = new Request.Builder()
                .setUrl(url)
                .setContext(context)
                .setParams(json)
                .setHeaders(headers)
                .setRequestType(Request.RequestType.POST)
                .setCallback(callback)
                .builder();
        HttpManger.request(context, request, callback);
    }
    
    /**
     * Identical to postRequest, apart from forwarding noLoading to the builder.
     */
    private void postRequestWithLoadingFlag(Context context, String path, String json, Map<String, String> headers, boolean noLoading, GsonCallback callback) {
        String url = ApiUrls.gatewayUrl + path;
        DebugHelper.getInstance().isDebugOn();
        
        Request request = new Request.Builder()
                .setUrl(url)
                .setContext(context)
                .setParams(json)
                .setHeaders(headers)
                .setNotShowLoading(noLoading)
                .setRequestType(Request.RequestType.POST)
                .setCallback(callback)
                .builder();
        HttpManger.request(context, request, callback);
    }
}
