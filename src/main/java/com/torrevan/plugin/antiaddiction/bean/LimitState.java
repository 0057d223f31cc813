package com.torrevan.plugin.antiaddiction.bean;

/**
 * Answer of /login/antiAddict/report: the user's anti-addiction state for the reported play time
 * (the values of InitBean.getAntiAddictState).
 */
public class LimitState {

    private String antiAddictState;

    public String getAntiAddictState() {
        return antiAddictState;
    }
}
