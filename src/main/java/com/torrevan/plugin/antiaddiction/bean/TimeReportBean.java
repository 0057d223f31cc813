/*
 * Carries one online-time report: the seconds since the last report, the real-name id, the user id
 * and the config's limit rule set. It has setters only, so nothing here reads them back.
 */
package com.torrevan.plugin.antiaddiction.bean;

/**
 * Body of the online-time report: seconds played since the last report.
 */
public class TimeReportBean {

    private int intervalTs;
    private String realNameId;
    private int limitType;
    private String userId;

    public void setIntervalTs(int intervalTs) {
        this.intervalTs = intervalTs;
    }

    public void setRealNameId(String realNameId) {
        this.realNameId = realNameId;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
