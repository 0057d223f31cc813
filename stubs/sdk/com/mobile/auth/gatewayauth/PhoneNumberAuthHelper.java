package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the carrier number-authentication SDK's one-key login (not the vendor's code): it
 * stands for the carrier and answers a token for the phone number of the device's SIM card, which
 * the game's server turns back into that number. Without a SIM number the token request fails.
 */
public class PhoneNumberAuthHelper {

    /** The code of a token answer, as the one-key login page reads it. */
    private static final String CODE_SUCCESS = "600000";
    private static final String CODE_NO_NUMBER = "600008";

    private static PhoneNumberAuthHelper instance;
    private TokenResultListener listener;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    /** Asks the carrier for a login token; the answer reaches the listener on the main thread. */
    public void getLoginToken(Context context, int timeoutMillis) {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                number = tm.getLine1Number();
            }
        } catch (SecurityException e) {
            number = null;
        }
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        if (digits.length() > 11) {
            digits = digits.substring(digits.length() - 11);
        }
        final TokenResultListener target = listener;
        final String answer;
        final boolean ok = digits.matches("1\\d{10}");
        try {
            JSONObject json = new JSONObject().put("code", ok ? CODE_SUCCESS : CODE_NO_NUMBER);
            if (ok) {
                json.put("token", Base64.encodeToString(("phone:" + digits).getBytes("UTF-8"), Base64.NO_WRAP));
            } else {
                json.put("msg", "无法获取本机号码");
            }
            answer = json.toString();
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (ok) {
                    target.onTokenSuccess(answer);
                } else {
                    target.onTokenFailed(answer);
                }
            }
        });
    }

    /** Closes the carrier's authorisation page; the stand-in shows none. */
    public void quitLoginPage() {
    }
}
