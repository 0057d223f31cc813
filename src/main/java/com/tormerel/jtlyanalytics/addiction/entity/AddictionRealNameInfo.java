package com.tormerel.jtlyanalytics.addiction.entity;

import com.tormerel.jtlyanalytics.utils.Logger;

/**
 * The player's real-name age type: not verified, adult, or any other value for a minor.
 */
public class AddictionRealNameInfo {

    public static final int AGE_TYPE_UN_REALNAME = 0;
    public static final int AGE_TYPE_ADULT = 1;

    private final int realNameAgeType;

    public AddictionRealNameInfo(int realNameAgeType) {
        this.realNameAgeType = realNameAgeType;
    }

    public int getRealNameAgeType() {
        return realNameAgeType;
    }

    public void debugRealNameType() {
        Logger.print_red("realNameAgeType = " + realNameAgeType);
    }
}
