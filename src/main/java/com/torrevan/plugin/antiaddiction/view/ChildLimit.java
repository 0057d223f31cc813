/*
 * Shows a blocking dialog to an under-age player whose play is limited: HTML text in a web view
 * and one button that reports a state code through the anti-addiction callback and then closes.
 * The caller passes "DialogType" in the arguments. onCreateView stores that type and hands it to
 * loadContent to pick the text, and onClick later reads the same stored type to choose the state
 * code. Touches outside and the back key are both ignored, so the button is the only way out.
 */
package com.torrevan.plugin.antiaddiction.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.plugin.antiaddiction.AntiAddictionManager;
import com.torrevan.plugin.antiaddiction.util.CommonUtils;
import com.torrevan.plugin.antiaddiction.util.Constant;
import com.torrevan.plugin.antiaddiction.util.ParseTextUtils;

import wendu.dsbridge.DWebView;

public class ChildLimit extends DialogFragment implements View.OnClickListener{

    private Context context;

    Button switchAccountButton;
    DWebView contentWeb;
    TextView titleText,messageText;

    /**
     * Copied from the "DialogType" argument; 1 and 2 are the only values that loadContent and
     * onClick act on.
     */
    int dialogType;
    int stateCode;
    String stateMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        // The dialog's context is kept for the resource lookups in loadContent and onClick;
        // onClick does nothing while it is null.
        context = getDialog().getContext();

        View view = inflater.inflate(GetResUtils.getLayoutId(context, "antiaddiction_child"),container,false);

        contentWeb = view.findViewById(GetResUtils.getId(context,"addction_content"));
        // A text zoom of 100 keeps the HTML at its own size whatever the system font scale is.
        contentWeb.getSettings().setTextZoom(100);
        contentWeb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        switchAccountButton = view.findViewById(GetResUtils.getId(context,"addction_switchAccount"));
        switchAccountButton.setOnClickListener(this);
        int type = getArguments().getInt("DialogType");
        dialogType = type;
        loadContent(type);
        // Back presses are consumed, which together with setCancelable(false) leaves the button as
        // the only way to close.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    public void loadContent(int type){
        // Type 1 loads the "UnderAgeNonGameHours" text and type 2 the "UnderAgeExpires" text. If
        // the text is empty the web view is hidden instead, and any other type leaves it
        // untouched.
        if(1 == type){
            String content = ParseTextUtils.getRealnametext(context,"UnderAgeNonGameHours");
            if(TextUtils.isEmpty(content)){
                contentWeb.setVisibility(View.GONE);
                return;
            }
            contentWeb.loadDataWithBaseURL(null, content, "text/html","utf-8",null);
        }
        if(2 == type){
            String content = ParseTextUtils.getRealnametext(context,"UnderAgeExpires");
            if(TextUtils.isEmpty(content)){
                contentWeb.setVisibility(View.GONE);
                return;
            }
            contentWeb.loadDataWithBaseURL(null, content, "text/html","utf-8",null);
        }
    }

    @Override
    public void onClick(View v) {

        if(null == context){
            return;
        }
        if(v == switchAccountButton){
            // Type 1 reports 201 and type 2 reports 202, each with its own string and click event.
            // For any other type the fields keep their earlier values, which are 0 and null on a
            // first click.
            if(1 == dialogType){
                stateCode = 201;
                stateMessage = GetResUtils.getString(context,"antiaddiction_unage_title");
                CommonUtils.doPointClickData(Constant.CONTEXT,"EV-CK-FSMT-01",null, Constant.USERID);
            }

            if(2 == dialogType){
                stateCode = 202;
                stateMessage = GetResUtils.getString(context,"antiaddiction_unage_limit");
                CommonUtils.doPointClickData(Constant.CONTEXT,"EV-CK-FSMP-01",null, Constant.USERID);
            }

            AntiAddictionManager.getInstance().getAntiCallback().state(stateCode,stateMessage);
        }

        // Any click that gets past the context check dismisses the dialog, not only the button.
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this,tag);
        transaction.commitAllowingStateLoss();
    }
}
