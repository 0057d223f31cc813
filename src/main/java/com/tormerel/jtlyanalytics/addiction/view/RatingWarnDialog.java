/*
 * Builds a warning dialog that cannot be cancelled, looking up its layout, view ids and button
 * texts by name at runtime in the host app's package. The type chooses between a single exit
 * button and the two-button tourist tip, and each button dismisses the dialog before handing the
 * choice to the WarnCallBackInterface.
 */
package com.tormerel.jtlyanalytics.addiction.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The play-time warning: a kick (tourist time out, minor's daily time, minor's time of day) offers
 * only "exit", the tourist tip offers "continue" and "verify". Back does not close it.
 */
public class RatingWarnDialog extends Dialog {

    /**
     * Only EXIT_GAME_TOURIST_TIME_TIP changes the layout; the other three types all show the exit
     * text and hide the verify button.
     */
    public static final int EXIT_GAME_TOURIST_TIMEOUT = 1;
    public static final int EXIT_GAME_TOURIST_TIME_TIP = 2;
    public static final int EXIT_GAME_NOAGE_TIMEOUT = 3;
    public static final int EXIT_GAME_NOAGE_TIME_LIMIT = 4;

    private final Activity activity;
    private final int type;
    private final String tips;
    private final WarnCallBackInterface callBack;

    public RatingWarnDialog(Activity activity, int type, String tips, WarnCallBackInterface callBack) {
        super(activity);
        this.activity = activity;
        this.type = type;
        this.tips = tips;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, since Android throws if a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(res("layout", "rating_warn_dialog"));
        setCancelable(false);
        ((TextView) findViewById(res("id", "rating_warn_tips"))).setText(tips);
        Button cancel = findViewById(res("id", "rating_warn_cancel"));
        Button toReal = findViewById(res("id", "rating_warn_toreal"));
        // For type 2 the first button reads continue and the verify button is shown; for 1, 3 and
        // 4 it reads exit and verify is GONE, so it takes no space.
        boolean tip = type == EXIT_GAME_TOURIST_TIME_TIP;
        cancel.setText(res("string", tip ? "rating_warn_continue" : "rating_warn_exit"));
        toReal.setVisibility(tip ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs, so a callback that finishes the
                // activity or opens another dialog does so with this one already gone.
                dismiss();
                // cancel() is called for both continue and exit; nothing in the call says which
                // text was shown.
                callBack.cancel();
            }
        });
        toReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.toreal();
            }
        });
    }

    /**
     * getIdentifier searches the host package's resources and returns 0 when no resource of that
     * name and type exists.
     */
    private int res(String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public interface WarnCallBackInterface {
        void cancel();

        void toreal();
    }
}
