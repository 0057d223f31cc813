package com.torrevan.plugin.antiaddiction.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;

import com.torrevan.baselib.utils.GetResUtils;

/**
 * Tells the user why a payment is refused (the pay-limit text, HTML); "OK" closes it.
 * {@code limitType} is the limit code the text belongs to (ParseTextUtils.PAY_LIMIT_*).
 */
public class TimeLimitDialog extends AlertDialog {

    public TimeLimitDialog(Activity activity, String text, int limitType) {
        super(activity);
        setMessage(Html.fromHtml(text));
        setCancelable(false);
        setButton(BUTTON_POSITIVE, GetResUtils.getString(activity, "antiaddiction_confirm"), (OnClickListener) null);
    }
}
