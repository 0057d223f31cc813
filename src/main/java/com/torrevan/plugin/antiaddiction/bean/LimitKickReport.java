package com.torrevan.plugin.antiaddiction.bean;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Body of /login/antiAddict/report: the play time in seconds today and in all.
 */
public class LimitKickReport extends MRequestBase {

    private int dailyDuration;
    private int totalDuration;

    public void setDailyDuration(int dailyDuration) {
        this.dailyDuration = dailyDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }
}
