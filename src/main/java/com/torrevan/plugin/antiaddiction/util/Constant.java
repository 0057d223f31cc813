package com.torrevan.plugin.antiaddiction.util;

import android.app.Activity;

/**
 * The anti-addiction plugin's state: the switches that init sets from the real-name config, and
 * the session that antiStart sets after a login.
 */
public class Constant {

    // Set by init; reset() keeps them.
    public static String APP_PACKAGE_NAME = "";
    public static boolean NEEDLOGINAUTH;
    public static boolean NEEDPAYAUTH;
    public static boolean GAMETIMELIMIT;
    /** Seconds between two online-time reports. */
    public static int REPORTINTERVAL = 60;
    public static int GAME_TIME_LIMIT_TYPE;
    public static String AUTHURL = "";

    // Set by antiStart; cleared by reset().
    public static String USERID = "";
    public static String USER_TOKEN = "";
    public static Activity CONTEXT;
    public static String SERVER_URL = "";
    public static String gameConventionUrl = "";
    public static String childRuleUrl = "";
    public static String privacyAgreementUrl = "";
    public static String userAgreementUrl = "";
    public static String userMobile = "";
    public static boolean isShowLogo;
    public static String REAL_NAME_ID = "";
    public static String REAL_NAME_STATE = "";

    /** Clears the session of the user who leaves. */
    public static void reset() {
        USERID = "";
        USER_TOKEN = "";
        CONTEXT = null;
        SERVER_URL = "";
        gameConventionUrl = "";
        childRuleUrl = "";
        privacyAgreementUrl = "";
        userAgreementUrl = "";
        userMobile = "";
        isShowLogo = false;
        REAL_NAME_ID = "";
        REAL_NAME_STATE = "";
    }
}
