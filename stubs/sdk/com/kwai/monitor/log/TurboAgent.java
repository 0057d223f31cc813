package com.kwai.monitor.log;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Kuaishou ad monitor SDK (not part of the app; an ad service the registries do
 * not serve), with the members the app calls. It sends nothing: each call is kept in
 * {@link #calls}, init with the OAID its proxy gives.
 */
public final class TurboAgent {

    /** Each call, as "method arguments", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private TurboAgent() {
    }

    private static void record(String method, Object... args) {
        StringBuilder call = new StringBuilder(method);
        for (Object arg : args) {
            call.append(' ').append(arg);
        }
        calls.add(call.toString());
    }

    public static void init(TurboConfig config) {
        record("init", config.appId, config.appName, config.appChannel, config.oaidProxy.getOAID());
    }

    public static void onAppActive() {
        record("onAppActive");
    }

    public static void onRegister() {
        record("onRegister");
    }

    public static void onPay(double amount) {
        record("onPay", amount);
    }

    public static void onPagePause(Activity activity) {
        record("onPagePause");
    }

    public static void onPageResume(Activity activity) {
        record("onPageResume");
    }

    public static void onGameUpgradeRole(int level) {
        record("onGameUpgradeRole", level);
    }

    public static void onGameCreateRole(String name) {
        record("onGameCreateRole", name);
    }

    public static void onPassKeyGameCard() {
        record("onPassKeyGameCard");
    }

    public static void onVipLevelUp(int level) {
        record("onVipLevelUp", level);
    }
}
