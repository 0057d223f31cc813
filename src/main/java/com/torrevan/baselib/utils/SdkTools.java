/*
 * Small helpers for the SDK's screens: converting dp to pixels, finding the Activity behind a
 * possibly wrapped Context (ErrorTipsUtils uses this to choose between a dialog and a toast), and
 * keeping content clear of a display cutout. The methods share no state.
 */
package com.torrevan.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

public class SdkTools {

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest instead of truncating: 10 dp at density
        // 2.75 is 27.5, which becomes 28 rather than 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The activity that {@code context} is or wraps, or null. */
    public static Activity findActivity(Context context) {
        // Unwraps nested wrapper contexts until an Activity appears; a context whose base is not a
        // wrapper, such as the application context, ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Lets the activity draw into a display cutout and pads {@code root} by the cutout's safe
     * insets, so no control lies under the notch.
     */
    public static void getNotchParams(Activity activity, View root) {
        // Cutout mode and DisplayCutout exist only from API 28, so older devices are left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The changed attributes take effect only once they are set back on the window.
        activity.getWindow().setAttributes(lp);
        root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    // This replaces any padding root already had; the insets are returned
                    // unchanged so children still receive them.
                    v.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                            cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
                }
                return insets;
            }
        });
    }
}
