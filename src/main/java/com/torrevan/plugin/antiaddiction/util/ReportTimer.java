package com.torrevan.plugin.antiaddiction.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.SystemClock;

import com.torrevan.baselib.https.bean.ResultBean;
import com.torrevan.baselib.https.callback.GsonCallback;
import com.torrevan.plugin.antiaddiction.api.AntiAddictionApi;
import com.torrevan.plugin.antiaddiction.bean.LimitState;
import com.torrevan.plugin.antiaddiction.bean.TrouristDuration;

/**
 * Reports the online time every interval (to the log host, which answers the play time today and
 * in all), hands that play time to the gateway, and shows the limit the gateway answers, which
 * ends the reports.
 */
public class ReportTimer {

    /** Long enough never to end; Long.MAX_VALUE would overflow the timer's stop time. */
    private static final long FOREVER = Long.MAX_VALUE / 2;
    public static boolean isRunning;
    private static CountDownTimer timer;
    private static long lastReport;

    /** Starts the reports every {@code interval} seconds; a running timer is kept. */
    public static CountDownTimer start(int interval) {
        if (isRunning && timer != null) {
            return timer;
        }
        isRunning = true;
        lastReport = SystemClock.elapsedRealtime();
        timer = new CountDownTimer(FOREVER, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                long now = SystemClock.elapsedRealtime();
                long seconds = (now - lastReport) / 1000;
                if (seconds > 0) {
                    lastReport = now;
                    report(seconds);
                }
            }

            @Override
            public void onFinish() {
            }
        };
        return timer.start();
    }

    public static void stop() {
        if (timer != null) {
            timer.cancel();
        }
        isRunning = false;
    }

    /** Drops the timer (on the UI thread, where it ran). */
    public static void release() {
        timer = null;
    }

    private static void report(long seconds) {
        final Activity activity = Constant.CONTEXT;
        if (activity == null) {
            return;
        }
        AntiAddictionApi.reportOnline(activity, seconds, new GsonCallback<ResultBean<TrouristDuration>>() {
            @Override
            public void onFinish(ResultBean<TrouristDuration> result) {
                if (result.getData() == null || !isRunning) {
                    return;
                }
                AntiAddictionApi.reportAntiState(activity, result.getData(), new GsonCallback<ResultBean<LimitState>>() {
                    @Override
                    public void onFinish(ResultBean<LimitState> result) {
                        if (result.getData() != null && isRunning) {
                            showLimit(activity, result.getData().getAntiAddictState());
                        }
                    }

                    @Override
                    public void onFailure(ResultBean<LimitState> result) {
                    }
                });
            }

            @Override
            public void onFailure(ResultBean<TrouristDuration> result) {
            }
        });
    }

    private static void showLimit(Activity activity, String state) {
        if ("NO_AUTH_GAME_TIME_LIMIT".equals(state)) {
            AntiAddictionDialogs.showGuestLimitDialog(activity, 2);
        } else if ("MINOR_GAME_TIME_LIMIT".equals(state)) {
            AntiAddictionDialogs.showMinorLimitDialog(activity, 2);
        } else if ("MINOR_DAILY_LIMIT".equals(state)) {
            AntiAddictionDialogs.showMinorLimitDialog(activity, 1);
        } else {
            return;
        }
        stop();
    }
}
