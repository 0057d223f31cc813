/*
 * Collects an email address for registration and opens EmailCodeDialog for it once the terms are
 * accepted and the address passes its checks. The checkbox listener keeps termsAccepted in step
 * with the box, and onClick reads it together with the trimmed input when the next button is
 * pressed. Back closes only this dialog, and close closes every dialog.
 */
package com.torrevan.logic.login.ui.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.view.BaseDialog;
import com.torrevan.baselib.view.DialogManager;
import com.torrevan.logic.configs.AppState;

/**
 * 邮箱注册弹窗
 */

public class EmailRegisteredDialog extends BaseDialog implements View.OnClickListener {

    private ImageView backButton;
    private ImageView closeButton;
    private EditText emailInput;
    private CheckBox termsCheckBox;
    private TextView termsText;
    private TextView privacyText;
    private Button nextButton;
    //默认已勾选
    private boolean termsAccepted = true;
    private Activity activity;

    public EmailRegisteredDialog(Activity activity) {
        super(activity, AppState.emailRegisteredDialogTag);
        this.activity = activity;
        setLayoutByName("edf_login_email_registered", "edf_login_email_registered");
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // The click continues only when isFastClick() returns true; otherwise it is dropped
            // without a message.
            if (!isFastClick()) {
                return;
            }
            // The input is trimmed first, so an input of only spaces counts as empty and gets the
            // not-empty message.
            String email = emailInput.getText().toString().trim();
            //判断用户条款
            if (termsAccepted) {
                if (!TextUtils.isEmpty(email)) {
                    if (AndroidSystemUtils.isEmail(email)) {
                        //弹出输入验证码弹窗
                        new EmailCodeDialog(activity, email).show();
                    } else {
                        //邮箱格式错误
                        toast(activity.getString(findStringId("login_input_email_error")));
                    }
                } else {
                    //邮箱不能为空
                    toast(activity.getString(findStringId("login_input_email_notnull")));
                }
            } else {
                //请阅读并同意用户及相关协议
                toast(activity.getString(findStringId("login_user_terms_tips")));
            }

        }
        if (v == backButton) {
            DialogManager.getInstance().finishDialog(this, AppState.emailRegisteredDialogTag);
        }
        if (v == closeButton) {
            DialogManager.getInstance().finishAllDialog();
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // If a view is missing, the error is logged and the setup after it is skipped, so later
        // views may stay unbound.
        try {
            nextButton = findViewId("email_registered_next_step");
            nextButton.setOnClickListener(this);
            backButton = findViewId("login_back_image");
            backButton.setOnClickListener(this);
            closeButton = findViewId("login_close_image");
            closeButton.setOnClickListener(this);
            emailInput = findViewId("email_registered_input");
            termsCheckBox = findViewId("other_number_user_terms_cbx");
            termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    termsAccepted = isChecked;
                }
            });
            termsText = findViewId("other_number_user_terms_tv");
            // Underlines the terms and privacy labels and routes their taps to onClick.
            termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            termsText.setOnClickListener(this);
            privacyText = findViewId("other_number_private_agreement");
            privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            privacyText.setOnClickListener(this);
        } catch (Exception e) {
            LogUtils.d(e);
            e.printStackTrace();
        }
    }
}
