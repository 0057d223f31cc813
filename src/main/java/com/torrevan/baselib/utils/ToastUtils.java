/*
 * Shows the toast directly when already on the main thread, and otherwise by posting to a Handler
 * on the main looper.
 */
package com.torrevan.baselib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows a short toast; callable from any thread. */
public class ToastUtils {

    public static void show(final Context context, final String msg) {
        if (context == null) return;
        // A thread without a looper gets null from myLooper and takes the posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
