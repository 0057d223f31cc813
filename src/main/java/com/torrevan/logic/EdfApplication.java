/*
 * Sets up the process when the app starts. attachBaseContext, which Android calls before onCreate,
 * initializes the login SDK on the base context and installs a crash handler. onCreate then
 * configures the Point analytics library, initializes the login SDK again with the Application,
 * and starts the statistics reporters. A lifecycle callback keeps AccountStore pointed at the most
 * recently resumed activity. Uncaught exceptions are reported to Point and logged, a toast is
 * shown, and the process is killed after a short wait.
 */
package com.torrevan.logic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.torrevan.baselib.data.AccountBean;
import com.torrevan.baselib.log.LogUtils;
import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.AndroidSystemUtils;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.logic.login.init.LoginSdkInitializer;
import com.torrevan.logic.manager.impl.AccountStore;
import com.torrevan.plugin.antiaddiction.util.Constant;
import com.torrevan.plugin.eventlog.StatisticsTools;
import com.torrevan.plugin.point.utils.GUtils;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.PointDataProxy;

import java.util.HashMap;
import java.util.Map;

public class EdfApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // All four setup calls share one try block, so an exception in any of them skips the calls
        // after it, while the lifecycle callbacks below are still registered.
        try {
            initAnalytics();
            LoginSdkInitializer.init(this);
            
            StatisticsTools.init(this);
            // The TouTiao reporter identifies the device by the analytics device id.
            StatisticsTools.setTouTiaoInit(this, Point.getDeviceId(this));
            StatisticsTools.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        registerActivityCallbacks();
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            // Only the resumed hook does any work, so AccountStore holds the last activity to come
            // to the foreground, even after that activity is paused or destroyed.
            @Override
            public void onActivityResumed(Activity activity) {
                AccountStore.setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so the login SDK is initialized here with the base context
        // and again in onCreate with the Application itself.
        LoginSdkInitializer.init(base);
        installCrashHandler();
    }

    private void installCrashHandler() {
        // The previous default handler is kept so that it can still be called in the branch where
        // no toast is shown.
        final Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Point.doCrashReport(EdfApplication.this, Constant.USERID, throwable);
                LogUtils.e(throwable, "EDF", throwable.getMessage());
                
                // showCrashToast returns true for any non-null throwable, so the original handler
                // runs only for a null throwable when a handler exists; every other case falls to
                // the else branch and ends the process.
                if (!showCrashToast(throwable) && originalHandler != null) {
                    originalHandler.uncaughtException(thread, throwable);
                } else {
                    try {
                        // The 3000 ms pause gives the short toast time to appear on its own thread
                        // before killProcess takes down the whole process.
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        Log.e("EDF", "error: ", e);
                        throwable.printStackTrace();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        });
    }

    private boolean showCrashToast(final Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        
        // A Toast needs a thread with a Looper, and the crashing thread may be any thread, so a
        // fresh thread prepares a Looper and loops on it to display the message.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(EdfApplication.this.getApplicationContext(), 
                    EdfApplication.this.getApplicationContext().getString(
                        GetResUtils.getStringId(EdfApplication.this.getApplicationContext(), "client_system_error")), 
                    Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        
        // Reached for every non-null throwable, whether or not the toast actually manages to
        // appear.
        return true;
    }

    private void initAnalytics() {
        Map<String, String> params = new HashMap<>();
        params.put("type_sdk", "GP");
        Point.setParams(params);
        
        // Point calls back into this proxy for device and user details; each user lookup reads the
        // account again through AccountHelper.
        Point.init(this, "1.4.8", "2022-04-08_12-18", new PointDataProxy() {
            @Override
            public String getCurrentImei(Context context) {
                return AndroidSystemUtils.getCurrentImei(context);
            }

            @Override
            public String getIMSI(Context context) {
                return AndroidSystemUtils.getCurrentImsi(context);
            }

            @Override
            public String getFirstUUID(Context context) {
                return null;
            }

            @Override
            public String getWebViewUA(Context context) {
                return GUtils.getWebViewUA(context);
            }

            @Override
            public String getNetworkTypeName(Context context) {
                return GUtils.getNetworkTypeName(context);
            }

            @Override
            public String getPhoneMod(Context context) {
                return GUtils.getPhoneMod(context);
            }

            @Override
            public int getUserId(Context context) {
                try {
                    AccountBean accountBean = AccountHelper.initAccount(context);
                    // A missing account yields user id 0; the cast narrows mUserId to int.
                    return accountBean != null ? (int) accountBean.mUserId : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }

            @Override
            public String getUserAccount(Context context) {
                try {
                    AccountBean accountBean = AccountHelper.initAccount(context);
                    return accountBean != null ? accountBean.mUserName : "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
        });
    }
}
