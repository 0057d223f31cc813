package com.torrevan.baselib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the user that a request failed: a dialog over the activity ("title (code)" and the
 * message), or a toast when there is no activity to show it on. Callable from any thread.
 */
public class ErrorTipsUtils {

    public static void showErrorTips(final Context context, final String title, final int code, final String message) {
        if (context == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = SdkTools.findActivity(context);
                String text = message == null ? "" : message;
                if (activity == null || activity.isFinishing()) {
                    ToastUtils.show(context, title + " (" + code + ") " + text);
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(title + " (" + code + ")")
                        .setMessage(text)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
