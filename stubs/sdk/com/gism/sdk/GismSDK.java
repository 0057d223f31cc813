package com.gism.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Gism attribution SDK (not part of the app; an ad service the registries do not
 * serve), with the members the app calls. It sends nothing: each call is kept in {@link #calls}.
 */
public final class GismSDK {

    /** Each call, as "method arguments", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private GismSDK() {
    }

    public static void init(GismConfig config) {
        calls.add("init " + config.appID + " " + config.appName + " " + config.appChannel);
    }

    public static void onLaunchApp() {
        calls.add("onLaunchApp");
    }

    public static void onEvent(GismEventBuilder event) {
        calls.add("onEvent " + event);
    }

    public static void onExitApp() {
        calls.add("onExitApp");
    }
}
