/*
 * Drives the anti-addiction flow for a signed-in user through one shared instance. init parses the
 * real-name config. It then either confirms the cached texts or fetches them through
 * AntiAddictionApi, and reports the outcome through an InitCallBack. antiStart needs an
 * AntiCallBack set first. It copies the session into static Constant fields, parses the user's
 * status JSON, and then shows a limit dialog or the real-name dialog, or sends a result code and
 * starts the online report timer. clear stops the timers and resets Constant.
 */
package com.torrevan.plugin.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.torrevan.baselib.io.google.gson.Gson;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.plugin.antiaddiction.api.AntiAddictionApi;
import com.torrevan.plugin.antiaddiction.bean.InitBean;
import com.torrevan.plugin.antiaddiction.bean.RealNameConfigBean;
import com.torrevan.plugin.antiaddiction.util.AntiAddictionDialogs;
import com.torrevan.plugin.antiaddiction.util.Constant;
import com.torrevan.plugin.antiaddiction.util.ParseTextUtils;
import com.torrevan.plugin.antiaddiction.util.ReportTimer;
import com.torrevan.plugin.antiaddiction.view.TimeLimitDialog;

/**
 * 声明：防沉迷管理类
 * <p>
 * 功能：
 * 1.管理防沉迷初始化逻辑
 * 2.组装防沉迷数据
 * 3.控制防沉迷效果
 */
public class AntiAddictionManager {

    /**
     * Answers init with INIT_SUCCESS or INIT_FAIL and a short message; it may run synchronously
     * inside init or later, when the tips request ends.
     */
    public interface InitCallBack {
        void state(int state, String msg);
    }

    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAIL = 1;
    /**
     * Timer returned by ReportTimer.start when a fully verified user starts normally; clear
     * cancels it.
     */
    private CountDownTimer timer;
    private InitCallBack initCallBack;

    /**
     * Receives login outcome codes: in this code, 200 for success, 205 for a user limit, and 207
     * when the real-name status does not allow normal play.
     */
    public interface AntiCallBack {
        void state(int state, String msg);
    }

    /**
     * Set by callers waiting on a real-name query; it gets the fetched record, or null when the
     * query fails or returns no data.
     */
    public interface RealNameQueryResultCallBack {
        void result(InitBean bean);
    }

    /**
     * Told of a normal-state query result only when no query callback is set.
     */
    public interface RealNameInfoChangeCallBack {
        void result(InitBean bean);
    }

    private RealNameQueryResultCallBack mQueryResultCallBack;
    private RealNameInfoChangeCallBack mInfoChangeCallBack;
    private AntiCallBack listener;
    /**
     * Latest real-name record, replaced by antiStart and by each successful queryRealName.
     */
    private InitBean realNameInfo;

    public void setRealNameInfo(InitBean realNameInfo) {
        this.realNameInfo = realNameInfo;
    }

    public InitBean getRealNameInfo() {
        return this.realNameInfo;
    }

    private AntiAddictionManager() {
    }

    /**
     * The holder class makes the singleton on the first getInstance call, and class initialization
     * ensures it is made once.
     */
    private static class AntiInstance {
        private static AntiAddictionManager INSTANCE = new AntiAddictionManager();
    }

    public static AntiAddictionManager getInstance() {
        return AntiInstance.INSTANCE;
    }

    /**
     * Last config parsed by init, kept static and handed to ParseTextUtils.
     */
    private static RealNameConfigBean realNameConfigBean;

    /*
     * 方法描述：初始化防沉迷
     * 参数：
     * @param context  上下文
     * @param reanNameconfig  实名制配置
     * @param version  文案版本号
     * @param initCallBack  初始化回调
     *
     * **/

