/*
 * Gives SDK screens name-based access to their layouts, views, strings and drawables through
 * GetResUtils, plus a toast callable from any thread, and declares the hooks each screen
 * implements. Nothing here calls the abstract methods, so each subclass decides when they run.
 */
package com.torrevan.baselib.view;

import android.app.Activity;
import android.view.View;

import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.ToastUtils;

/**
 * Base of the SDK's screens: resources by name. Subclasses set their content and call initView
 * themselves.
 */
public abstract class BaseActivity extends Activity {

    protected Activity mActivity;

    public int findLayoutId(String name) {
        return GetResUtils.getLayoutId(this, name);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewId(String name) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return (T) findViewById(GetResUtils.getId(this, name));
    }

    public int findStringId(String name) {
        return GetResUtils.getStringId(this, name);
    }

    public int findDrawableId(String name) {
        return GetResUtils.getDrawableId(this, name);
    }

    public void toast(String msg) {
        ToastUtils.show(this, msg);
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void showLoading();

    public abstract void cancelLoading();
}
