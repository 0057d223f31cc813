/*
 * A read-only answer that has no setters, so only deserialization fills its fields. Each getter
 * returns its field unchanged, so a field missing from the answer keeps Java's default: null, 0 or
 * false.
 */
package com.torrevan.logic.login.bean.response;

import com.torrevan.logic.login.bean.RealNameInfo;

/**
 * The answer of every login endpoint: the session token, the user and the real-name record.
 */
public class AccountPsdLoginBean {

    private String userToken;
    private long userId;
    private long loginTime;
    private String sign;
    private String mobile;
    private boolean newProductUser;
    private boolean agreeAgreement;
    /**
     * A nested object of its own; it stays null when the answer carries no such block.
     */
    private RealNameInfo realNameInfo;

    public String getUserToken() {
        return userToken;
    }

    public long getUserId() {
        return userId;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getSign() {
        return sign;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isNewProductUser() {
        return newProductUser;
    }

    public boolean isAgreeAgreement() {
        return agreeAgreement;
    }

    public RealNameInfo getRealNameInfo() {
        return realNameInfo;
    }
}
