package com.torrevan.baselib.utils;

import android.content.Context;

/**
 * Checks account names and passwords before they are sent: IS_OK, or the reason they are refused.
 * An account name is 6 to 20 letters, digits or underscores; a password 6 to 20 visible ASCII
 * characters.
 */
public class InputCheckerUtils {

    public static final String IS_OK = "ok";

    public static String checkUsername(String username, Context context) {
        if (username == null || !username.matches("[A-Za-z0-9_]{6,20}")) {
            return "account name must be 6-20 letters, digits or _";
        }
        return IS_OK;
    }

    public static String checkPassword(String password, Context context) {
        if (password == null || !password.matches("[\\x21-\\x7E]{6,20}")) {
            return "password must be 6-20 visible characters";
        }
        return IS_OK;
    }
}
