/*
 * Builds a progress view entirely in code, with no layout file. It is a vertical, centred column
 * with an indeterminate spinner above a line of white message text, on a rounded, partly
 * transparent dark background. Every padding, corner and child size is passed through
 * SdkTools.dip2px before use.
 */
package com.torrevan.baselib.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrevan.baselib.R;
import com.torrevan.baselib.utils.SdkTools;

public class ProgressDialogView  extends LinearLayout {
    private ProgressBar progressBar;
    private TextView messageView;

    public ProgressDialogView(Context context, String message) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        int cornerRadius = SdkTools.dip2px(context, 8);
        int txtColor = Color.parseColor("#2E3135");

        setPadding(
                SdkTools.dip2px(context, 10),
                SdkTools.dip2px(context, 10),
                SdkTools.dip2px(context, 10),
                SdkTools.dip2px(context, 10)
        );

        GradientDrawable background = new GradientDrawable();
        // ARGB colour: alpha 0x6F is 111 of 255, so this is black at about 44 percent opacity. The
        // stroke below has zero width, so no border is drawn.
        background.setColor(Color.parseColor("#6F000000"));
        background.setCornerRadius(cornerRadius);
        background.setStroke(0, txtColor);
        setBackground(background);

        LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(
                SdkTools.dip2px(context, 50),
                SdkTools.dip2px(context, 50)
        );
        // The spinner's style comes from the progressBarStyle attribute in this library's R,
        // resolved against the context's theme.
        progressBar = new ProgressBar(context, null, R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        progressBar.setBackgroundColor(Color.TRANSPARENT);

        addView(progressBar, circleParams);

        LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(
                SdkTools.dip2px(context, 250),
                SdkTools.dip2px(context, 40));
        messageView = new TextView(context);
        messageView.setPadding(
                SdkTools.dip2px(context, 10),
                0,
                SdkTools.dip2px(context, 10),
                SdkTools.dip2px(context, 10)
        );
        messageView.setTextColor(Color.WHITE);
        // With no unit given, setTextSize takes scaled pixels, so the text follows the user's
        // font-size setting.
        messageView.setTextSize(18);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(message);

        addView(messageView, txtLayoutParams);
    }
}
