package com.torrevan.logic.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torrevan.logic.login.bean.response.BindPhoneResult;
import com.torrevan.logic.login.bean.response.LoginResult;
import com.torrevan.logic.manager.impl.PayManager;
import com.torrevan.logic.manager.proxy.SdkLoader;
import com.torrevan.logic.pay.PayParams;
import com.torrevan.plugin.antiaddiction.bean.RealNameResult;
import com.tormerel.jtlyanalytics.plugin.point.entity.UserExtraData;

/**
 * Facade the game calls. Every method forwards to the SdkOperations object from
 * SdkLoader.getSdk(), which is null when loading failed, so each call depends on that lookup
 * having succeeded.
 */
public class SdkApiManager {

    /**
     * volatile so that a thread passing the unsynchronized first check never sees a partly
     * constructed instance.
     */
    private static volatile SdkApiManager INSTANCE = null;

    private SdkApiManager() {
    }

    public static SdkApiManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SdkApiManager.class) {
                // This second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (INSTANCE == null) {
                    INSTANCE = new SdkApiManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化
     *
     * @param activity      游戏 Activity
     * @param showWelcomePg 是否播放欢迎界面
     * @param gameCallBack  初始化回调
     */
    public void initSdk(final Activity activity, boolean showWelcomePg, IGameCallBack<String> gameCallBack) {
        // Runs on the caller's thread. The implementation keeps this activity's application
        // context, and submitExtraData later needs it to report role data.
        SdkLoader.getSdk().doInit(activity, showWelcomePg, gameCallBack);
    }

    /**
     * 登录
     *
     * @param activity     游戏 Activity
     * @param gameCallBack 登录结果回调
     */
    public void doLogin(final Activity activity, final IGameCallBack<LoginResult> gameCallBack) {
        // Login is posted to the UI thread, and runOnUiThread runs it at once when already on that
        // thread. activity must not be null, since it is used before the implementation's null
        // check is reached.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkLoader.getSdk().doLogin(activity, gameCallBack);
            }
        });
    }

    /**
     * 发起支付
     *
     * @param activity
     * @param preOrderParamBean 下单参数
     * @param payCallBackListener 支付回调接口
     */
    public void doPay(final Activity activity, PayParams.PreOrderParamBean preOrderParamBean, final PayManager.PayCallBackListener payCallBackListener) {
        // As with login, pay runs on the UI thread and activity must not be null here. The
        // callback fires when the pay flow reports, not when this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkLoader.getSdk().doPay(activity, preOrderParamBean, payCallBackListener);
            }
        });
    }

    /**
     * 显示用户中心
     *
     * @param activity 游戏 Activity
     */
    public void showGameUserCenter(Activity activity) {
        SdkLoader.getSdk().showUserCenter(activity);
    }

    /**
     * 退出当前账号
     *
     * @param activity 游戏 Activity
     */
    public void doLogout(Activity activity) {
        SdkLoader.getSdk().doLogout(activity);
    }

    /**
     * 设置用户登出状态监听器
     *
     * @param context      Context
     * @param gameCallBack 登出状态回调
     */
    public void setUserLogoutStateListener(Context context, IGameCallBack<String> gameCallBack) {
        SdkLoader.getSdk().userLogoutStateListener(context, gameCallBack);
    }

    /**
     * 绑定手机
     *
     * @param activity     游戏 Activity
     * @param gameCallBack 绑定手机结果回调
     */
    public void bindPhone(final Activity activity, IGameCallBack<BindPhoneResult> gameCallBack) {
        SdkLoader.getSdk().bindPhoneResult(activity, gameCallBack);
    }

    /**
     * 主动调用实名认证页面并返回实名认证结果
     *
     * @param activity     游戏 Activity
     * @param gameCallBack 实名认证结果回调
     */
    public void gotoRealName(final Activity activity, IGameCallBack<RealNameResult> gameCallBack) {
        SdkLoader.getSdk().gotoRealNameWithComplete(activity, gameCallBack);
    }

    /**
     * 查询实名认证信息
     *
     * @param activity     游戏 Activity
     * @param gameCallBack 查询实名认证回调
     */
    public void queryRealNameInfo(Activity activity, IGameCallBack<RealNameResult> gameCallBack) {
        // The result arrives later through the callback. A failure comes at once if real-name is
        // switched off or no user is logged in.
        SdkLoader.getSdk().checkUserRealNameStatus(activity, gameCallBack);
    }

    /**
     * 查询是否开启了防沉迷系统
     *
     * @param activity     游戏 Activity
     * @param gameCallBack 查询防沉迷回调
     */
    public void queryRealNameSwitch(Activity activity, IGameCallBack<Boolean> gameCallBack) {
        // Answers synchronously with the implementation's flag, and the callback never gets a
        // failure here.
        SdkLoader.getSdk().fetchIsAddiction(activity, gameCallBack);
    }

    /**
     * 实名认证状态变更回调
     *
     * @param activity     游戏 Activity
     * @param gameCallBack 实名认证状态变更结果回调
     */
    public void realNameInfoChange(Activity activity, IGameCallBack<RealNameResult> gameCallBack) {
        // Registers a listener that fires on every later change, so it is not a one-shot query.
        SdkLoader.getSdk().realNameInfoChange(activity, gameCallBack);
    }

    /**
     * 上传额外的游戏数据
     *
     * @param userExtraData 上传游戏额外数据
     */
    public void submitExtraData(UserExtraData userExtraData) {
        // userExtraData must not be null, because the implementation reads and writes its fields.
        SdkLoader.getSdk().submitExtraData(userExtraData);
    }

    /**
     * 显示游戏客服
     *
     * @param activity
     */
    public void showCustomerService(Activity activity) {
        SdkLoader.getSdk().gotoCustomerService(activity);
    }

    /**
     * 退出游戏
     * @param activity Activity
     * @param gameCallBack 退出游戏结果回调
     */
    public void doExitGame(Activity activity, IGameCallBack<String> gameCallBack){
        // Success comes only after anti-addiction state, session and statistics are all cleared.
        // Any exception in those steps is reported as a failure.
        SdkLoader.getSdk().doExitGame(activity, gameCallBack);
    }

    /**
     * 获取渠道 ID 构件分类
     * @param context Context
     * @return 返回渠道 ID
     */
    public String getChannelSortId(Context context){
       // A null context returns an empty string.
       return SdkLoader.getSdk().getChannelSortId(context);
    }

    /**
     * 获取是否需要弹出隐私协议
     * @param activity Activity
     * @param gameCallBack
     */
    public void showPrivacyDialog(Activity activity, IGameCallBack<String> gameCallBack){
        // With a null activity or callback, only a log line is written and no callback is made.
        SdkLoader.getSdk().showPrivacyDialog(activity, gameCallBack);
    }

    /**
     * PC 扫码
     *
     * @param activity Activity
     */
    public void scanQRCode(Activity activity) {
        // The camera permission uses request code 100, so the game must forward
        // onRequestPermissionsResult for the scanner to open after a grant.
        SdkLoader.getSdk().pcScanQrCode(activity);
    }

    /**
     * Lifecycle calls must be forwarded from the game Activity. In the implementation only
     * onResume and onPause do any work, and both feed statistics.
     */
    public void onCreate(Activity activity) {
        SdkLoader.getSdk().onCreate(activity);
    }

    public void onStart(Activity activity) {
        SdkLoader.getSdk().onStart(activity);
    }

    public void onResume(Activity activity) {
        SdkLoader.getSdk().onResume(activity);
    }

    public void onPause(Activity activity) {
        SdkLoader.getSdk().onPause(activity);
    }

    public void onStop(Activity activity) {
        SdkLoader.getSdk().onStop(activity);
    }

    public void onRestart(Activity activity) {
        SdkLoader.getSdk().onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        SdkLoader.getSdk().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        SdkLoader.getSdk().onNewIntent(activity, intent);
    }

    /**
     * @param activity    Activity
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param intent      intent
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        SdkLoader.getSdk().onActivityResult(activity, requestCode, resultCode, intent);
    }

    /**
     * 用于处理摄像头权限申请结果
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for every request code go to the statistics module as well as the scanner's code
        // 100, so forward all of them.
        SdkLoader.getSdk().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
