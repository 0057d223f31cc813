/*
 * Posts JSON requests through HttpManger and builds the query string they share. Each post method
 * joins a fixed host with the given path. It sets the body, any headers, the POST type, the
 * callback and the loading flag on a Request, and also hands the callback to HttpManger. The
 * gateway host serves postRequest and postRequestWithHeaders, and the log host serves
 * postLogRequest. buildQueryString makes fresh common parameters on every call, so each request
 * carries a new random value.
 */
package com.torrevan.plugin.antiaddiction.api;

import android.content.Context;
import android.text.TextUtils;

import com.torrevan.baselib.https.base.HttpManger;
import com.torrevan.baselib.https.callback.GsonCallback;
import com.torrevan.baselib.https.core.Request;
import com.torrevan.plugin.antiaddiction.util.Constant;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 声明：api请求客户端
 * <p>
 * 功能：
 * 1.上报
 * 2.数据请求
 */
public class ApiClient {

    /**
     * Replaced with a new map on each buildQueryString call, so it holds only the last built set.
     */
    private Map<String, String> commonParams = new HashMap<>();  //公共参数
    private static final String PARAM_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String API_HOST = "https://gw.platform.example";
    private static final String LOG_HOST = "https://log.platform.example";

    private ApiClient() {
    }

    private static class InstanceHolder {
        static ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return ApiClient.InstanceHolder.INSTANCE;
    }

    /**
     * path is appended to the host unchanged, so callers include the leading slash and the query
     * string.
     */
    public void postRequest(Context context, String path, String params, boolean notShowLoading, final GsonCallback callback) {
        HttpManger.request(context,
                new Request.Builder().setUrl(API_HOST + path)
                        .setContext(context).setParams(params).setRequestType(Request.RequestType.POST).setCallback(callback).setNotShowLoading(notShowLoading).builder(), callback);
    }

    /**
     * Works like postRequest, adding the given headers to the Request.
     */
    public void postRequestWithHeaders(Context context, String path, String params, Map<String, String> headers, boolean notShowLoading, final GsonCallback callback) {

        HttpManger.request(context,
                new Request.Builder().setUrl(API_HOST + path)
                        .setContext(context).setParams(params).setHeaders(headers)
                        .setRequestType(Request.RequestType.POST).setCallback(callback).setNotShowLoading(notShowLoading).builder(), callback);

    }

    //time report
    public void postLogRequest(Context context, String path, String params, boolean notShowLoading, final GsonCallback callback) {

        if (!TextUtils.isEmpty(LOG_HOST)) {
            HttpManger.request(context,
                    new Request.Builder().setUrl(LOG_HOST + path)
                            .setContext(context).setParams(params).setRequestType(Request.RequestType.POST).setCallback(callback).setNotShowLoading(notShowLoading).builder(), callback);
        }
    }

    private Map<String, String> buildCommonParams() {
        commonParams = new HashMap<>();
        commonParams.put("v", "1.4.8");
        // nextInt(89999999) gives 0 to 89999998, so the value runs from 10000000 to 99999998 and
        // always has eight digits.
        commonParams.put("r", String.valueOf(new Random().nextInt(89999999) + 10000000));
        // Package name set by init; while it is empty, the p parameter is left out of the query.
        commonParams.put("p", Constant.APP_PACKAGE_NAME);

        return commonParams;
    }

    public String buildQueryString() {
        Map<String, String> params = buildCommonParams();
        StringBuilder queryString = new StringBuilder();
        // HashMap order is unspecified, so the order of the parameters in the query is not fixed;
        // callers place the result right after a question mark.
        for (String key : params.keySet()) {
            String value = params.get(key);
            // Pairs with an empty key or value are skipped, and the separator goes only between
            // kept pairs, so no leading or doubled ampersand appears.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                if (queryString.length() > 0) {
                    queryString.append(PARAM_SEPARATOR);
                }
                queryString.append(key).append(KEY_VALUE_SEPARATOR).append(value);
            }
        }
        return queryString.toString();
    }

}
