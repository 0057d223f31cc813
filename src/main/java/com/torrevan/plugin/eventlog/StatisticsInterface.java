/*
 * Lifecycle and event hooks that StatisticsTools calls on each reporter in turn; init must run
 * first, since the reporters here ignore events until it succeeds.
 */
package com.torrevan.plugin.eventlog;

import android.app.Activity;
import android.app.Application;

public interface StatisticsInterface {
    void init(Application application);

    void start();

    void register(String type, boolean isFromSP);

    void login(String eventId);

    void purchase(boolean state, float price, String currentOrderId);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onGameUpgradeRole(int level);

    void onGameCreateRole(String name);

    void exit();
}
