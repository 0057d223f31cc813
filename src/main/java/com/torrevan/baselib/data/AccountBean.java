package com.torrevan.baselib.data;

/** The last account that logged in on this device, as AccountHelper reads it from the database. */
public class AccountBean {
    public long mUserId;
    public String mUserName;
    public String mUserToken;
    public String mUserPsd;
    public int mLoginType;
}
