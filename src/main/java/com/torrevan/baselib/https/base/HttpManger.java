/*
 * Sends a Request on a background AsyncTask and sorts the reply by the ResultBean code. Success
 * codes go to onFinish. Rate-limit codes show a limiting tip and resend once the tip reports back.
 * Captcha codes run a captcha and resend with its ticket. Every resend goes back through
 * request(), so the URL rewrite and header logic run again on the same mutated Request. The static
 * isHostTimeOut is shared by all calls.
 */
package com.torrevan.baselib.https.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.torrevan.baselib.data.RequestLimit;
import com.torrevan.baselib.https.bean.ResultBean;
import com.torrevan.baselib.https.callback.GsonCallback;
import com.torrevan.baselib.https.core.Request;
import com.torrevan.baselib.https.status.HttpStatus;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.view.captcha.CaptchaLimitingManager;
import com.torrevan.baselib.view.captcha.util.CaptchaResultHelper;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpManger {

    /**
     * While this is true, request() rewrites matching URLs. setHostRetryRequest flips it rather
     * than setting it, so a second STATE_CODE_2 result turns it back off.
     */
    private static boolean isHostTimeOut;

    public static <T> void request(final Context context, final Request request, final GsonCallback<T> callback) {
        // With a null context the call returns silently and the callback is never invoked.
        if(null == context){
            return;
        }
        final Type type = getTypeFromInterface(callback);
        // The rewrite is stored into the Request itself, so later resends start from the rewritten
        // URL.
        if (isHostTimeOut){
            final String url = setTimeOutUrl(request.getUrl());
            request.setUrl(url);
        }
        /** 当GRAY 配置为true时 */
        if(ConstantUtils.isGrayVersion){
            Map<String,String> mapHeader = request.getHeaders();
            // An existing header map gets the gray header added in place. Otherwise a new map
            // holding only that header is attached.
            if(null != mapHeader){
                request.getHeaders().put("Gray-Version","true");
            }else{
                mapHeader = new HashMap<>();
                mapHeader.put("Gray-Version","true");
                request.setHeaders(mapHeader);
            }
            LogUtils.e("EDF", "header params = "+mapHeader.toString());
        }

        AsyncRequestTask<T> task = new AsyncRequestTask<T>(context, type, request.isNotShowLoading(), new AsyncRequestTask.ResultCallback<T>() {
            @Override
            public void onResult(T result) {
                handleResultState(context,request,result, callback);
            }
        });
        // From Honeycomb onward, execute() runs tasks one at a time, so the thread pool executor
        // is named to let requests run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        } else {
            task.execute(request);
        }
    }

    private static String setTimeOutUrl(final String url){
        String mUrl = "";
        final String httpName = getBaseUrlName(url);
        String baseUrl2 = "";
        if (url.contains( "https://api.example") || url.contains("https://api.example")){
            baseUrl2 = "https://api.example";
            if (!TextUtils.isEmpty(baseUrl2)){
                mUrl = url.replace(httpName, baseUrl2);
            }
            return mUrl;
        } else if (httpName.contains("https://report.example")){
            baseUrl2 = "https://report.example";
            if (!TextUtils.isEmpty(baseUrl2)){
                mUrl = url.replace(httpName, baseUrl2);
            }
            return mUrl;
        }
        return url;

    }

    /**
     * The api host is checked first. Returns "" when neither host appears.
     */
    private static String getBaseUrlName(final String url){
        String baseUrl = "";
        if (url.contains( "https://api.example") || url.contains("https://api.example")){
            baseUrl = "https://api.example";
        } else if (url.contains("https://report.example")){
            baseUrl = "https://report.example";
        }
        return baseUrl;
    }

    /**
     * The callback's own class must directly implement GsonCallback with a concrete type argument.
     * A raw implementation fails the cast, and a class implementing it only through a superclass
     * has no interface at index 0.
     */
    private static <T> Type getTypeFromInterface(GsonCallback<T> callback) {
        ParameterizedType pt = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
        return pt.getActualTypeArguments()[0];
    }


    /**
     * Any result that is not a ResultBean goes to onFailure. Code 0 counts as success only for GET
     * requests.
     */
    private static <T> void handleResultState(final Context context, final Request request, T result, final GsonCallback<T> callback) {
        if (result instanceof ResultBean) {
            final ResultBean resultBean = (ResultBean) result;
            final int code = resultBean.getCode();
            switch (code){
                case 0:
                    if (request.getRequestType() == Request.RequestType.GET){
                        callback.onFinish(result);
                    } else {
                        callback.onFailure(result);
                    }
                    break;
                case HttpStatus.SUCCESS:
                    callback.onFinish(result);
                    break;
                case HttpStatus.TOO_MANY_REQUESTS:
                    // The last int tells showLimitingTipsView which case this is: 1 for 429 and 2
                    // for 9007.
                    setHostRetryRequest(context, request, callback, 1, resultBean.getMsg());
                    break;
                case 9007:
                    setHostRetryRequest(context,request,callback, 2, resultBean.getMsg());
                    break;
                case 6001:
                case 6002:
                    retryHttpRequest(context, code, request, result, callback);
                    break;
                default:
                    callback.onFailure(result);
                    break;
            }
        } else {
            callback.onFailure(result);
        }
    }

    private static <T> void retryHttpRequest(final Context context, final int code, final Request request, final T result, final GsonCallback<T> callback) {
        /** 触发人机验证，验证通过后携带验证结果重新发起请求 */
        CaptchaResultHelper.getInstance().handleCaptchaError(context, code);
        CaptchaResultHelper.getInstance().setListener(new CaptchaResultHelper.CaptchaResultListener() {
            @Override
            public void onResult(RequestLimit limit) {
                if (limit == null)return;
                // A ret value that is not numeric makes parseInt throw out of the listener,
                // outside the try.
                final int retCode = Integer.parseInt(limit.getRet());
                switch (retCode){
                    case 0:
                        // For params {"common":{"a":1}} the resent body becomes
                        // {"common":{"a":1,"requestLimit":{"randstr":…,"ticket":…}}}. Params
                        // without a common object throw; the exception is caught, and neither a
                        // resend nor a callback follows.
                        final String params = request.getParams();
                        try{
                            final JSONObject reqLimit = new JSONObject();
                            reqLimit.put("randstr",limit.getRandstr());
                            reqLimit.put("ticket",limit.getTicket());
                            final JSONObject paramsObj = new JSONObject(params);
                            /** 还原common公共参数 然后加上人机校验请求所需参数重新发起请求*/
                            final JSONObject common = paramsObj.getJSONObject("common");
                            common.put("requestLimit",reqLimit);
                            paramsObj.put("common",common);
                            request.setParams(paramsObj.toString());
                            request(context, request, callback);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // The listener is cleared after ret 0, whether or not the resend was
                        // built. It stays attached for ret 2 and for unknown codes.
                        if (CaptchaResultHelper.getInstance().getListener() != null)CaptchaResultHelper.getInstance().clearListener();
                        break;
                    case 2:
                        LogUtils.d("user cancel captcha");
                        // The original failed result, not a new one, is reported when the user
                        // cancels.
                        callback.onFailure(result);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Whatever code the limiting view reports, the request is resent. Only STATE_CODE_2 first
     * flips the host flag; the inner code parameter hides the outer one.
     */
    private static <T> void setHostRetryRequest(final Context context, final Request request, final GsonCallback<T> callback, final int code, final String msg) {
        LogUtils.e("网络异常，code=" + code);
        CaptchaLimitingManager.getInstance().showLimitingTipsView(context, msg, code, false);
        CaptchaLimitingManager.getInstance().setCallHttpRequest(new CaptchaLimitingManager.CallHttpRequest() {
            @Override
            public void result(final int code) {
                if (ConstantUtils.STATE_CODE_2 == code) {
                    isHostTimeOut = !isHostTimeOut;
                }
                // Each resend puts the gray header into the same header map again, overwriting the
                // earlier value rather than adding a duplicate.
                request(context, request, callback);
            }
        });
    }
}
