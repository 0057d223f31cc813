/*
 * Shows the screen where the emailed code is typed, with a 60-second countdown before another code
 * may be requested. initView binds the views, puts the address into the prompt and starts
 * ResendTimer. ResendTimer writes the remaining seconds into timeText; when it ends, it switches
 * the label to resend and clears resendLocked. When the PassView reports a full entry, an
 * EmailPasswordSettingDialog is opened for the same address. The back icon closes only this
 * dialog, the close icon closes every dialog in DialogManager, and onStop stops the countdown.
 */
package com.torrevan.logic.login.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrevan.baselib.view.BaseDialog;
import com.torrevan.baselib.view.DialogManager;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.view.PassView;
import com.torrevan.logic.view.PassViewListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for entering the emailed code sent to the address passed from EmailRegisteredDialog.
 */
public class EmailCodeDialog extends BaseDialog implements View.OnClickListener {

    private ImageView backButton;
    private ImageView closeButton;
    private ImageView logoView;
    private TextView tipsText;
    private TextView phoneText;
    private PassView passView;
    private TextView timeText;
    private TextView helpText;
    private boolean codeSent = false;
    //重发验证码按钮等待时间
    private long countdownMillis = 60 * 1000;
    /**
     * Starts true and becomes false only when ResendTimer finishes.
     */
    private boolean resendLocked = true;
    private CountDownTimer resendTimer;
    private Activity activity;
    private String email;

    public EmailCodeDialog(Activity activity, String email) {
        super(activity, AppState.emailCodeDialogTag);
        this.activity = activity;
        this.email = email;
        setLayoutByName("edf_login_verification_code_dialog", "edf_login_verification_code_dialog");
    }


    @Override
    public void onClick(View v) {
        //返回
        if (v == backButton) {
            // Back finishes only this dialog, using the emailCodeDialogTag it was registered with
            // in the constructor.
            DialogManager.getInstance().finishDialog(this, AppState.emailCodeDialogTag);
        }
        //关闭
        if (v == closeButton) {
            DialogManager.getInstance().finishAllDialog();
        }

    }

    @Override
    public void initData() {

    }

    /** The countdown ends with the dialog, so that it updates no views that are gone. */
    @Override
    protected void onStop() {
        super.onStop();
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    public void initView() {
        // Any failure while finding or binding views dismisses the dialog rather than leaving it
        // partly set up.
        try {
            backButton = findViewId("verification_code_back");
            backButton.setOnClickListener(this);
            closeButton = findViewId("verification_code_close");
            closeButton.setOnClickListener(this);
            logoView = findViewId("verification_code_logo");
            if (!AppState.showLogo) {
                //隐藏logo
                logoView.setVisibility(View.GONE);
            }
            tipsText = findViewId("verification_code_tips");
            tipsText.setText(findStringId("login_input_email_code"));
            phoneText = findViewId("verification_code_phone");
            // With an empty or null address, the phone line keeps its layout text.
            if (!TextUtils.isEmpty(email)) {
                phoneText.setText(String.format(activity.getResources().getString(findStringId("login_send_code_phone")), email));
            }
            timeText = findViewId("verification_code_time");
            helpText = findViewId("verification_code_need_help");
            passView = findViewId("verification_code_pass_view");
            passView.setOnFinishInput(new PassViewListener() {
                @Override
                public void onInputStarted() {

                }

                @Override
                public void onInputChanged() {

                }

                // The entered digits are not read here. A completed entry opens
                // EmailPasswordSettingDialog for the same address, and this dialog is not closed.
                @Override
                public void onInputFinished() {
                    // 输入完成
                    new EmailPasswordSettingDialog(activity, email).show();
                }
            });
            // Counts down countdownMillis with one tick per second. The returned timer is kept so
            // that onStop can cancel it.
            resendTimer = new ResendTimer(countdownMillis, 1000).start();
        } catch (Exception e) {
            dismiss();
        }

    }

    /**
     * Clears the digits typed into the PassView.
     */
    private void clearInput() {
        passView.clearPin();
    }

    /**
     * Gives the field focus at once, then asks the input method to show the keyboard 300 ms later,
     * from a java.util.Timer background thread.
     */
    private void focusAndShowKeyboard(final Activity activity, final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 300);
    }

    class ResendTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e("test", millisUntilFinished + "---------");
            // Shows whole seconds left, rounded down, so 59,500 ms left shows 59S.
            timeText.setText(millisUntilFinished / 1000 + "S");
        }

        @Override
        public void onFinish() {
            // Ends the lock: the label turns the color given by the edf_color_yellow string and
            // becomes clickable.
            timeText.setText("重新发送");
            timeText.setTextColor(Color.parseColor(activity.getResources().getString(findColorId("edf_color_yellow"))));
            timeText.setClickable(true);
            resendLocked = false;
        }
    }

    @Override
    public void show() {
        super.show();
        //设置宽高
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置padding
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);

    }
}
