package com.torrevan.baselib.log;

import com.torrevan.baselib.view.captcha.util.ConstantUtils;

/** Tells whether the SDK runs in debug mode ({@link ConstantUtils#IS_DEBUG}). */
public class DebugHelper {

    private static final DebugHelper INSTANCE = new DebugHelper();

    public static DebugHelper getInstance() {
        return INSTANCE;
    }

    public boolean isDebugOn() {
        return ConstantUtils.IS_DEBUG;
    }
}
