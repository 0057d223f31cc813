package com.torrevan.baselib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;

import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.ToastUtils;

/**
 * Base of the SDK's dialogs. setLayoutByName sets the content and runs initView and initData; a
 * shown dialog is kept by DialogManager under its tag.
 */
public abstract class BaseDialog extends Dialog {

    private final String tag;
    private long lastClickTime;

    public BaseDialog(Activity activity, String tag) {
        super(activity);
        this.tag = tag;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Uses {@code landscapeName} when the screen is landscape, else {@code name}. */
    public void setLayoutByName(String name, String landscapeName) {
        boolean landscape = getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        setContentView(GetResUtils.getLayoutId(getContext(), landscape ? landscapeName : name));
        initView();
        initData();
    }

    @Override
    public void show() {
        super.show();
        DialogManager.getInstance().addDialog(this, tag);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewId(String name) {
        return (T) findViewById(GetResUtils.getId(getContext(), name));
    }

    public int findStringId(String name) {
        return GetResUtils.getStringId(getContext(), name);
    }

    public int findDrawableId(String name) {
        return GetResUtils.getDrawableId(getContext(), name);
    }

    public int findColorId(String name) {
        return GetResUtils.getColorId(getContext(), name);
    }

    /** True when a click may proceed: more than a second after the last one that did. */
    public boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime <= 1000L) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public void toast(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    public abstract void initView();

    public abstract void initData();
}
