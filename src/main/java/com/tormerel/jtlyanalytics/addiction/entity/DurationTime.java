package com.tormerel.jtlyanalytics.addiction.entity;

/**
 * The play time the tracker answers to an online-time report: today's and the total duration in
 * seconds, and the server's time in ms.
 */
public class DurationTime {

    private final long curDayDuration;
    private final long totalDuration;
    private final long currentTime;

    public DurationTime(long curDayDuration, long totalDuration, long currentTime) {
        this.curDayDuration = curDayDuration;
        this.totalDuration = totalDuration;
        this.currentTime = currentTime;
    }

    public long getCurDayDuration() {
        return curDayDuration;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getCurrentTime() {
        return currentTime;
    }
}
