package com.torrevan.plugin.antiaddiction.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.plugin.antiaddiction.AntiAddictionManager;
import com.torrevan.plugin.antiaddiction.view.ChildLimit;
import com.torrevan.plugin.antiaddiction.view.NoticeView;
import com.torrevan.plugin.antiaddiction.view.RealNameActivity;

/**
 * Shows the anti-addiction dialogs and the real-name page.
 */
public class AntiAddictionDialogs {

    /**
     * A user without real name who has used up the play time: "verify now" opens the real-name
     * page, "switch account" answers 202 + type (203, 204).
     */
    public static void showGuestLimitDialog(final Activity activity, final int type) {
        new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(ParseTextUtils.getRealnametext(activity, "TouristExpires")))
                .setCancelable(false)
                .setPositiveButton(GetResUtils.getStringId(activity, "antiaddiction_realname_now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRealName(activity);
                    }
                })
                .setNegativeButton(GetResUtils.getStringId(activity, "antiaddiction_switch_account"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AntiAddictionManager.getInstance().getAntiCallback().state(202 + type,
                                GetResUtils.getString(activity, "antiaddiction_guest_limit"));
                    }
                })
                .show();
    }

    /** A minor past the limit: type 1 outside the play hours, 2 play time used up. */
    public static void showMinorLimitDialog(Activity activity, int type) {
        ChildLimit dialog = new ChildLimit();
        Bundle args = new Bundle();
        args.putInt("DialogType", type);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "ChildLimit");
    }

    /** The real-name notice: type 1 after login, 2 before a payment. */
    public static void showRealNameDialog(Activity activity, int type) {
        NoticeView dialog = new NoticeView();
        Bundle args = new Bundle();
        args.putInt("TipsType", type);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "NoticeView");
    }

    /** The notice the game asks for (gotoRealName). */
    public static void showNoticeView(Activity activity) {
        showRealNameDialog(activity, 1);
    }

    public static void showRealName(Context context) {
        context.startActivity(new Intent(context, RealNameActivity.class));
    }
}
