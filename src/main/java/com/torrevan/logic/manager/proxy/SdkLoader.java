/*
 * Loads the SDK implementation by class name and calls its static getInstance by reflection,
 * keeping the result for later calls. When loading fails, the error is logged and null is
 * returned, so the next call tries again.
 */
package com.torrevan.logic.manager.proxy;

import com.torrevan.baselib.log.LogUtils;
import com.torrevan.logic.manager.SdkOperations;

import java.lang.reflect.Method;

/**
 * SdkLoader
 * 通过反射加载 SDK 实现类
 *
 */

public class SdkLoader {

    private static SdkOperations instance = null;

    private SdkLoader() {
    }

    public static SdkOperations getSdk() {
        if (instance == null) {
            try {
                Class<?> cls = Class.forName("com.torrevan.logic.manager.impl.EdfSDKManager");
                Method getInstance = cls.getDeclaredMethod("getInstance");
                instance = (SdkOperations) getInstance.invoke(cls);
            }
            catch (Exception e) {
                LogUtils.e("SDKApiProxy", "init modle error， model name:" + "com.torrevan.logic.manager.impl.EdfSDKManager" + e);

            }
        }
        return instance;
    }
}
