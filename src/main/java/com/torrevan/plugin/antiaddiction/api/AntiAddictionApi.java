/*
 * Sends the anti-addiction requests and routes their results back into the manager. Each call
 * builds its path with ApiClient's common query string and posts a Gson-serialised body through
 * the shared ApiClient. Texts and real-name queries go to the gateway host, while the online time
 * report goes to the log host through postLogRequest. Tips results answer an InitCallBack. The
 * real-name query updates AntiAddictionManager's record and Constant.REAL_NAME_STATE, then picks
 * which registered callback to answer. The two report methods hand their result straight to the
 * caller's callback.
 */
package com.torrevan.plugin.antiaddiction.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torrevan.baselib.data.MRequestBase;
import com.torrevan.baselib.https.bean.ResultBean;
import com.torrevan.baselib.https.callback.GsonCallback;
import com.torrevan.baselib.io.google.gson.Gson;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.plugin.antiaddiction.AntiAddictionManager;
import com.torrevan.plugin.antiaddiction.bean.InitBean;
import com.torrevan.plugin.antiaddiction.bean.LimitKickReport;
import com.torrevan.plugin.antiaddiction.bean.LimitState;
import com.torrevan.plugin.antiaddiction.bean.RealNameTextBean;
import com.torrevan.plugin.antiaddiction.bean.RealNameTextInitBean;
import com.torrevan.plugin.antiaddiction.bean.TimeReportBean;
import com.torrevan.plugin.antiaddiction.bean.TrouristDuration;
import com.torrevan.plugin.antiaddiction.util.AntiAddictionDialogs;
import com.torrevan.plugin.antiaddiction.util.CommonUtils;
import com.torrevan.plugin.antiaddiction.util.Constant;
import com.torrevan.plugin.antiaddiction.util.ParseTextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 声明：防沉迷实际请求服务类
 * <p>
 * 功能：
 * 1.拉取实名制文案
 * 2.查询实名信息
 * 3.上报防沉迷状态
 * 4.上报在线时长
 */
public class AntiAddictionApi {

    /**
     * Shared singleton; its buildQueryString adds fresh common parameters to every path.
     */
    private static final ApiClient client = ApiClient.getInstance();

    /**
     * 描述：拉取实名制文本
     *
     * @param context
     * @param version
     * @param callBack
     */
    public static void requestGlobalTips(final Context context, final String version, final AntiAddictionManager.InitCallBack callBack) {

        String url = "/login/user/getTips?" + client.buildQueryString();
        LogUtils.d("getGlobalTextMessage:" + url);

        // The body carries only the requested version, which is empty when init was given no
        // version.
        RealNameTextInitBean params = new RealNameTextInitBean();
        params.setVersion(version);
        Gson gson = new Gson();
        String json = gson.toJson(params);

        // Passing true hides the loading indicator; both success and failure below end in one
        // InitCallBack call.
        client.postRequest(context, url, json, true, new GsonCallback<ResultBean<RealNameTextBean>>() {
            @Override
            public void onFinish(ResultBean<RealNameTextBean> result) {
                handleSuccess(result);
            }

            @Override
            public void onFailure(ResultBean<RealNameTextBean> result) {
                handleFailure(result);
            }

            public void handleFailure(ResultBean result) {
                // A null result still reaches the INIT_FAIL callback; only the log line is
                // skipped.
                if (result != null)
                    LogUtils.e("getGlobalTextMessage ", result.getMsg());
                callBack.state(AntiAddictionManager.INIT_FAIL, "init fail");
            }

            public void handleSuccess(ResultBean<RealNameTextBean> result) {
                RealNameTextBean resultData = result.getData();
                // Without texts the init fails, as a failed request does.
                if (resultData == null) {
                    handleFailure(result);
                    return;
                }
                // Texts are saved with the version they belong to, which lets a later init with
                // the same version skip this request.
                ParseTextUtils.parseRealNameText(context, version, resultData);

                callBack.state(AntiAddictionManager.INIT_SUCCESS, "success");
            }
        });
    }

    /**
     * 描述：查询实名信息
     *
     * @param activity
     * @param token
     * @param notShowLoading
     */

