/*
 * Implements SdkOperations as a lazily created singleton that checks its arguments and hands the
 * work to AccountManager, AccountStore, PayManager, UserCenterManager, AntiAddictionManager and
 * StatisticsTools. Real-name queries turn an InitBean, or the cached AppState.realNameInfo, into a
 * RealNameResult whose status is 1 for the two success codes and 0 otherwise. Those results reach
 * the game through listeners registered on AntiAddictionManager. State is shared through static
 * fields of AppState and Constant, such as the user token, the user id, feature switches and
 * privacy URLs, plus the appContext stored by doInit. pcScanQrCode and onRequestPermissionsResult
 * form a two-step camera flow keyed by AppState.requestCode, and the privacy flow reads a stored
 * agreement flag before fetching text and showing a dialog.
 */
package com.torrevan.logic.manager.impl;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.utils.AssetsUtils;
import com.torrevan.baselib.utils.DevUtil;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.SharedPreferencesUtils;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.google.zxing.activity.CaptureActivity;
import com.torrevan.logic.google.zxing.camera.CameraSupport;
import com.torrevan.logic.login.bean.response.BindPhoneResult;
import com.torrevan.logic.login.bean.response.GetPrivacyTextBean;
import com.torrevan.logic.login.bean.response.LoginResult;
import com.torrevan.logic.login.ui.dialog.ExitDialog;
import com.torrevan.logic.login.ui.dialog.PrivacyAgreementDialog;
import com.torrevan.logic.manager.IGameCallBack;
import com.torrevan.logic.manager.SdkOperations;
import com.torrevan.logic.pay.PayParams;
import com.torrevan.logic.util.LoginRequests;
import com.torrevan.plugin.antiaddiction.AntiAddictionManager;
import com.torrevan.plugin.antiaddiction.bean.InitBean;
import com.torrevan.plugin.antiaddiction.bean.RealNameResult;
import com.torrevan.plugin.antiaddiction.bean.RealNameTextBean;
import com.torrevan.plugin.antiaddiction.util.CommonUtils;
import com.torrevan.plugin.antiaddiction.util.Constant;
import com.torrevan.plugin.antiaddiction.util.ParseTextUtils;
import com.torrevan.plugin.eventlog.StatisticsTools;
import com.tormerel.jtlyanalytics.plugin.point.entity.UserExtraData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 功能主类
 *
 */

public class EdfSDKManager implements SdkOperations {

    /**
     * volatile together with the locked second check in getInstance means no thread can see a
     * partly built instance.
     */
    private static volatile EdfSDKManager mInstance = null;
    /**
     * The application context, set only by doInit. submitExtraData skips the role-data point while
     * this is null.
     */
    private Context appContext;

    /**
     * Private, so instances come only from getInstance, which SdkLoader calls by reflection.
     */
    private EdfSDKManager() {
    }

