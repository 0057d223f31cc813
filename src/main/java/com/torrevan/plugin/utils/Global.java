package com.torrevan.plugin.utils;

/**
 * Values the reporters share for the life of the process.
 */
public class Global {

    /**
     * The ByteDance AppLog app id, set by StatisticsTools.setTouTiaoInit; the TT reporter reports
     * nothing while it is empty.
     */
    public static String TOUTIAO_AID = "";
}
