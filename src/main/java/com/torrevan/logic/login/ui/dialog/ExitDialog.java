/*
 * Asks whether to leave the game. Cancel logs its click point, closes the UI-LGAE timing that
 * initData opened, and dismisses. Confirm clears the anti-addiction data and the session, records
 * the exit, closes the timing, and ends the process once the click point has been saved.
 */
package com.torrevan.logic.login.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.view.BaseDialog;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.login.ui.activity.WebManagerCenterActivity;
import com.torrevan.plugin.antiaddiction.AntiAddictionManager;
import com.torrevan.plugin.antiaddiction.util.CommonUtils;
import com.torrevan.plugin.antiaddiction.util.Constant;
import com.torrevan.plugin.eventlog.StatisticsTools;
import com.tormerel.jtlyanalytics.Point;

/**
 * Exit game dialog
 * 退出游戏弹窗
 */

public class ExitDialog extends BaseDialog implements View.OnClickListener {

    private final Activity activity;
    Button cancelButton;
    Button confirmButton;

    public ExitDialog(Activity activity) {
        super(activity, AppState.exitDialogTag);
        this.activity = activity;
        setLayoutByName("edf_exit_dialog", "edf_exit_dialog");
    }

    /**
     * The body is empty, so the superclass onCreate does not run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    }


    @Override
    public void onClick(View v) {
        // Buttons are matched by a resource id looked up at click time, not by the fields set in
        // initView.
        if (v.getId() == GetResUtils.getId(activity, "edf_exit_cancel_btn")) {
            CommonUtils.doPointClickData(activity, "EV-CK-LGAE-02", null, Constant.USERID);
            reportUiEnd();
            dismiss();
        } else if(v.getId() == GetResUtils.getId(activity, "edf_exit_confirm_btn")) {
            //清空防沉迷信息
            AntiAddictionManager.getInstance().clear(activity);
            AppState.clearSession();
            /* 统计退出游戏*/
            StatisticsTools.exit();
            reportUiEnd();
            // System.exit(0) runs inside the save callback, so the process stops only after the
            // click point reports that it was saved; the dialog is not dismissed first.
            CommonUtils.doPointClickData(activity, "EV-CK-LGAE-01", null, new Point.DataSaveCallBack() {
                @Override
                public void state() {
                    System.exit(0);
                }
            });
        }
    }

    private void reportUiEnd() {
        CommonUtils.updateUiTimeEnd(activity, "UI-LGAE", System.currentTimeMillis());
    }


    /**
     * Opens WebManagerCenterActivity with the address passed in the loadUrl extra.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(activity, WebManagerCenterActivity.class);
        intent.putExtra("loadUrl", url);
        activity.startActivity(intent);
    }


    @Override
    public void initView() {
        cancelButton = findViewId("edf_exit_cancel_btn");
        confirmButton = findViewId("edf_exit_confirm_btn");

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Starts the UI-LGAE timing with a user id of 0.
        CommonUtils.updateUiTimeStart(activity, "UI-LGAE", 0L, System.currentTimeMillis());
    }
}
