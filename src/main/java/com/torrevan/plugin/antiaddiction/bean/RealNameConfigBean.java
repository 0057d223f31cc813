package com.torrevan.plugin.antiaddiction.bean;

/**
 * The real-name configuration the SDK init hands to AntiAddictionManager.init as JSON.
 */
public class RealNameConfigBean {

    /** Real-name check and anti-addiction start after login. */
    private boolean needLoginAuth;
    /** Pay limits for unverified users and minors. */
    private boolean needPayAuth;
    /** Play-time limits are on (what queryRealNameSwitch answers). */
    private boolean gameTimeLimit;
    /** Seconds between two online-time reports. */
    private int reportInterval;
    /** The real-name page. */
    private String authUrl;
    /** The limit rule set the online-time reports name. */
    private int limitType;

    public boolean isNeedLoginAuth() {
        return needLoginAuth;
    }

    public boolean isNeedPayAuth() {
        return needPayAuth;
    }

    public boolean isGameTimeLimit() {
        return gameTimeLimit;
    }

    public int getReportInterval() {
        return reportInterval;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public int getLimitType() {
        return limitType;
    }
}
