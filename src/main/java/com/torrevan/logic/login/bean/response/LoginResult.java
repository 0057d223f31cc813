/*
 * A mutable holder with a getter and setter for each field, which store and return values
 * unchanged. A new instance reads null for sign and mobile, 0 for userId and timestamp, and false
 * for newProductUser until something fills it.
 */
package com.torrevan.logic.login.bean.response;

/**
 * What the game gets from a login: the user, the login time and the sign that its server checks.
 */
public class LoginResult {

    private String sign;
    private long userId;
    /**
     * A plain long with no unit conversion here; the unit is whatever the code that sets it puts
     * in.
     */
    private long timestamp;
    private String mobile;
    private boolean newProductUser;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isNewProductUser() {
        return newProductUser;
    }

    public void setNewProductUser(boolean newProductUser) {
        this.newProductUser = newProductUser;
    }
}
