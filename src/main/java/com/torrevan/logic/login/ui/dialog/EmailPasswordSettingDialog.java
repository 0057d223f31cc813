/*
 * Shows the password-setting step of email registration as a dialog. initView binds the views by
 * resource name and routes their clicks back to this class, and onClick drives everything after
 * that. Each eye button flips its own flag and re-masks its field through setPasswordVisible.
 * Pressing confirm checks that both trimmed entries are non-empty and equal. It then hides the
 * tips and input rows, shows the success row and relabels the button.
 */
package com.torrevan.logic.login.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.view.BaseDialog;
import com.torrevan.baselib.view.DialogManager;
import com.torrevan.logic.configs.AppState;

/**
 * 邮箱注册 设置密码
 */
public class EmailPasswordSettingDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;

    private ImageView closeImage; // 关闭按钮
    private ImageView logoImage; //logo
    private TextView tipsText; // 提示
    private LinearLayout passwordLayout; // 密码布局
    private LinearLayout confirmPasswordLayout; // 确认密码布局
    private EditText passwordEdit; // 密码
    private EditText confirmPasswordEdit; // 确认密码
    private ImageView passwordVisibleButton; // 密码可视按钮
    /**
     * Starts true, but nothing here applies it to the field at creation, so the first tap sets it
     * to false and masks the text.
     */
    private boolean passwordVisible = true; // 密码可视
    private ImageView confirmVisibleButton; // 确认密码可视按钮
    private boolean confirmVisible = true; // 确认密码可视
    private Button confirmButton; // 确定按钮

    private LinearLayout successLayout; // 成功布局
    private ImageView successImage; // 成功图片
    private TextView successText; // 成功

    private String email;

    /**
     * The email is kept so initView can format it into the tips text; the same layout name is
     * passed for both arguments.
     */
    public EmailPasswordSettingDialog(Activity activity, String email) {
        super(activity, AppState.emailPasswordDialogTag);
        this.activity = activity;
        this.email = email;
        setLayoutByName("edf_login_email_setting_psd", "edf_login_email_setting_psd");
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by identity with a field set in initView, so a
        // click matches at most one branch.
        if (v == closeImage) {
            // Asks DialogManager to finish all of its dialogs, not only this one.
            DialogManager.getInstance().finishAllDialog();
        }
        if (v == passwordVisibleButton) {
            passwordVisible = !passwordVisible;
            setPasswordVisible(passwordVisible, passwordEdit, passwordVisibleButton);
        }
        if (v == confirmVisibleButton) {
            confirmVisible = !confirmVisible;
            setPasswordVisible(confirmVisible, confirmPasswordEdit, confirmVisibleButton);
        }

        if (v == confirmButton) {
            // Both values are trimmed, so input of only spaces counts as empty and outer spaces
            // are ignored; for example " abc" and "abc " are accepted as equal.
            String password = passwordEdit.getText().toString().trim();
            String confirmPassword = confirmPasswordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                toast(activity.getString(findStringId("login_password_not_null_tips")));
                return;
            }
            if (!password.equals(confirmPassword)) {
                toast(activity.getString(findStringId("login_password_not_equal_tips")));
                return;
            }

            // The edits are hidden, not cleared, so pressing the relabelled button again passes
            // the same checks and repeats these steps.
            hideInputViews();
            successLayout.setVisibility(View.VISIBLE);
            confirmButton.setText(activity.getString(findStringId("login_login_game")));
        }
    }

    /**
     * True sets HideReturnsTransformationMethod so characters show as typed, and false sets
     * PasswordTransformationMethod to mask them; the icon is switched to match.
     */
    private void setPasswordVisible(boolean visible, EditText editText, ImageView imageView) {
        if (visible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setImageResource(findDrawableId("login_password_visible"));
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setImageResource(findDrawableId("login_password_invisible"));
        }
    }

    @Override
    public void initView() {
        // All lookups share one try block: if one throws, every field after it stays null and the
        // error is only logged and printed.
        try {
            closeImage = findViewId("login_close_image");
            closeImage.setOnClickListener(this);

            logoImage = findViewId("login_logo_img");
            if (!AppState.showLogo) {
                logoImage.setVisibility(View.GONE);
            }

            tipsText = findViewId("email_setting_psd_tips");

            // With a null or empty email the tips keep the layout's text; otherwise the resource
            // string is a format pattern with the email as its argument.
            if (!TextUtils.isEmpty(email)) {
                String tips = String.format(activity.getResources().getString(findStringId("login_input_email_psd_tips")), email);
                tipsText.setText(tips);
            }

            passwordLayout = findViewId("email_setting_psd_ll");
            confirmPasswordLayout = findViewId("email_setting_confirm_psd_ll");

            passwordEdit = findViewId("email_setting_psd");
            confirmPasswordEdit = findViewId("email_setting_confirm_psd");

            passwordVisibleButton = findViewId("email_setting_psd_visible");
            passwordVisibleButton.setOnClickListener(this);

            confirmVisibleButton = findViewId("email_setting_psd_confirm_visible");
            confirmVisibleButton.setOnClickListener(this);

            successLayout = findViewId("email_setting_success_ll");
            successImage = findViewId("email_setting_success_iv");
            successText = findViewId("email_setting_success_tv");

            confirmButton = findViewId("email_setting_success_confirm");
            confirmButton.setOnClickListener(this);
        } catch (Exception exception) {
            LogUtils.d(exception);
            exception.printStackTrace();
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Only the tips and the two input rows are hidden; the logo, close button and confirm button
     * stay for the success state.
     */
    private void hideInputViews() {
        tipsText.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        confirmPasswordLayout.setVisibility(View.GONE);
    }

}
