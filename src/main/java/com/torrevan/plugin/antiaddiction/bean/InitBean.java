package com.torrevan.plugin.antiaddiction.bean;

/**
 * The user's real-name record: the data of /login/realName/query and the real-name info that the
 * login hands to antiStart as JSON.
 */
public class InitBean {

    private String realNameId;
    /** "", THIRD_NOT, NPPA_NOT, NPPA_SUC or THIRD_SUC. */
    private String realNameStatus;
    /** NORMAL, NO_AUTH_GAME_TIME_LIMIT, MINOR_GAME_TIME_LIMIT or MINOR_DAILY_LIMIT. */
    private String antiAddictState;
    /** Epoch milliseconds as a string, empty when unknown. */
    private String birthday;

    public String getRealNameId() {
        return realNameId;
    }

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public String getAntiAddictState() {
        return antiAddictState;
    }

    public String getBirthday() {
        return birthday;
    }
}
