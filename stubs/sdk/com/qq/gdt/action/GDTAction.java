package com.qq.gdt.action;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Tencent's GDT user-action SDK (not part of the app; an ad service the registries do
 * not serve), with the members the app calls. It sends nothing: each call of GDTAction and
 * ActionUtils is kept in {@link #calls}.
 */
public final class GDTAction {

    /** Each call, as "method arguments", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private GDTAction() {
    }

    public static void init(Context context, String actionSetId, String secretKey) {
        calls.add("init " + actionSetId);
    }

    public static void logAction(String action) {
        calls.add("logAction " + action);
    }
}
