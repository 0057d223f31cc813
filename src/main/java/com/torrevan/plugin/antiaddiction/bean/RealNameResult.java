package com.torrevan.plugin.antiaddiction.bean;

/**
 * The real-name result the game gets: status 1 verified, 0 not; the real-name id; the age.
 */
public class RealNameResult {

    private int realNameStatus;
    private String realNameId;
    private int age;

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(int realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public String getRealNameId() {
        return realNameId;
    }

    public void setRealNameId(String realNameId) {
        this.realNameId = realNameId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
