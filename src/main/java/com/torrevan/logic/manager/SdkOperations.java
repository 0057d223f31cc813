/*
 * Declares the SDK's game-facing operations: initialisation, login, pay, logout, real-name and
 * anti-addiction queries, role data submission, customer service, exit, privacy consent, QR
 * scanning, and forwarding of Activity and Application callbacks. Every operation except
 * getChannelSortId returns void and reports results through an IGameCallBack or pay listener
 * argument. SdkLoader supplies the implementation by reflection, and SdkApiManager forwards its
 * public calls to it.
 */
package com.torrevan.logic.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.torrevan.logic.login.bean.response.BindPhoneResult;
import com.torrevan.logic.login.bean.response.LoginResult;
import com.torrevan.logic.manager.impl.PayManager;
import com.torrevan.logic.pay.PayParams;
import com.torrevan.plugin.antiaddiction.bean.RealNameResult;
import com.tormerel.jtlyanalytics.plugin.point.entity.UserExtraData;

/**
 * SDK 外部功能接口
 *
 */

public interface SdkOperations {

    /**
     * Application-level hooks; SdkApiManager does not forward this one or appOnCreate, so they are
     * reached only by callers holding the SdkOperations instance.
     */
    void appAttachBaseContext(Application app);

    void appOnCreate(Application app);

    /**
     * In EdfSDKManager this is the only call that stores the application context used by
     * submitExtraData.
     */
    void doInit(Activity activity, boolean showWelcomePg, IGameCallBack<String> callBack);

    void doLogin(Activity context, IGameCallBack<LoginResult> gameCallBack);

    void doPay(Activity context, PayParams.PreOrderParamBean preOrderParamBean, final PayManager.PayCallBackListener payCallBackListener);

    void doLogout(Activity context);

    /**
     * SdkApiManager has no method forwarding to doSwitchAccount.
     */
    void doSwitchAccount(Activity context);

    void onResume(Activity context);

    void onPause(Activity context);

    void onCreate(Activity context);

    void onStart(Activity context);

    void onStop(Activity context);

    void onRestart(Activity context);

    void onDestroy(Activity context);

    void onNewIntent(Activity context, Intent newIntent);

    void userLogoutStateListener(Context context, IGameCallBack<String> gameCallBack);

    void showUserCenter(Activity context);

    void bindPhoneResult(Activity context, IGameCallBack<BindPhoneResult> gameCallBack);

    void gotoRealNameWithComplete(Activity context, IGameCallBack<RealNameResult> gameCallBack);

    void checkUserRealNameStatus(Activity context, IGameCallBack<RealNameResult> gameCallBack);

    void fetchIsAddiction(Activity context, IGameCallBack<Boolean> gameCallBack);

    void realNameInfoChange(Activity context, IGameCallBack<RealNameResult> gameCallBack);

    void submitExtraData(UserExtraData userExtraData);

    void gotoCustomerService(final Activity activity);

    void doExitGame(Activity activity, IGameCallBack<String> gameCallBack);

    /**
     * The only operation returning its result directly; EdfSDKManager returns an empty string for
     * a null context.
     */
    String getChannelSortId(Context context);

    void showPrivacyDialog(Activity activity, IGameCallBack<String> gameCallBack);

    void pcScanQrCode(Activity activity);

    /**
     * Host activities must forward permission results here so that the camera request started by
     * pcScanQrCode can open the scanner.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

}
