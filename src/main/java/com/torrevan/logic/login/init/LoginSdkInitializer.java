package com.torrevan.logic.login.init;

import android.app.Application;
import android.content.Context;

import com.torrevan.baselib.utils.DeviceUtils;
import com.torrevan.baselib.utils.SharedPreferencesUtils;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.manager.impl.AccountStore;

/**
 * Sets up the login SDK at app start, before the game calls it: the SDK's context, the device data
 * of every request's common block, the package name sent as the query's "p", and the gray switch
 * that the debug panel saves. Runs from attachBaseContext and again from onCreate.
 */
public final class LoginSdkInitializer {

    private LoginSdkInitializer() {
    }

    public static void init(Context context) {
        AccountStore.attach(context);
        AppState.packageName = context.getPackageName();
        ConstantUtils.isGrayVersion = SharedPreferencesUtils.getBooleanValueFormXML(context, "edfdeviceids", "grayversion");
        // The device data asks the analytics for its device id, which the application sets up in
        // onCreate: only the run that gets the Application itself reads it.
        if (context instanceof Application) {
            DeviceUtils.init(context);
        }
    }
}