    public static void queryRealName(final Activity activity, String token, boolean notShowLoading) {


        String url = "/login/realName/query?" + client.buildQueryString();

        LogUtils.d("antiInit:" + url);

        Map<String, String> headers = new HashMap<String, String>();
        // The token is sent as the raw Authorization header value, with no scheme prefix.
        headers.put("Authorization", token);

        // The body is an empty base request; the token header identifies the user.
        MRequestBase base = new MRequestBase();
        Gson gson = new Gson();
        String json = gson.toJson(base);

        client.postRequestWithHeaders(activity, url, json, headers, notShowLoading, new GsonCallback<ResultBean<InitBean>>() {
            @Override
            public void onFinish(ResultBean<InitBean> result) {
                handleSuccess(result);
            }

            @Override
            public void onFailure(ResultBean<InitBean> result) {
                handleFailure(result);
            }

            // A failed query answers the query callback with no record, which its callers take
            // as a failure.
            public void handleFailure(ResultBean result) {
                LogUtils.d(result);
                if (AntiAddictionManager.getInstance().getRealNameQueryCallBack() != null) {
                    AntiAddictionManager.getInstance().getRealNameQueryCallBack().result(null);
                }
            }

            public void handleSuccess(ResultBean<InitBean> result) {

                InitBean resultData = result.getData();
                if (resultData == null) {
                    handleFailure(result);
                    return;
                }

                // Stored before any branch, so even a limited user's record becomes the manager's
                // current one.
                AntiAddictionManager.getInstance().setRealNameInfo(resultData);

                // 更新认证状态
                if (!TextUtils.isEmpty(resultData.getRealNameStatus())) {
                    Constant.REAL_NAME_STATE = resultData.getRealNameStatus();
                }

                //有生日 && 是未成年 && 每日时长受限
                if (!TextUtils.isEmpty(resultData.getBirthday()) && CommonUtils.isMinor(resultData.getBirthday()) && "MINOR_DAILY_LIMIT".equals(resultData.getAntiAddictState())) {
                    AntiAddictionDialogs.showMinorLimitDialog(activity, 1);
                    return;
                } else if (!"NORMAL".equals(resultData.getAntiAddictState())) {   //用户管控使用状态 || user limit
                    // Expects an AntiCallBack to be set, since 205 is sent before the query
                    // callback receives the record.
                    AntiAddictionManager.getInstance().getAntiCallback().state(205, GetResUtils.getString(activity, "antiaddiction_user_limit"));
                    if (AntiAddictionManager.getInstance().getRealNameQueryCallBack() != null) {
                        AntiAddictionManager.getInstance().getRealNameQueryCallBack().result(resultData);
                    }
                    return;
                } else {
                    //开始正常游戏
                    if (AntiAddictionManager.getInstance().getRealNameQueryCallBack() != null) {
                        AntiAddictionManager.getInstance().getRealNameQueryCallBack().result(resultData);
                        return;
                    } else if (AntiAddictionManager.getInstance().getRealNameInfoChangeCallBack() != null) {
                        AntiAddictionManager.getInstance().getRealNameInfoChangeCallBack().result(resultData);
                    }

                    // Reached only when no query callback is set: NPPA_SUC gives 200, and any
                    // other status, such as THIRD_SUC, gives 207.
                    if ("NPPA_SUC".equals(resultData.getRealNameStatus())) {
                        AntiAddictionManager.getInstance().getAntiCallback().state(200, GetResUtils.getString(activity, "login_success"));

                    } else {
                        AntiAddictionManager.getInstance().getAntiCallback().state(207, GetResUtils.getString(activity, "login_antiaddiction_fail"));
                    }

                }
            }
        });
    }

    /**
     * 上传数据
     *
     * @param context
     */
    public static void reportAntiState(Context context, final TrouristDuration duration,
                                       GsonCallback<ResultBean<LimitState>> callback) {

        String url = "/login/antiAddict/report?" + client.buildQueryString();

        LogUtils.d("AntiStateChange:" + url + " Authorization : " + Constant.USER_TOKEN);

        Map<String, String> headers = new HashMap<String, String>();
        // Uses the token stored by antiStart rather than a parameter, so this only authenticates
        // after antiStart has run.
        headers.put("Authorization", Constant.USER_TOKEN);

        LimitKickReport bean = new LimitKickReport();
        // The long durations are narrowed to int for the report body.
        bean.setDailyDuration((int) duration.getCurDayDuration());
        bean.setTotalDuration((int) duration.getTotalDuration());

        Gson gson = new Gson();
        String json = gson.toJson(bean);

        // The caller's callback receives the LimitState result directly, with loading hidden.
        client.postRequestWithHeaders(context, url, json, headers, true, callback);
    }

    /**
     * 上传时间数据
     *
     * @param context
     */
    public static void reportOnline(Context context, long times, GsonCallback callback) {
        // Goes to the log host rather than the gateway; times is narrowed to int as the interval.
        String url = "/track/sdk/client/online?" + client.buildQueryString();
        String json = buildTimeReport((int) (times));
        // Without a user id or package name there is no report to send.
        if (json == null) {
            return;
        }
        client.postLogRequest(context, url, json, true, callback);
    }

    private static String buildTimeReport(int online) {
        // The user id comes from antiStart and the package name from init; with either missing the
        // report is skipped.
        if (TextUtils.isEmpty(Constant.USERID) || TextUtils.isEmpty(Constant.APP_PACKAGE_NAME)) {
            return null;
        }
        TimeReportBean bean = new TimeReportBean();
        bean.setIntervalTs(online);
        // The real-name id is sent when the status is empty, or when it is NPPA_SUC or THIRD_SUC;
        // for example, status NPPA_NOT with an id set sends no id.
        if (TextUtils.isEmpty(Constant.REAL_NAME_STATE)) {
            if (!TextUtils.isEmpty(Constant.REAL_NAME_ID)) {
                bean.setRealNameId(Constant.REAL_NAME_ID);
            }
        } else {
            //国家局或三方认证成功时上报实名认证 ID
            if ("NPPA_SUC".equals(Constant.REAL_NAME_STATE) || "THIRD_SUC".equals(Constant.REAL_NAME_STATE)) {
                if (!TextUtils.isEmpty(Constant.REAL_NAME_ID)) {
                    bean.setRealNameId(Constant.REAL_NAME_ID);
                }
            }
        }
        // Limit type and user id are set on every report, whatever the id choice above.
        bean.setLimitType(Constant.GAME_TIME_LIMIT_TYPE);
        bean.setUserId(Constant.USERID);

        Gson gson = new Gson();
        return gson.toJson(bean);
    }
}
