package com.torrevan.plugin.antiaddiction.bean;

/**
 * Answer of the online-time report: the user's play time in seconds today and in all.
 */
public class TrouristDuration {

    private long curDayDuration;
    private long totalDuration;

    public long getCurDayDuration() {
        return curDayDuration;
    }

    public long getTotalDuration() {
        return totalDuration;
    }
}