    public static EdfSDKManager getInstance() {
        if (mInstance == null) {
            synchronized (EdfSDKManager.class) {
                // The second check, inside the lock, stops two threads that both saw null from
                // each creating an instance. The first check avoids taking the lock once the
                // instance exists.
                if (mInstance == null) {
                    mInstance = new EdfSDKManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void doLogin(Activity context, IGameCallBack<LoginResult> gameCallBack) {
        // A null activity is reported as code -1 through the callback, so gameCallBack itself must
        // not be null.
        if (context == null) {
            gameCallBack.onFailure(-1, "activity is null");
            return;
        }
        // Activation is reported on every login attempt, before AccountManager starts the login.
        LoginRequests.reportActivation(context);
        AccountManager.getInstance().login(context, gameCallBack);
    }

    @Override
    public void doPay(Activity context, PayParams.PreOrderParamBean preOrderParamBean, final PayManager.PayCallBackListener payCallBackListener) {
        // Unlike doLogin, a null activity returns silently and the pay listener is never called.
        if (context == null) {
            return;
        }
        PayManager.getInstance().doPay(context, preOrderParamBean, payCallBackListener);
    }

    @Override
    public void doLogout(Activity context) {
        AccountManager.getInstance().logout(context, 2);
    }

    @Override
    public void doSwitchAccount(Activity context) {
        AccountManager.getInstance().switchAccount(context);
    }

    @Override
    public void userLogoutStateListener(Context context, IGameCallBack<String> gameCallBack) {
        AccountManager.getInstance().setLogoutStateListener(context, gameCallBack);
    }

    @Override
    public void doInit(Activity context, boolean showWelcomePg, IGameCallBack<String> callBack) {
        // Must run before submitExtraData for role data to be reported, because this is the only
        // place appContext is set. The application context is kept, so that this singleton holds no
        // activity that may be closed.
        appContext = context.getApplicationContext();
        AccountStore.init(context, showWelcomePg, callBack);
    }

    /**
     * Hook with no body; among the activity lifecycle hooks, only onResume and onPause do work
     * here.
     */
    @Override
    public void onCreate(Activity context) {

    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onResume(Activity context) {
        // Resume and pause are the only activity lifecycle events passed to StatisticsTools.
        StatisticsTools.onResume(context);
    }

    @Override
    public void onPause(Activity context) {
        StatisticsTools.onPause(context);
    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onRestart(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {

    }

    @Override
    public void appAttachBaseContext(Application app) {

    }

    @Override
    public void appOnCreate(Application app) {

    }

    @Override
    public void onNewIntent(Activity context, Intent newIntent) {

    }

    /**
     * 显示用户中心
     *
     * @param context
     */
    @Override
    public void showUserCenter(Activity context) {
        // A null activity is ignored without any callback or log.
        if (context == null) {
            return;
        }
        UserCenterManager.getInstance().showUserCenter(context);
    }

    @Override
    public void bindPhoneResult(Activity context, IGameCallBack<BindPhoneResult> gameCallBack) {
        if (context == null) {
            gameCallBack.onFailure(-1, "activity is null");
            return;
        }
        AccountManager.getInstance().bindPhone(context, gameCallBack);
    }

    @Override
    public void gotoRealNameWithComplete(Activity context, final IGameCallBack<RealNameResult> gameCallBack) {
        // Reports failure through the callback and stops when real-name is switched off or no user
        // token is set.
        if (!checkUserLoginState(context, gameCallBack)){
            return;
        }
        // When AppState already holds a non-empty status, the result is built from it and returned
        // at once, and no notice view is shown.
        if (AppState.realNameInfo != null && !TextUtils.isEmpty(AppState.realNameInfo.getRealNameStatus())){
            RealNameResult realNameResult = new RealNameResult();
            String realNameStatus = AppState.realNameInfo.getRealNameStatus();
            // Example: "THIRD_SUC" gives status 1, and any other non-empty status gives 0.
            if ("NPPA_SUC".equals(realNameStatus) || "THIRD_SUC".equals(realNameStatus)) {
                realNameResult.setRealNameStatus(1);
            }else{
                realNameResult.setRealNameStatus(0);
            }
            realNameResult.setRealNameId(AppState.realNameInfo.getRealNameId());
            realNameResult.setAge(AppState.realNameInfo.getAge());
            gameCallBack.onSuccess(realNameResult);
        }else{
            // Without a cached status, the notice view is shown and the result arrives later
            // through the query listener registered next.
            AntiAddictionManager.getInstance().showNoticeView(context);
            setRealNameCallBack(gameCallBack);
        }
    }

    @Override
    public void checkUserRealNameStatus(Activity context, final IGameCallBack<RealNameResult> gameCallBack) {
        // The null check comes first because checkUserLoginState reads strings from the activity
        // when it fails.
        if (context == null) {
            gameCallBack.onFailure(-1, "activity is null");
            return;
        }
        if (!checkUserLoginState(context, gameCallBack)){
            return;
        }
        // The query is started and the listener registered in the same call; the result comes back
        // through that listener, not from this method.
        AntiAddictionManager.getInstance().queryRealNameInfo(context);
        setRealNameCallBack(gameCallBack);
    }

    /**
     * Registers a one-shot listener. After a successful result it removes itself from
     * AntiAddictionManager, so each new query needs a new registration. A null InitBean reports
     * failure and leaves the listener in place.
     */
    public void setRealNameCallBack(final IGameCallBack<RealNameResult> gameCallBack) {
        AntiAddictionManager.getInstance().setRealNameQueryCallBack(new AntiAddictionManager.RealNameQueryResultCallBack() {
            @Override
            public void result(InitBean initBean) {
                if (initBean == null) {
                    gameCallBack.onFailure(-1, "No real name info");
                    return;
                }
                RealNameResult realNameResult = setRealNameResult(initBean);
                gameCallBack.onSuccess(realNameResult);
                AntiAddictionManager.getInstance().setRealNameQueryCallBackNull();
            }
        });
    }

    /**
     * 根据 InitBean 生成实名认证结果
     *
     * @param initBean
     * @return
     */
    private RealNameResult setRealNameResult(InitBean initBean) {
        RealNameResult realNameResult = new RealNameResult();
        String realNameStatus = initBean.getRealNameStatus();
        // With no status string, the status falls back to whether a real-name id exists. Example:
        // an empty status with id "abc" gives 1, and with no id it gives 0.
        if (TextUtils.isEmpty(realNameStatus)) {
            if (!TextUtils.isEmpty(initBean.getRealNameId())) {
                realNameResult.setRealNameStatus(1);
            } else {
                realNameResult.setRealNameStatus(0);
            }
        } else {
            if ("NPPA_SUC".equals(realNameStatus) || "THIRD_SUC".equals(realNameStatus)) {
                realNameResult.setRealNameStatus(1);
            } else {
                realNameResult.setRealNameStatus(0);
            }
        }
        // The birthday is epoch milliseconds held as a string. It is formatted to yyyy-MM-dd and
        // parsed back, which drops the time of day in the default time zone before the age is
        // worked out.
        String birthday = initBean.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            try {
                long birthMillis = Long.parseLong(birthday);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String timeStr = simpleDateFormat.format(new Date(birthMillis));
                Date date = simpleDateFormat.parse(timeStr);
                realNameResult.setAge(CommonUtils.getAgeByBirth(date));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        realNameResult.setRealNameId(initBean.getRealNameId());
        return realNameResult;
    }

    /**
     * Returns true only when real-name auth is enabled and a user token is present. Each false
     * path has already sent onFailure(-1, message) to the callback.
     */
    private boolean checkUserLoginState(Activity context, final IGameCallBack<RealNameResult> gameCallBack) {
        // 检查是否启用实名
        if (!Constant.NEEDLOGINAUTH) {
            gameCallBack.onFailure(-1, context.getString(GetResUtils.getStringId(context, "login_real_name_unopened")));
            return false;
        }
        if (TextUtils.isEmpty(AppState.userToken)) {
            // A logged-out user also sees a toast; the switched-off case only gets the callback.
            ToastUtils.show(context, context.getString(GetResUtils.getStringId(context, "login_user_logout_state")));
            gameCallBack.onFailure(-1, context.getString(GetResUtils.getStringId(context, "login_user_logout_state")));
            return false;
        }
        return true;
    }

    @Override
    public void fetchIsAddiction(Activity context, IGameCallBack<Boolean> gameCallBack) {
        // Answers at once from the Constant flag; the activity is not used.
        gameCallBack.onSuccess(Constant.GAMETIMELIMIT);
    }

    @Override
    public void realNameInfoChange(Activity context, final IGameCallBack<RealNameResult> gameCallBack) {
        if (context == null) {
            gameCallBack.onFailure(-1, "activity is null");
            return;
        }
        // The listener is not cleared here, unlike the query listener, so it may be called for
        // more than one change.
        AntiAddictionManager.getInstance().setRealNameInfoChangeCallBack(new AntiAddictionManager.RealNameInfoChangeCallBack() {
            @Override
            public void result(InitBean initBean) {
                // A null InitBean is reported as a failure with the message "real name no change".
                if (initBean == null){
                    gameCallBack.onFailure(-1, "real name no change");
                    return;
                }
                RealNameResult realNameResult = setRealNameResult(initBean);
                gameCallBack.onSuccess(realNameResult);
            }
        });
    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {

        // A known user id overwrites the one the game supplied. The role-data point is sent only
        // once doInit has stored the context.
        if (!TextUtils.isEmpty(Constant.USERID)) {
            userExtraData.setUserId(Constant.USERID);
            if (appContext != null) {
                CommonUtils.doPointActionRoleData(appContext, userExtraData);
            }
        }
        String action = userExtraData.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Statistics events are chosen by exact action string, and an action matching none of them
        // is ignored. The role-data point above is sent whatever the action is.
        if (action.equals("EV-CreateRole")) {
            StatisticsTools.onGameCreateRole(userExtraData.getRoleName());
        }
        if (action.equals("EV-RoleLevelUp")) {
            // The role level arrives as a string and is converted by
            // AndroidSystemUtils.getIntFromString.
            StatisticsTools.onGameUpgradeRole(AndroidSystemUtils.getIntFromString(userExtraData.getRoleLevel()));
        }
        if (action.equals("EV-onPassKeyGameCard")) {
            StatisticsTools.onPassKeyGameCard();
        }
        if (action.equals("EV-VipLevelUp")) {
            // The VIP level is read from the ext JSON by getVipLevelFromExt, which falls back to
            // 0.
            StatisticsTools.onVipLevelUp(getVipLevelFromExt(userExtraData.getExt()));
        }
    }

    @Override
    public void gotoCustomerService(final Activity activity) {
        // A null activity is ignored without any callback.
        if (activity == null) {
            return;
        }
        UserCenterManager.getInstance().showCustomerService(activity);
    }

    @Override
    public void doExitGame(Activity activity, IGameCallBack<String> gameCallBack) {
        // A null activity fails at once with a fixed message, and no state is cleared.
        if (activity == null){
            gameCallBack.onFailure(-1,"退出游戏失败");
            return;
        }
        // Anti-addiction state, then the AppState session, then statistics are cleared in that
        // order. An exception in any step skips the rest and reports failure instead of success.
        try {
            AntiAddictionManager.getInstance().clear(activity);
            AppState.clearSession();
            StatisticsTools.exit();
            gameCallBack.onSuccess("退出成功");
        }catch (Exception e){
            gameCallBack.onFailure(-1,"退出游戏异常");
            e.printStackTrace();
        }
    }

    @Override
    public String getChannelSortId(Context context) {
        // A null context gives an empty string instead of a lookup.
        if (context == null){
            return "";
        }
        return AssetsUtils.getChannelSortId(context);
    }

    @Override
    public void showPrivacyDialog(Activity activity, IGameCallBack<String> gameCallBack) {
        // Both arguments must be non-null; otherwise only an error is logged and no callback
        // fires.
        if (activity == null || gameCallBack == null){
            LogUtils.e("activity为null，isAgreeCallBack为null");
            return;
        }
        showPrivacyDialogMethod(activity, gameCallBack);
    }

    @Override
    public void pcScanQrCode(Activity activity) {

        if (activity == null){
            LogUtils.e("pcScanQrCode activity is null");
            return;
        }
        // 获取摄像头权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DevUtil.checkPermission(activity, Manifest.permission.CAMERA)) {
            // The request code must match the check in onRequestPermissionsResult. After a grant,
            // the scanner is opened there, not here.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, AppState.requestCode);
        }else {
            // Runs when the camera permission is already held or the device is below Android M,
            // where no runtime request is made. The scanner opens only if a camera is available.
            if (CameraSupport.isCameraAvailable()) {
                activity.startActivity(new Intent(activity, CaptureActivity.class));
            } else {
                Toast.makeText(activity, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes skip the scanner handling but still reach StatisticsTools at the
        // end.
        if (AppState.requestCode == requestCode){
            // Only the first result is checked. By the request order in pcScanQrCode that is
            // CAMERA, so the outcome for READ_PHONE_STATE does not affect opening the scanner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtils.i("EDF","已授权摄像头权限");
                if (CameraSupport.isCameraAvailable()) {
                    activity.startActivity(new Intent(activity, CaptureActivity.class));
                } else {
                    Toast.makeText(activity, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
                }
            }else{
                LogUtils.i("EDF","用户没有进行摄像头权限授权");
                Toast.makeText(activity, "拒绝授权将影响该功能使用，请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
            }
        }

        StatisticsTools.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    /**
     * Returns 0 when ext is null, not valid JSON or has no vipLevel. For example, {"vipLevel":3} gives
     * 3, and {"vipLevel":"3"} also gives 3 because optInt converts numeric strings.
     */
    private static int getVipLevelFromExt(String ext) {
        int vipLevel = 0;
        if (ext == null) {
            return vipLevel;
        }
        try {
            JSONObject jsonObject = new JSONObject(ext);
            vipLevel = jsonObject.optInt("vipLevel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vipLevel;
    }

    /**
     * 显示隐私协议并回调判断是否同意状态
     *
     * @param isAgreeCallBack
     */
    private void showPrivacyDialogMethod(final Activity activity, final IGameCallBack<String> isAgreeCallBack) {
        // Reads the agreement flag saved by PrivacyAgreementDialog. When it is set, no text is
        // fetched and the callback succeeds at once.
        boolean agreed = SharedPreferencesUtils.getBooleanValueFormXML(activity, PrivacyAgreementDialog.AGREEMENT_FILE, PrivacyAgreementDialog.AGREEMENT_STATE);

        //还未同意隐私
        if (!agreed) {
            // A raw IGameCallBack, so the result has to be cast to GetPrivacyTextBean in
            // onSuccess.
            LoginRequests.getPrivacyText(activity, new IGameCallBack() {
                @Override
                public void onSuccess(Object o) {
                    handlePrivacyText((GetPrivacyTextBean) o);
                }

                public void handlePrivacyText(GetPrivacyTextBean getPrivacyTextBean) {
                    // The URLs and the logo flag are stored in AppState before deciding whether to
                    // show the dialog.
                    AppState.privacyAgreementUrl = getPrivacyTextBean.getPrivacyAgreementUrl();
                    AppState.userAgreementUrl = getPrivacyTextBean.getUserAgreementUrl();
                    AppState.childRuleUrl = getPrivacyTextBean.getChildRuleUrl();
                    AppState.showLogo = getPrivacyTextBean.isShowLogo();
                    RealNameTextBean realNameTextBean = new RealNameTextBean();
                    realNameTextBean.setAgreement(getPrivacyTextBean.getAgreement());
                    // The agreement text is parsed before the force check, so it is parsed even
                    // when no dialog appears.
                    ParseTextUtils.parseRealNameText(activity, "0", realNameTextBean);
                    //不需要强制弹隐私协议
                    if (!getPrivacyTextBean.isForceAgreementAlert()) {
                        // agreedInPrivacyDialog is set true only when the user accepts in the dialog. Every
                        // other path sets it false.
                        AppState.agreedInPrivacyDialog = false;
                        isAgreeCallBack.onSuccess("已同意隐私协议");
                        return;
                    }
                    // Declining shows ExitDialog and never calls isAgreeCallBack, so the caller
                    // gets no result in that case.
                    PrivacyAgreementDialog privacyDialog = new PrivacyAgreementDialog(activity, -1L, new PrivacyAgreementDialog.AgreementCallback() {
                        @Override
                        public void onAgreementResult(boolean agree) {
                            if (agree) {
                                AppState.agreedInPrivacyDialog = true;
                                isAgreeCallBack.onSuccess("已同意隐私协议");
                            } else {
                                //退出
                                new ExitDialog(activity).show();
                            }
                        }
                    });
                    privacyDialog.show();
                }

                @Override
                public void onFailure(int code, String message) {
                    // A failed text fetch clears the dialog flag and passes the fetch message on
                    // with code -1.
                    AppState.agreedInPrivacyDialog = false;
                    isAgreeCallBack.onFailure(-1, message);
                }
            });
        }
        //用户已经同意隐私
        else {
            // Only this already-agreed path calls setPrivacyStatusAgree on StatisticsTools; the
            // fetch paths do not call it here.
            AppState.agreedInPrivacyDialog = false;
            StatisticsTools.setPrivacyStatusAgree();
            isAgreeCallBack.onSuccess("已同意隐私协议");
        }
    }
}
