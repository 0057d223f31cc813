package com.torrevan.logic.login.bean;

/**
 * The user's real-name record as the login answer carries it; the same fields as the anti-addiction
 * plugin's InitBean, so that its JSON starts the anti-addiction check.
 */
public class RealNameInfo {

    private String realNameStatus;
    private String realNameId;
    private int age;
    private String birthday;
    private String antiAddictState;

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public String getRealNameId() {
        return realNameId;
    }

    public int getAge() {
        return age;
    }
}
