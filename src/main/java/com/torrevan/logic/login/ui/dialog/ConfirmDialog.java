/*
 * A two-button confirmation dialog. It logs a click point for the pressed button, closes itself
 * through DialogManager, and then tells an optional ConfirmListener which button was pressed.
 */
package com.torrevan.logic.login.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.torrevan.baselib.view.BaseDialog;
import com.torrevan.baselib.view.DialogManager;
import com.torrevan.logic.configs.AppState;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;

/**
 * 确认弹窗
 */

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private final Activity activity;

    private Button cancelButton;
    private Button confirmButton;

    private ConfirmListener listener;

    /**
     * Without a listener, the buttons only log the click and close the dialog.
     */
    public ConfirmDialog(Activity activity) {
        super(activity, AppState.confirmDialogTag);
        this.activity = activity;
        setLayoutByName("edf_confirm_dialog", "edf_confirm_dialog");
    }

    /**
     * Uses the same layout and tag as the other constructor. The listener may be null, which
     * onClick checks before calling it.
     */
    public ConfirmDialog(Activity activity, ConfirmListener listener) {
        super(activity, AppState.confirmDialogTag);
        this.activity = activity;
        setLayoutByName("edf_confirm_dialog", "edf_confirm_dialog");
        this.listener = listener;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // Both buttons must be bound before onClick can tell them apart, because it compares the
        // clicked view by reference.
        cancelButton = findViewId("edf_confirm_dialog_cancel_btn");
        confirmButton = findViewId("edf_confirm_dialog_confirm_btn");

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each branch logs its click point, then finishes the dialog under the same
        // confirmDialogTag given to super, and only then calls the listener. The callback
        // therefore runs after the dialog is closed.
        if (v == cancelButton) {
            Point.doCLICK(activity, new ClickData("EV-CK-LGDH-02", null));
            DialogManager.getInstance().finishDialog(this, AppState.confirmDialogTag);
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v == confirmButton) {
            Point.doCLICK(activity, new ClickData("EV-CK-LGDH-01", null));
            DialogManager.getInstance().finishDialog(this, AppState.confirmDialogTag);
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }


    /**
     * Exactly one method is called per button press: onConfirm for the confirm button and onCancel
     * for the cancel button.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
