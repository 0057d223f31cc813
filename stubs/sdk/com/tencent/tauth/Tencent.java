package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK together with the QQ app it talks to (not the vendor's code). A sign-in
 * signs in the QQ user of this device (one per device, kept in the stand-in's preferences) and
 * answers the openid that this app id sees for that user, with an access token.
 */
public class Tencent {

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** Signs in; the answer reaches the listener on the main thread. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final Object answer;
        if (appId == null || appId.isEmpty()) {
            answer = new UiError("appid is empty");
        } else {
            SharedPreferences prefs = context.getSharedPreferences("qq_standin", Context.MODE_PRIVATE);
            String user = prefs.getString("user", null);
            if (user == null) {
                user = UUID.randomUUID().toString();
                prefs.edit().putString("user", user).apply();
            }
            try {
                answer = new JSONObject().put("ret", 0).put("openid", hex(appId + user))
                        .put("access_token", hex(user + System.nanoTime())).put("expires_in", 7776000);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer instanceof UiError) {
                    listener.onError((UiError) answer);
                } else {
                    listener.onComplete(answer);
                }
            }
        });
        return 0;
    }

    private static String hex(String text) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }
}