    public boolean init(Context context, String reanNameconfig, String version, InitCallBack initCallBack) {
        // Stored first because ApiClient's common query string reads this package name, and the
        // tips request below needs that string.
        Constant.APP_PACKAGE_NAME = context.getPackageName();
        realNameConfigBean = new Gson().fromJson(reanNameconfig, RealNameConfigBean.class);
        ParseTextUtils.parseRealNameConfig(realNameConfigBean);
        // Version of the texts already saved by ParseTextUtils; an empty value means none are
        // cached.
        String tempVersion = ParseTextUtils.getRealnametext(context, "version");
        //是否需要重新请求文案
        if (TextUtils.isEmpty(version) && TextUtils.isEmpty(tempVersion)) {
            return false;
        }
        // 请求情况：
        //1. 版本号一样，不需要请求
        //2. 版本号不一样，需要重新请求文案
        if (!TextUtils.isEmpty(tempVersion) && TextUtils.equals(version, tempVersion)) {
            initCallBack.state(INIT_SUCCESS, "success");
        } else {
            AntiAddictionApi.requestGlobalTips(context, version, initCallBack);

        }
        // True means the callback has run or will run once the request ends.
        return true;
    }

    public void setAntiCallBack(AntiCallBack callBack) {
        this.listener = callBack;
    }

    public AntiCallBack getAntiCallback() {
        return this.listener;
    }

    public void setRealNameQueryCallBack(RealNameQueryResultCallBack mQueryResultCallBack) {
        this.mQueryResultCallBack = mQueryResultCallBack;
    }

    public void setRealNameQueryCallBackNull() {
        this.mQueryResultCallBack = null;
    }

    public RealNameQueryResultCallBack getRealNameQueryCallBack() {
        return this.mQueryResultCallBack;
    }

    public void setRealNameInfoChangeCallBack(RealNameInfoChangeCallBack callBack) {
        this.mInfoChangeCallBack = callBack;
    }

    public RealNameInfoChangeCallBack getRealNameInfoChangeCallBack() {
        return this.mInfoChangeCallBack;
    }

    /**
     * @param activity
     * @param token                  用户token
     * @param userId                 用户id
     * @param realNameInfoJson       防沉迷数据
     * @param serverUrl              服务地址
     * @param gameConventionUrl      游戏公约
     * @param childRuleUrl           儿童个人协议
     * @param privacyAgreementUrl    隐私条例
     * @param userAgreementUrl       用户协议
     * @param userMobile             用户手机号
     * @param isShowLogo             是否显示logo
     */
    public void antiStart(Activity activity, String token, String userId, String realNameInfoJson, String serverUrl,
                          String gameConventionUrl, String childRuleUrl, String privacyAgreementUrl, String userAgreementUrl,
                          String userMobile, boolean isShowLogo) {
        // With login auth switched off in Constant, the whole flow does nothing.
        if (!Constant.NEEDLOGINAUTH) {
            return;
        }
        // The callback must be set first because every branch below that does not show a dialog
        // reports through it.
        if (listener == null) {
            LogUtils.d("EDF", "请先设置实名制回调");
            return;
        }


        if (TextUtils.isEmpty(token)) {
            ToastUtils.show(activity, GetResUtils.getString(activity, "antiaddiction_token_is_null"));
            return;
        }

        if (TextUtils.isEmpty(realNameInfoJson)) {
            ToastUtils.show(activity, GetResUtils.getString(activity, "antiaddiction_realname_info_null"));
            return;
        }


        // Session values go into static Constant fields so later requests can read them.
        // AntiAddictionApi takes the token for its Authorization header and the user and real-name
        // ids for the online report.
        Constant.USERID = userId;
        Constant.USER_TOKEN = token;
        Constant.CONTEXT = activity;
        Constant.SERVER_URL = serverUrl;
        Constant.gameConventionUrl = gameConventionUrl;
        Constant.childRuleUrl = childRuleUrl;
        Constant.privacyAgreementUrl = privacyAgreementUrl;
        Constant.userAgreementUrl = userAgreementUrl;
        Constant.userMobile = userMobile;
        Constant.isShowLogo = isShowLogo;

        // The parsed record's id and status are also copied to Constant, where the online report
        // reads them.
        InitBean initBean = new Gson().fromJson(realNameInfoJson, InitBean.class);
        setRealNameInfo(initBean);
        Constant.REAL_NAME_ID = initBean.getRealNameId();
        Constant.REAL_NAME_STATE = initBean.getRealNameStatus();

        // Limit states are checked before real-name status, so a limited user gets a limit dialog
        // even when unverified; game-time limits pass 2 and the daily limit passes 1.
        if ("NO_AUTH_GAME_TIME_LIMIT".equals(initBean.getAntiAddictState())) {
            AntiAddictionDialogs.showGuestLimitDialog(activity, 2);
        } else if ("MINOR_GAME_TIME_LIMIT".equals(initBean.getAntiAddictState())) {
            AntiAddictionDialogs.showMinorLimitDialog(activity, 2);
        } else if ("MINOR_DAILY_LIMIT".equals(initBean.getAntiAddictState())) {
            AntiAddictionDialogs.showMinorLimitDialog(activity, 1);
        } else {
            // An empty, THIRD_NOT or NPPA_NOT status means the user is not yet verified, so the
            // real-name dialog is shown instead of a result code.
            if (TextUtils.isEmpty(initBean.getRealNameStatus()) || "THIRD_NOT".equals(initBean.getRealNameStatus()) || "NPPA_NOT".equals(initBean.getRealNameStatus())) {
                //展示实名制框
                AntiAddictionDialogs.showRealNameDialog(activity, 1);
            } else {
                // Only NORMAL with NPPA_SUC yields 200 and starts the report timer; for example,
                // NORMAL with THIRD_SUC yields 207 and starts no timer.
                if ("NORMAL".equals(initBean.getAntiAddictState()) && "NPPA_SUC".equals(initBean.getRealNameStatus())) {
                    listener.state(200, GetResUtils.getString(activity, "login_success"));
                    timer = ReportTimer.start(Constant.REPORTINTERVAL);
                } else {
                    listener.state(207, GetResUtils.getString(activity, "login_antiaddiction_fail"));
                }
            }
        }

    }

