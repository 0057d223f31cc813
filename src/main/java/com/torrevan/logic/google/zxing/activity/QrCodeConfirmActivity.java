/*
 * Asks the user to confirm a login requested by a scanned code: it shows which saved account will
 * be used and, on confirm, reports the scan uuid as CONFIRM. The uuid comes from the launching
 * intent's "uuid" extra, which initViews reads, and fillAccountInfo runs after initViews because
 * it writes into the views found there. displayName, set in fillAccountInfo, is reused by the
 * success and failure toasts. The other-login link starts the account login flow and closes this
 * page instead.
 */
package com.torrevan.logic.google.zxing.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrevan.baselib.data.AccountBean;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.SdkTools;
import com.torrevan.baselib.utils.ToastUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.configs.LoginConstants;
import com.torrevan.logic.manager.IGameCallBack;
import com.torrevan.logic.manager.impl.AccountManager;
import com.torrevan.logic.manager.impl.AccountStore;
import com.torrevan.logic.util.LoginRequests;
import com.torrevan.plugin.point.utils.GUtils;

/**
 * 扫码确认界面
 */
public class QrCodeConfirmActivity extends Activity implements View.OnClickListener{

    /**
     * Null when the intent carries no "uuid" extra; confirmLogin then returns without making a
     * request.
     */
    private String scanUuid;
    /**
     * Stays null when no saved account is found or the branch below has no name to show.
     */
    private String displayName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(GetResUtils.getLayoutId(QrCodeConfirmActivity.this,"edf_activity_scanner_confirm"));
        applyDisplayCutoutMode();
        initViews();

        //填充账号信息
        fillAccountInfo();
    }

    private TextView titleText;
    private ImageView backButton;
    private TextView contentText;
    private TextView otherLoginText;

    private Button confirmButton;
    private LinearLayout rootView;

    /**
     * Views are looked up by resource name through GetResUtils, so the layout must use these ids.
     */
    private void initViews(){
        rootView = findViewById(GetResUtils.getId(this,"scanner_confirm_rootview"));
        scanUuid = getIntent().getStringExtra("uuid");

        titleText = findViewById(GetResUtils.getId(QrCodeConfirmActivity.this,"scanner_toolbar_title"));
        titleText.setText("登录");
        backButton = findViewById(GetResUtils.getId(this,"scanner_toolbar_back"));
        backButton.setOnClickListener(this);

        contentText = findViewById(GetResUtils.getId(this,"scanner_confirm_content"));
        otherLoginText = findViewById(GetResUtils.getId(this,"scanner_confirm_other_login"));
        otherLoginText.setOnClickListener(this);

        confirmButton = findViewById(GetResUtils.getId(this,"scanner_confirm_btn"));
        confirmButton.setOnClickListener(this);

        SdkTools.getNotchParams(this,rootView);

    }

    /**
     * Loads the saved account through AccountHelper; when there is none it shows a toast and
     * leaves the layout's own text.
     */
    private void fillAccountInfo(){
        try {
            AccountStore accountStore = AccountStore.getInstance();
            AccountBean accountBean = AccountHelper.initAccount(accountStore);

            if(accountBean == null){
                ToastUtils.show(this, GetResUtils.getString(this,"edf_qrcodescan_not_login"));
                LogUtils.i("EDF","没有任何玩家信息");

                return;
            }
            String userName = accountBean.mUserName;
            int loginMode = accountBean.mLoginType;
            //获取APP的名称
            String appName = GUtils.getAppName(QrCodeConfirmActivity.this);
            String contentFormat = getResources().getString(GetResUtils.getStringId(QrCodeConfirmActivity.this,"edf_qrcodescan_login_tips"));
            // For login types 1 and 9, the regex masks the first run of 11 digits: it keeps 3,
            // hides 4 and keeps 4, so 13812345678 becomes 138****5678. Names without such a run
            // are shown unchanged.
            if(loginMode == 1 || loginMode == 9){
                if(!TextUtils.isEmpty(userName)){
                    //登录名称脱敏后展示
                    contentText.setText(String.format(contentFormat,userName.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"),appName));
                    displayName = userName.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
                }

            }else if(loginMode == 8){
                // Type 8 shows the "tourist" string followed by the last four characters of the
                // user id, so id 1234567 ends in 4567.
                String userId = String.valueOf(accountBean.mUserId);
                if(!TextUtils.isEmpty(userId)){
                    String touristPrefix = getString(GetResUtils.getStringId(this,"tourist"));
                    // User ids shorter than four characters are shown whole.
                    String touristSubId = userId.substring(Math.max(0, userId.length() - 4));

                    String touristAccount = touristPrefix +touristSubId;
                    contentText.setText(String.format(contentFormat,touristAccount,appName));
                    displayName = touristAccount;
                }
            }else{
                // Every other login type shows the stored user name as it is.
                displayName = userName;
            }
            //设置提示语
            if(!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(appName)){
                contentText.setText(String.format(contentFormat,displayName,appName));
            }else{
                contentText.setText(GetResUtils.getStringId(QrCodeConfirmActivity.this,"edf_qrcodescan_login_default_tips"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On Android P and later, lets the layout use the short-edge display cutout and draw behind
     * the system bars.
     */
    private void applyDisplayCutoutMode() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attr);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Runs the same uuid, network and token checks as the scanner, then reports CONFIRM. Success
     * shows a toast with displayName and closes the page; failure shows a toast and keeps the page
     * open so the user can try again.
     */
    private void confirmLogin(String uuid){


        if(TextUtils.isEmpty(uuid)){
            LogUtils.e("扫码结果uuid为空");
            return;
        }

        if (!AndroidSystemUtils.isNetworkConnected(this)) {
            ToastUtils.show(this, getString(GetResUtils.getStringId(QrCodeConfirmActivity.this,"network_disconnect_tips")));
            return;
        }

        if(TextUtils.isEmpty(AppState.userToken)){
            ToastUtils.show(this, getString(GetResUtils.getStringId(QrCodeConfirmActivity.this,"login_user_logout_state")));
            return;
        }

        LoginRequests.reportQrCodeState(QrCodeConfirmActivity.this, "CONFIRM", uuid, new IGameCallBack() {
            @Override
            public void onSuccess(Object data) {
                showLoginSuccess((String) data);
            }

            void showLoginSuccess(String msg){
                String successContent = getResources().getString(GetResUtils.getStringId(QrCodeConfirmActivity.this,"edf_qrcodescan_login_success"));
                ToastUtils.show(QrCodeConfirmActivity.this,String.format(successContent,displayName));
                finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                String failContent = getResources().getString(GetResUtils.getStringId(QrCodeConfirmActivity.this,"edf_qrcodescan_login_fail"));
                ToastUtils.show(QrCodeConfirmActivity.this,String.format(failContent,displayName));
            }
        });
    }

    /**
     * Views are matched by identity against the fields set in initViews.
     */
    @Override
    public void onClick(View v) {
        if(v == backButton){
            finish();
        }else if(v == confirmButton){
            confirmLogin(scanUuid);
        }else if(v == otherLoginText){
            //调用渠道登录
            AccountManager.getInstance().login(QrCodeConfirmActivity.this,LoginConstants.pageAccount);
            // Closes the confirmation without reporting the uuid, so the scanned request is never
            // confirmed from this page.
            finish();
        }
    }
}
