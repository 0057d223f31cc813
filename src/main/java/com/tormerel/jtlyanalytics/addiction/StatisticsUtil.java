/*
 * Counts play time in fixed intervals and reports each interval to a server, then enforces the
 * anti-addiction limits the server returns. startStaticscicsTask runs only in the app's main
 * process. It starts a HandlerThread whose Looper drives a repeating CountDownTimer. When the
 * timer finishes, it sends a ReportTask through LYReport.reportTime and starts the next interval.
 * stopStaticscicsTask cancels the timer and saves the remaining time to SharedPreferences. The
 * next start reads that value and first reports the part of an interval already played. Each
 * server reply goes to handleTimeLimmitEevent, which checks the AddictionUtil config against the
 * player's real-name age type and may show a warning or exit dialog or kill the process.
 */
package com.tormerel.jtlyanalytics.addiction;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.HandlerThread;
import android.util.Log;

import com.tormerel.jtlyanalytics.addiction.entity.AddictionRealNameInfo;
import com.tormerel.jtlyanalytics.addiction.entity.DurationTime;
import com.tormerel.jtlyanalytics.addiction.tool.LYReport;
import com.tormerel.jtlyanalytics.addiction.tool.SdkAsyncTask;
import com.tormerel.jtlyanalytics.addiction.view.RatingWarnDialog;
import com.tormerel.jtlyanalytics.utils.Logger;

public class StatisticsUtil {
    /**
     * Once set it is never cleared here, so the tourist reminder dialog appears at most once per
     * process.
     */
    private static boolean Tipshow;
    private static StatisticsUtil instance;
    private Activity activity;
    /**
     * 2 * 60 * 1000 = 120000 ms, the interval length when no positive seconds value is given.
     */
    private int DEFAUTL_COUNT_TIME = 2 * 60 * 1000;  // 默认计数时间
    private int countdownTime = DEFAUTL_COUNT_TIME;  // 计数时间
    /**
     * Cached by getCountdownTime on first use and not recomputed later, even if countdownTime
     * changes.
     */
    private int countdownTimeSecond = -1;  // 计数时间（秒）
    /**
     * Tick spacing in ms. Once lowered by startStaticscicsTask it is never raised again, so a
     * later, longer interval keeps the smaller rate.
     */
    private int rate = 30 * 1000; //计数间隔
    /**
     * Milliseconds left in the current interval, updated on each tick and saved on stop; 0 means
     * no partial interval is pending.
     */
    private long costTime = 0;  // 剩余计数时间
    private CountDownTimer countDownTimer = null;
    /**
     * The thread whose Looper runs the current countdown; cancel quits it, and a thread that is no
     * longer this one starts no timer.
     */
    private HandlerThread countThread = null;
    /**
     * Static, so at most one warning dialog exists at a time; callWarnDialog skips showing while
     * it is non-null, and each dialog callback resets it to null.
     */
    private static RatingWarnDialog dialog;
    private boolean isMainProcess = true;

    private StatisticsUtil() {
    }

