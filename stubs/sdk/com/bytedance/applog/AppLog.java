package com.bytedance.applog;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ByteDance's AppLog conversion SDK (not part of the app; an ad service the
 * registries do not serve), with the members the app calls. It sends nothing: each call of AppLog
 * and GameReportHelper is kept in {@link #calls}.
 */
public final class AppLog {

    /** Each call, as "method arguments", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private AppLog() {
    }

    static void record(String method, Object... args) {
        StringBuilder call = new StringBuilder(method);
        for (Object arg : args) {
            call.append(' ').append(arg);
        }
        calls.add(call.toString());
    }

    public static void init(Context context, InitConfig config) {
        record("init", config.aid, config.channel);
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID", id);
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }
}
