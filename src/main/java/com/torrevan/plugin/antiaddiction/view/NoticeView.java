/*
 * Shows a non-cancellable dialog to a player without real-name verification, telling them either
 * that login needs it (type 1) or that paying is limited (type 2). The "TipsType" argument is
 * stored and passed to loadTips, which picks the HTML text and whether the close icon shows.
 * onClick reads the stored type to choose which click event to record and whether to report a
 * state. For type 1, a screen timer is started in loadTips when a user id is set and is ended by
 * the click that dismisses the dialog.
 */
package com.torrevan.plugin.antiaddiction.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.plugin.antiaddiction.AntiAddictionManager;
import com.torrevan.plugin.antiaddiction.util.AntiAddictionDialogs;
import com.torrevan.plugin.antiaddiction.util.CommonUtils;
import com.torrevan.plugin.antiaddiction.util.Constant;
import com.torrevan.plugin.antiaddiction.util.ParseTextUtils;

import wendu.dsbridge.DWebView;

public class NoticeView extends DialogFragment implements View.OnClickListener {

    private DWebView contentWeb;
    private Context context;

    private int tipsType;
    private String tipsText;
    private ImageView closeImage;
    private Button laterButton,nowButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own drawing shows around the
        // content.
        getDialog().getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        context = getDialog().getContext();

        View noticeView = inflater.inflate(GetResUtils.getLayoutId(context,"antiaddiction_container"),container,false);
        contentWeb = noticeView.findViewById(GetResUtils.getId(context,"addction_content_web"));
        closeImage = noticeView.findViewById(GetResUtils.getId(context,"addction_content_close"));
        laterButton = noticeView.findViewById(GetResUtils.getId(context,"addction_later"));
        nowButton = noticeView.findViewById(GetResUtils.getId(context,"addction_now"));

        closeImage.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        nowButton.setOnClickListener(this);

        int type = getArguments().getInt("TipsType");
        tipsType = type;
        loadTips(type);

        // Back is consumed, so only the buttons and the close icon can dismiss the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });

        return noticeView;
    }

    //1:未实名登录弹框提示
    //2:充值限制提示
    public void loadTips(int type){
        //未实名登录弹框提示
        if(1 == type) {
            // The close icon is hidden for type 1, so that dialog can only be left through one of
            // the two buttons.
            tipsText = ParseTextUtils.getRealnametext(context, "NoRealNameTips");
            closeImage.setVisibility(View.GONE);

            if(!TextUtils.isEmpty(Constant.USERID)){
                // USERID must be a decimal number here, since Long.parseLong throws on anything
                // else.
                CommonUtils.updateUiTimeStart(context,"UI-FSGL",Long.parseLong(Constant.USERID),System.currentTimeMillis());
            }
        }
        //充值限制提示
        if(2 == type){
            tipsText = ParseTextUtils.getRealnametext(context,"ChargeLimitTipsNoRealName");
            closeImage.setVisibility(View.VISIBLE);
        }

        // With empty text nothing is loaded and the web view stays visible but blank.
        if(!TextUtils.isEmpty(tipsText)){
            contentWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            contentWeb.loadDataWithBaseURL(null, tipsText, "text/html","utf-8",null);
            contentWeb.getSettings().setTextZoom(100);
        }
    }

    @Override
    public void onClick(View v) {
        // If either context is missing, the click is ignored and the dialog stays open.
        if(null == context || null == Constant.CONTEXT)return;
        if(v == nowButton){
            if(1 == tipsType){
                CommonUtils.doPointClickData(Constant.CONTEXT,"EV-CK-FSGL-01",null, Constant.USERID);
            }else if(2 == tipsType){
                CommonUtils.doPointClickData(Constant.CONTEXT,"EV-CK-FSPL-01",null, Constant.USERID);
            }
            // Both types open the real-name flow from this button after recording their own event.
            AntiAddictionDialogs.showRealName(context);
        }
        //暂不实名按钮
        if(v == laterButton){
            if(1 == tipsType){
                CommonUtils.doPointClickData(Constant.CONTEXT,"EV-CK-FSGL-02",null, Constant.USERID);
                // Only type 1 reports state 208 with the "login_success" string when the player
                // postpones; type 2 only records the event.
                AntiAddictionManager.getInstance().getAntiCallback().state(208,GetResUtils.getString(context,"login_success"));
            }else if(2 == tipsType){
                CommonUtils.doPointClickData(Constant.CONTEXT,"EV-CK-FSPL-02",null, Constant.USERID);
            }
        }
        //充值限制点了关闭按钮
        if(v == closeImage){
            if(2 == tipsType){
                CommonUtils.doPointClickData(Constant.CONTEXT,"EV-CK-FSPL-03",null, Constant.USERID);
            }
        }

        // The type 1 timer is ended for whichever control was clicked, and every click that
        // reaches here dismisses the dialog.
        if(1 == tipsType) {
            CommonUtils.updateUiTimeEnd(Constant.CONTEXT, "UI-FSGL", System.currentTimeMillis());
        }

        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