    /**
     * Creates the singleton lazily; the outer lock is taken on every call, so the inner check
     * never finds another thread midway.
     */
    public static StatisticsUtil getInstance() {
        synchronized (StatisticsUtil.class) {
            if (instance == null) {
                synchronized (StatisticsUtil.class) {
                    if (instance == null) {
                        instance = new StatisticsUtil();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * @param activity
     * @param seconds
     */
    public synchronized void startStaticscicsTask(Activity activity, int seconds) {
        // Stored before the process check because isMainProcess reads it and returns false when it
        // is null.
        this.activity = activity;
        isMainProcess = isMainProcess();
        if (!isMainProcess) {
            Log.i("LYSDK", "no the MainProcess");
            return;
        }
        // A zero or negative seconds keeps the previous countdownTime; e.g. 90 gives 90000 ms.
        if (seconds > 0) {
            countdownTime = seconds * 1000;
        }
        if (rate >= countdownTime) {
            // Keeps at least a few ticks per interval; e.g. 20 seconds gives countdownTime 20000,
            // and the rate of 30000 drops to 20000 / 3 = 6666 by integer division.
            rate = countdownTime / 3;
        }
        Logger.d("startStaticscicsTask by countdownTime = " + countdownTime + "   rate = " + rate);
        // Stops any running timer and thread before a new one is created, so repeated starts do
        // not leave two countdowns running.
        cancel();
        // Reachable only if seconds * 1000 overflows int, e.g. any seconds above 2147483.
        if (countdownTime <= 0) {
            Logger.d("countdownTime must bigger than zero, current countdownTime =  " + countdownTime);
            return;
        }

        // A CountDownTimer posts to the Looper of the thread that creates it, so building it in
        // onLooperPrepared makes its ticks run on this thread instead of the caller's.
        countThread = new HandlerThread("countdownTime") {
            @Override
            protected void onLooperPrepared() {
                // Shares the monitor with start and stop, so the check below and the timer setup
                // cannot interleave with cancel.
                synchronized (StatisticsUtil.this) {
                    // Stopped or started again before this thread was ready: cancel has quit it.
                    if (countThread != this) {
                        return;
                    }
                    getCostTime(activity);
                    // A saved remainder means an earlier session stopped midway: that partial
                    // interval is reported first, then a fresh one begins.
                    if (costTime != 0) {
                        reportInterValTs();
                    } else {
                        countDownTimer = createNewTimer(activity).start();
                    }
                }
            }
        };
        countThread.start();
    }

    public synchronized void stopStaticscicsTask(Context activity) {
        cancel();
        // Runs after cancel, so it saves the remainder from the last tick.
        saveCostTime(activity);
    }

    private void saveCostTime(Context activity) {
        // Writes on its own short-lived thread so the synchronous commit does not block the
        // caller; the thread quits itself after one write.
        new HandlerThread("saveCountTime") {
            @Override
            protected void onLooperPrepared() {
                SharedPreferences sp = activity.getSharedPreferences("GameDurationStatistics", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Reads costTime when this thread is ready, not when stop was called, so a change
                // in between is what gets saved.
                editor.putLong("costTime", costTime);
                editor.commit();
                Logger.d("save costtime = " + costTime);
                quit();
            }
        }.start();
    }

    public void getCostTime(Context activity) {
        SharedPreferences sp = activity.getSharedPreferences("GameDurationStatistics", Context.MODE_PRIVATE);
        // Falls back to 0 when nothing was saved, which onLooperPrepared treats as no partial
        // interval.
        costTime = sp.getLong("costTime", 0);
    }

    private void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        if (countThread != null) {
            // Quitting the Looper drops the timer's pending messages, so no tick or finish runs
            // after cancel.
            countThread.quit();
            countThread = null;
        }
    }

    private CountDownTimer createNewTimer(final Activity activity) {
        Logger.print_red("createNewTimer" + countdownTime);
        long totalTime = countdownTime;
        // A nonzero remainder replaces the full interval as the timer length.
        if (costTime != 0) {
            totalTime = costTime;
        }
        countDownTimer = new CountDownTimer(totalTime, rate) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The latest remaining time is what stop saves and what the next start uses to
                // compute played seconds.
                costTime = millisUntilFinished;
                Logger.print_red("rating", "costTime: " + costTime);
            }

            @Override
            public void onFinish() {
                Logger.print_red("rating", "onFinish");
                // The no-argument task keeps intervalTs at -1 for a full interval.
                new ReportTask().execute();
                costTime = 0;
                // Chains the next interval so counting repeats until cancel, and reassigns the
                // field so cancel always targets the newest timer.
                countDownTimer = createNewTimer(activity).start();
            }
        };
        return countDownTimer;
    }


    private void reportInterValTs() {
        // No report when nothing remains; the field is still reset and a full timer started.
        if (costTime > 0) {
            // The time played is the interval less what was left, in whole seconds, truncated;
            // e.g. 120000 ms with 74001 ms left reports 45.
            new ReportTask((int) ((countdownTime - costTime) / 1000)).execute();
        }
        costTime = 0;
        // Reported once: a process killed before the next stop saves does not report it again.
        activity.getSharedPreferences("GameDurationStatistics", Context.MODE_PRIVATE).edit().putLong("costTime", 0).commit();
        countDownTimer = createNewTimer(activity).start();
    }


    /**
     * Returns the interval in seconds, e.g. 120000 ms gives 120, cached from the first call that
     * sees countdownTime.
     */
    public int getCountdownTime() {
        if (countdownTimeSecond <= 0) {
            countdownTimeSecond = countdownTime / 1000;
        }
        return countdownTimeSecond;
    }

    /**
     * 处理时间事件
     *
     * @param durationTime
     */
    public void handleTimeLimmitEevent(DurationTime durationTime) {
        // Without a server reply or config there is nothing to check.
        if (durationTime == null || AddictionUtil.addictionConfig == null) {
            return;
        }
        // A switch value of 0 turns all time limits off.
        if (AddictionUtil.addictionConfig.gameTimeLimitSwitch == 0) {
            return;
        }
        Logger.print_red("游客限制时间重置，超过限制可重新登录。0：15天重置，1：每天重置==========" + AddictionUtil.addictionConfig.resetTouristGameTime);
        Logger.print_red("未实名(游客)玩家累计最大游戏时长，单位：秒 = " + AddictionUtil.addictionConfig.touristLimitGameTime);
        Logger.print_red("未成年人每天最大游戏时长，单位：秒=" + AddictionUtil.addictionConfig.juvenileLimitGameTime);
        Logger.print_red("未成年人禁止登陆时间点，格式：时间戳=" + AddictionUtil.addictionConfig.juvenileLimitDatetime);
        Logger.print_red("上报间隔时间，单位：秒=" + AddictionUtil.addictionConfig.gameTimeReportInterval);
        Logger.print_red("未实名(游客)提前通知退出时间 =" + AddictionUtil.addictionConfig.touristAlertGameTime);
        Logger.print_red("curDayDuration=" + durationTime.getCurDayDuration() + "  totalDuration = " + durationTime.getTotalDuration() + " currentTime = " + durationTime.getCurrentTime());
        if (AddictionUtil.addictionRealNameInfo != null && AddictionUtil.addictionConfig != null) {
            AddictionUtil.addictionRealNameInfo.debugRealNameType();
            // Three cases by age type: tourist (not real-named), adult with no limits, and any
            // other type handled as a juvenile.
            if (AddictionUtil.addictionRealNameInfo.getRealNameAgeType() == AddictionRealNameInfo.AGE_TYPE_UN_REALNAME) {
                // The hard limit is tested before the reminder, so when both thresholds are met
                // the player is sent out without the reminder.
                if (handleTouristLimit(durationTime)) {
                    Logger.print_red("===达到游客最长时长限制退出游戏==");
                    if (AddictionUtil.addictionCallBackInterface != null) {
                        // The exit codes are 1 for the tourist limit here, 2 for the juvenile
                        // daily limit and 4 for the juvenile time of day.
                        AddictionUtil.addictionCallBackInterface.exit(1);
                    }
                    AddictionUtil.getInstatnce().stopStaticscicsTask(activity);
                    // Removes any open dialog, such as the reminder, since callWarnDialog would
                    // otherwise skip the exit dialog.
                    dissMissDialog();
                    callWarnDialog(RatingWarnDialog.EXIT_GAME_TOURIST_TIMEOUT, AddictionUtil.addictionConfig.textWhenKickTouristForGameTime, new RatingWarnDialog.WarnCallBackInterface() {
                        @Override
                        public void cancel() {
                            dialog = null;
                            // Closing the exit dialog ends the whole process.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }

                        @Override
                        public void toreal() {
                        }
                    });
                } else if (handleTouristTip(durationTime)) {
                    Logger.print_red("===达到游客时长提醒==");
                    // Each later report past the threshold reaches this branch again, so this flag
                    // keeps the reminder from repeating.
                    if (Tipshow) {
                        return;
                    }
                    Tipshow = true;
                    callWarnDialog(RatingWarnDialog.EXIT_GAME_TOURIST_TIME_TIP, AddictionUtil.addictionConfig.textBeforeKickTouristForGameTime, new RatingWarnDialog.WarnCallBackInterface() {
                        @Override
                        public void cancel() {
                            dialog = null;
                            if (AddictionUtil.addictionCallBackInterface != null) {
                                AddictionUtil.addictionCallBackInterface.continuegame();
                            }
                        }

                        @Override
                        public void toreal() {
                            dialog = null;
                            if (AddictionUtil.addictionCallBackInterface != null) {
                                AddictionUtil.addictionCallBackInterface.toreal();
                            }
                        }
                    });
                }
            } else if (AddictionUtil.addictionRealNameInfo.getRealNameAgeType() == AddictionRealNameInfo.AGE_TYPE_ADULT) {
                // 成年人不需要判断
            } else {
                // Juvenile daily check, e.g. a limit of 5400 and a curDayDuration of 5400 triggers
                // because the comparison is inclusive.
                if (durationTime.getCurDayDuration() >= AddictionUtil.addictionConfig.juvenileLimitGameTime) {
                    Logger.print_red("===达到未成年当天游戏时长限制==");
                    Logger.print_red("未成年限制 JuvenilesLimmit = " + AddictionUtil.addictionConfig.juvenileLimitGameTime + "  logout by curDayDuration = " + durationTime.getCurDayDuration());
                    if (AddictionUtil.addictionCallBackInterface != null) {
                        AddictionUtil.addictionCallBackInterface.exit(2);
                    }
                    AddictionUtil.getInstatnce().stopStaticscicsTask(activity);
                    callWarnDialog(RatingWarnDialog.EXIT_GAME_NOAGE_TIMEOUT, AddictionUtil.addictionConfig.textWhenKickJuvenileForGameTime, new RatingWarnDialog.WarnCallBackInterface() {
                        @Override
                        public void cancel() {
                            dialog = null;
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }

                        @Override
                        public void toreal() {
                        }
                    });
                } else if (durationTime.getCurrentTime() > AddictionUtil.addictionConfig.juvenileLimitDatetime) {
                    Logger.print_red("===未成年当天游戏禁止时间限制==");
                    Logger.print_red("未成年限制 curDayEndGameTime = " + AddictionUtil.addictionConfig.juvenileLimitDatetime + "  logout by currentTime = " + durationTime.getCurrentTime());
                    if (AddictionUtil.addictionCallBackInterface != null) {
                        AddictionUtil.addictionCallBackInterface.exit(4);
                    }
                    AddictionUtil.getInstatnce().stopStaticscicsTask(activity);
                    callWarnDialog(RatingWarnDialog.EXIT_GAME_NOAGE_TIME_LIMIT, AddictionUtil.addictionConfig.textWhenKickJuvenileForDateTime, new RatingWarnDialog.WarnCallBackInterface() {
                        @Override
                        public void cancel() {
                            dialog = null;
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }

                        @Override
                        public void toreal() {
                        }
                    });
                }
            }
        }
    }

    /**
     * resetTouristGameTime 1 compares today's play time, any other value the total; e.g. limit
     * 3600, reset 1, curDayDuration 3600 returns true.
     */
    private boolean handleTouristLimit(DurationTime durationTime) {
        if (AddictionUtil.addictionConfig.resetTouristGameTime == 1) {
            if (durationTime.getCurDayDuration() >= AddictionUtil.addictionConfig.touristLimitGameTime) {
                Logger.print_red("游客限制TouristLimit= " + AddictionUtil.addictionConfig.touristLimitGameTime + "  logout by curDayDuration = " + durationTime.getCurDayDuration());
                return true;
            } else {
                return false;
            }
        } else {
            if (durationTime.getTotalDuration() >= AddictionUtil.addictionConfig.touristLimitGameTime) {
                Logger.print_red("游客限制totalDurationLinmit = " + AddictionUtil.addictionConfig.touristLimitGameTime + "  logout by totalDurationLinmit = " + durationTime.getTotalDuration());
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same choice of daily or total time as handleTouristLimit, measured against the earlier alert
     * threshold.
     */
    private boolean handleTouristTip(DurationTime durationTime) {
        if (AddictionUtil.addictionConfig.resetTouristGameTime == 1) {
            if (durationTime.getCurDayDuration() >= AddictionUtil.addictionConfig.touristAlertGameTime) {
                Logger.print_red("游客提示TouristLimit= " + AddictionUtil.addictionConfig.touristAlertGameTime + "  tip by curDayDuration = " + durationTime.getCurDayDuration());
                return true;
            } else {
                return false;
            }
        } else {
            if (durationTime.getTotalDuration() >= AddictionUtil.addictionConfig.touristAlertGameTime) {
                Logger.print_red("游客提示totalDurationLinmit = " + AddictionUtil.addictionConfig.touristAlertGameTime + "  tip by totalDurationLinmit = " + durationTime.getTotalDuration());
                return true;
            } else {
                return false;
            }
        }
    }

    private void dissMissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The dialog is created and the null check made on the UI thread, so calls from the report
     * thread are queued there in order.
     */
    private void callWarnDialog(final int type, final String tips, final RatingWarnDialog.WarnCallBackInterface warnCallBackInterface) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new RatingWarnDialog(activity, type, tips, warnCallBackInterface);
                    dialog.show();
                } else {
                    Logger.print_red("dialog is show");
                }
            }
        });
    }


    /**
     * Finds the name of the process with this pid and compares it to the package name, which names
     * the default process; if no entry matches, the name stays empty and the result is false.
     */
    public boolean isMainProcess() {
        if (activity == null) return false;
        Application application = activity.getApplication();
        if (application != null) {
            int pid = android.os.Process.myPid();
            String currentProcessName = "";
            ActivityManager mActivityManager = (ActivityManager) application.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    currentProcessName = appProcess.processName;
                }
            }
            String packageName = application.getApplicationContext().getPackageName();
            Log.i("LYSDK", "currentProcessName = " + currentProcessName + "PackageName" + packageName);
            return currentProcessName.equals(packageName);
        } else {
            return false;
        }
    }

    /**
     * Inner class, so it reads the outer activity; the server's DurationTime reply goes straight
     * to handleTimeLimmitEevent.
     */
    class ReportTask extends SdkAsyncTask<DurationTime> {
        /**
         * -1 marks a full-interval report; the int constructor carries the seconds of a partial
         * interval.
         */
        private int intervalTs = -1;

        public ReportTask() {
        }

        public ReportTask(int intervalTs) {
            this.intervalTs = intervalTs;
        }

        @Override
        protected DurationTime doInBackground() {
            // uid, packageName and sdkVersion come from static fields on AddictionUtil, read when
            // the task runs.
            return LYReport.reportTime(activity, AddictionUtil.uid, AddictionUtil.packageName, AddictionUtil.sdkVersion, intervalTs);
        }

        @Override
        protected void onPostExecute(DurationTime result) {
            handleTimeLimmitEevent(result);
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        public Activity getOwnerActivity() {
            return activity;
        }
    }

}
