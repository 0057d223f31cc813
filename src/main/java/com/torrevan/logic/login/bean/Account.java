/*
 * Holds one stored login: the account name, its login type and the last login time in epoch
 * milliseconds, each with a getter and setter. getLastLoginTimeText turns that time into a
 * localized label by choosing a resource string from the elapsed time, so it needs a Context that
 * can resolve those string names.
 */
package com.torrevan.logic.login.bean;

import android.content.Context;

import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.logic.configs.LoginConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 账号实体
 */

public class Account {

    private String accountName;  //账号
    private LoginConstants type;  //账号的登录类型
    private long lastLoginTime;  //最近一次登录的时间，时间戳

    public Account(String accountName, LoginConstants type, long lastLoginTime) {
        this.accountName = accountName;
        this.type = type;
        this.lastLoginTime = lastLoginTime;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public LoginConstants getType() {
        return type;
    }

    public void setType(LoginConstants type) {
        this.type = type;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * Each bucket uses integer division, so the shown number is rounded down. For example, 150,000
     * ms elapsed gives 2 plus the minutes-ago text, and 7,200,000 ms gives 2 plus the hours-ago
     * text. A login time in the future gives a negative interval and falls into the first,
     * just-now branch.
     */
    public String getLastLoginTimeText(Context context) {
        long interval = System.currentTimeMillis() - lastLoginTime;
        StringBuilder sb = new StringBuilder(context.getString(GetResUtils.getStringId(context, "edf_last_login")));
        sb.append(" ");
        if (interval < 60 * 1000) {
            sb.append(context.getString(GetResUtils.getStringId(context, "edf_just_a_moment_ago")));
        } else if (interval < 60 * 60 * 1000) {
            sb.append(interval / (60 * 1000) + context.getString(GetResUtils.getStringId(context, "edf_minutes_ago")));
        } else if (interval < 24 * 60 * 60 * 1000) {
            sb.append(interval / (60 * 60 * 1000) + context.getString(GetResUtils.getStringId(context, "edf_hours_ago")));
        } else if (interval < 7 * 24 * 60 * 60 * 1000) {
            sb.append(interval / (24 * 60 * 60 * 1000) + context.getString(GetResUtils.getStringId(context, "edf_days_ago")));
        } else {
            // From seven days on, the date is printed with the pattern from the edf_time_format
            // string, in the default locale.
            sb.append(new SimpleDateFormat(context.getString(GetResUtils.getStringId(context, "edf_time_format"))).format(new Date(lastLoginTime)));
        }
        return sb.toString();
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
