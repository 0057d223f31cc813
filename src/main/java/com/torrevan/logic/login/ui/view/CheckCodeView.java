/*
 * The SMS code page: it shows the masked phone number, runs a 60-second countdown and sends the
 * code once the PassView is full. On completion the type picks the action: CODE_BIND binds the
 * phone against requestContext, and any other type logs in with the page's context. Both requests
 * report back through one CodeSendListener that clears the entry on 0. When the countdown ends,
 * the timer text becomes a resend button whose answer starts the countdown again, and detaching
 * the page cancels the current timer.
 */
package com.torrevan.logic.login.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.configs.LoginConstants;
import com.torrevan.logic.login.bean.request.SendVerifyCode;
import com.torrevan.logic.util.LoginRequests;
import com.torrevan.logic.util.ViewLoginHelper;
import com.torrevan.logic.view.PassView;
import com.torrevan.logic.view.PassViewListener;

/**
 * The SMS code page (11): the code sent to the phone goes into a PassView and logs in, or binds the
 * phone; the code can be sent again after 60 s.
 */
public class CheckCodeView extends LinearLayout {

    /** Told a request's outcome: the code use after a code was sent, 1 or 0 after a login or binding. */
    public interface CodeSendListener {
        void onResult(int result);
    }

    private final String phone;
    /**
     * The code's use as the code page got it; it picks binding or login and is sent again on
     * resend.
     */
    private final int type;
    private final PassView passView;
    private final TextView timeText;
    /**
     * Replaced by each startTimer call; only the newest one is cancelled on detach.
     */
    private CountDownTimer timer;

    /** {@code requestContext} is the context the binding reports to (the user centre's page, if it asked). */
    public CheckCodeView(final Context context, final String phone, final int type, final Context requestContext) {
        super(context);
        this.phone = phone;
        this.type = type;
        // Inflated straight into this LinearLayout, so find can look the children up by id on the
        // page itself.
        inflate(context, GetResUtils.getLayoutId(context, "edf_login_verification_code_dialog"), this);
        find("verification_code_logo").setVisibility(AppState.showLogo ? VISIBLE : GONE);
        ((TextView) find("verification_code_phone")).setText(String.format(
                GetResUtils.getString(context, "login_send_code_phone"), ViewLoginHelper.maskPhoneNumber(phone)));
        find("verification_code_back").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginViewManager.getInstance().reportClick(LoginConstants.navBack);
                LoginViewManager.getInstance().back();
            }
        });
        find("verification_code_close").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginViewManager.getInstance().reportClick(LoginConstants.actionClose);
                LoginViewManager.getInstance().close();
            }
        });
        timeText = find("verification_code_time");
        passView = find("verification_code_pass_view");
        // On 0 the entered digits are cleared so the user can type the code again; any other value
        // changes nothing on this page.
        final CodeSendListener result = new CodeSendListener() {
            @Override
            public void onResult(int ok) {
                if (ok == 0) {
                    passView.clearPin();
                }
            }
        };
        passView.setOnFinishInput(new PassViewListener() {
            @Override
            public void onInputStarted() {
            }

            @Override
            public void onInputChanged() {
            }

            @Override
            public void onInputFinished() {
                // Only CODE_BIND goes to bindPhone and reports to requestContext; every other type
                // logs in with the page's own context.
                if (type == LoginViewManager.CODE_BIND) {
                    LoginRequests.bindPhone(requestContext, phone, passView.getStrPassword(), result);
                } else {
                    LoginRequests.loginByPhoneCode(context, phone, passView.getStrPassword(), result);
                }
            }
        });
        // Starts at once, because the code was already sent before this page opened.
        startTimer();
    }


    private void startTimer() {
        timeText.setClickable(false);
        // Removes the resend listener, so taps during the countdown do nothing.
        timeText.setOnClickListener(null);
        // 60 s counted in 1 s ticks; integer division floors, so 59 999 ms left shows as 59S.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeText.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                timeText.setText("重新发送");
                // The resend listener exists only after the countdown ends, and startTimer removes
                // it again.
                timeText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resends with the same phone and type this page was opened with.
                        LoginRequests.sendVerifyCode(getContext(), new SendVerifyCode(phone, type), type, new CodeSendListener() {
                            @Override
                            public void onResult(int sent) {
                                // The countdown starts again whatever value comes back, so
                                // resending is locked for another 60 s.
                                startTimer();
                            }
                        });
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks once the page leaves the window, for example on back or close, so they
        // no longer write to a page that is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Unchecked cast: if the result is assigned to the wrong view type, a ClassCastException is
     * thrown at that point.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(String name) {
        return (T) findViewById(GetResUtils.getId(getContext(), name));
    }
}
