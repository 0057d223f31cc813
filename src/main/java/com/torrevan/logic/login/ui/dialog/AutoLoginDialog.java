/*
 * Shows a full-screen notice that a saved account is about to sign in, then signs in with its
 * token after a two-second countdown. initView reads the name, token and login type from the
 * AccountBean, picks an icon and a masked display name, and starts the timer. When the timer
 * finishes, onFinish either calls LoginRequests.loginByToken, whose callback cancels the timer and
 * dismisses, or reports a token error through LoginErrorListener. initData opens the UI-LGSC
 * timing that onFinish closes.
 */
package com.torrevan.logic.login.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrevan.baselib.data.AccountBean;
import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.baselib.view.BaseDialog;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.util.LoginRequests;
import com.torrevan.plugin.antiaddiction.util.CommonUtils;

/**
 * Auto log in dialog
 * 自动登录提示弹窗
 */

public class AutoLoginDialog extends BaseDialog {

    private final Activity activity;
    private final AccountBean account;
    private final LoginErrorListener errorListener;
    private CountDownTimer timer;

    private ImageView iconView;
    private TextView contentText;
    private String userName;
    private int loginType;
    private String token;
    private String password;

    public AutoLoginDialog(Activity activity, AccountBean account, LoginErrorListener errorListener) {
        // Window attributes are set here, before the dialog is shown. Top gravity, no decor
        // padding and MATCH_PARENT in both directions make it cover the whole window.
        super(activity, AppState.autoLoginDialogTag);
        this.activity = activity;
        this.account = account;
        this.errorListener = errorListener;
        setLayoutByName("edf_login_auto_login", "edf_login_auto_login");
        Window w = getWindow();
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = w.getAttributes();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * The body is empty, so the superclass onCreate does not run; the views are bound in initView
     * instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        contentText = findViewById(GetResUtils.getId(activity, "login_auto_login_content"));
        iconView = findViewById(GetResUtils.getId(activity, "login_auto_img"));
        // With a null account, no text or icon is set and token stays null, so the countdown ends
        // in the token-error branch.
        if (account != null) {
            userName = account.mUserName;
            token = account.mUserToken;
            password = account.mUserPsd;
            loginType = account.mLoginType;
            showLoginTypeIcon(loginType);
            if (!TextUtils.isEmpty(userName)) {
                //手机号登录(1)或一键登录(9)时隐藏号码中间四位
                if (loginType == 1 || loginType == 9) {
                    // Keeps the first three and last four digits of an 11-digit run and masks the
                    // middle, so 13812345678 becomes 138****5678. A name with no such run is shown
                    // unchanged.
                    String phoneNum = userName.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    contentText.setText(String.format(activity.getString(GetResUtils.getStringId(activity, "login_auto_login_tips")), phoneNum));
                } else {
                    contentText.setText(String.format(activity.getString(GetResUtils.getStringId(activity, "login_auto_login_tips")), userName));
                }
            } else if (loginType == 8){
                //游客登录，显示用户id后四位
                String userId = String.valueOf(account.mUserId);
                // Shows the tourist label plus the last four digits of mUserId, e.g. 10023456
                // gives tourist + 3456. A shorter id is shown whole.
                String touristUserName = activity.getString(GetResUtils.getStringId(activity, "tourist")) + userId.substring(Math.max(0, userId.length() - 4));
                contentText.setText(String.format(activity.getString(GetResUtils.getStringId(activity, "login_auto_login_tips")),touristUserName));
            } else {
                // When there is no name and this is not a tourist login, the generic tourist label
                // is shown in place of a name.
                contentText.setText(String.format(activity.getString(GetResUtils.getStringId(activity, "login_auto_login_tips")), activity.getString(GetResUtils.getStringId(activity, "tourist"))));
            }
        }

        // The countdown is two seconds in total with one-second ticks. onTick does nothing, so
        // only onFinish matters.
        timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // token is only ever set from a non-null account, so when it is non-empty, the
                // account fields read below are available.
                if (!TextUtils.isEmpty(token)) {
                    // When offline, a toast is shown and the dialog closes without calling the
                    // login request or the error listener.
                    if (!AndroidSystemUtils.isNetworkConnected(activity)) {
                        ToastUtils.show(activity, activity.getString(GetResUtils.getStringId(activity, "network_disconnect_tips")));
                        dismiss();
                        return;
                    }
                    // On this path the callback is what closes the dialog; the dialog stays on
                    // screen until loginByToken calls onFinished.
                    LoginRequests.loginByToken(activity,token,account.mUserName, account.mLoginType, new LoginCallback() {
                        @Override
                        public void onFinished() {
                            //结束倒计时 关闭弹窗
                            if (timer != null) {
                                timer.cancel();
                            }
                            dismiss();
                        }
                    });

                    // Closes the UI-LGSC timing opened in initData. It runs right after the
                    // request is started, not when the callback fires.
                    CommonUtils.updateUiTimeEnd(activity, "UI-LGSC", System.currentTimeMillis());
                } else {
                    if (errorListener != null) {
                        // Code -1 marks a missing token. The dialog is dismissed after the
                        // listener returns.
                        errorListener.onError(-1, "token异常");
                    }
                    dismiss();
                }
            }
        };
        timer.start();
    }



    /** A dialog closed before the countdown ends (Back, or its activity closing) starts no login. */
    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void initData() {
        // The timing counts for AppState.userId, the user id of the last login.
        CommonUtils.updateUiTimeStart(activity, "UI-LGSC", AppState.userId, System.currentTimeMillis());
    }

    /**
     * Maps login type codes 1, 2, 3, 6, 7, 8 and 9 to an icon. Any other code leaves the image
     * that the layout provides.
     */
    private void showLoginTypeIcon(int loginType) {
        switch (loginType) {
            case 1:
                iconView.setImageResource(GetResUtils.getDrawableId(activity, "login_phone_number"));
                break;
            case 2:
                iconView.setImageResource(GetResUtils.getDrawableId(activity, "login_password"));
                break;
            case 3:
                iconView.setImageResource(GetResUtils.getDrawableId(activity, "login_email"));
                break;
            case 6:
                iconView.setImageResource(GetResUtils.getDrawableId(activity, "login_wechat"));
                break;
            case 7:
                iconView.setImageResource(GetResUtils.getDrawableId(activity, "login_qq"));
                break;
            case 8:
                iconView.setImageResource(GetResUtils.getDrawableId(activity, "login_tourist"));
                break;
            case 9:
                iconView.setImageResource(GetResUtils.getDrawableId(activity, "login_onekey_phone"));
                break;
            default:
                break;
        }

    }

    /**
     * Receives an error code and message when auto login cannot start; -1 is the only code sent
     * from this dialog.
     */
    public interface LoginErrorListener {
        void onError(int code, String message);
    }

    /**
     * Passed to LoginRequests.loginByToken; onFinished is where the dialog cancels its timer and
     * closes.
     */
    public interface LoginCallback {
        void onFinished();
    }

}
