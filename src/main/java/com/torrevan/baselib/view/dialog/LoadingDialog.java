/*
 * Shows a loading dialog whose layout, loading_dialog, holds an image that runs the
 * edf_waiting_anim animation. After the content is set, the window is made 0.7 alpha and 300 by
 * 300 pixels, and the dialog does not handle the back key itself.
 */
package com.torrevan.baselib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrevan.baselib.utils.GetResUtils;

/**
 * 加载数据的動畫
 */
public class LoadingDialog extends Dialog {
    /**
     * Kept from the constructor because the resource ids here are looked up by name against this
     * context.
     */
    private Context mContext;

    public LoadingDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before initview sets content, since window features must be requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initview();
    }

    private void initview() {
        setContentView(GetResUtils.getLayoutId(mContext, "loading_dialog"));
        // 获取屏幕尺寸
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();// 屏幕宽（像素）
        // 设置透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        // These are raw pixels, so the dialog's physical size changes with screen density.
        lp.width = 300;
        lp.height = 300;
        // lp参数生效
        getWindow().setAttributes(lp);
        TextView tv_loading = findViewById(GetResUtils.getId(mContext, "tv_loading"));
        ImageView iv_loading = findViewById(GetResUtils.getId(mContext, "iv_loading"));
        Animation animation = AnimationUtils.loadAnimation(mContext, GetResUtils.getAnimId(mContext,"edf_waiting_anim"));
        iv_loading.setAnimation(animation);// 为imageview加载动画
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false skips Dialog's own back handling, which would start tracking the press
        // so that its release cancels the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

}