    /**
     * 防沉迷悬浮框
     *
     * @param activity
     */
    public void showNoticeView(Activity activity) {
        if (activity != null) {
            // An empty token means antiStart has not stored a session, so there is nothing to
            // show.
            if (TextUtils.isEmpty(Constant.USER_TOKEN)) {
                return;
            }
            AntiAddictionDialogs.showNoticeView(activity);
        }
    }

    //查询实名信息
    public void queryRealNameInfo(Activity activity) {
        if (activity != null) {
            if (TextUtils.isEmpty(Constant.USER_TOKEN)) {
                return;
            }
            // Passes true for notShowLoading; the result comes back through the callbacks this
            // manager holds.
            AntiAddictionApi.queryRealName(activity, Constant.USER_TOKEN, true);
        }
    }

    /*
     * 方法描述： 支付时间限制
     *
     * **/
    public void timeLimitPayTips(Activity activity, int paymentSuccess, int sdkPayInfoCode) {
        // Payment limits apply only when pay auth is on in Constant.
        if (Constant.NEEDPAYAUTH) {
            // switchCode turns the payment result and SDK code into the tip text; an empty text
            // means no dialog for this pair.
            String payTime = ParseTextUtils.switchCode(activity, paymentSuccess, sdkPayInfoCode);
            if (TextUtils.isEmpty(payTime)) {
                return;
            }
            new TimeLimitDialog(activity, payTime, ParseTextUtils.limitType).show();
        }
    }

    /**
     * 清除任务
     *
     * @param activity
     */
    public void clear(final Activity activity) {
        // Cancels the timer started by antiStart; the field is kept, so a later clear cancels the
        // same timer again.
        if (timer != null) timer.cancel();
        ReportTimer.stop();
        if (activity != null) {
            // release runs on the UI thread and is skipped when no activity is given, while stop,
            // Constant.reset and the isRunning reset still happen.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReportTimer.release();
                }
            });
        }
        Constant.reset();
        ReportTimer.isRunning = false;
    }

}
