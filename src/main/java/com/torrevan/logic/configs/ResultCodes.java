package com.torrevan.logic.configs;

/**
 * Result codes: the pay page's outcomes as the game's pay callback gets them (see PayManager), and
 * an ended session. The errorCodeN constants are not used.
 */
public class ResultCodes {
        public static final int payReturned = 0;
        public static final int payUnfinished = 1;
        public static final int paySucceeded = 2;
        public static final int errorCode10 = 10;
        public static final int errorCode11 = 11;
        public static final int errorCode100 = 100;
        public static final int errorCode200 = 200;
        public static final int errorCode201 = 201;
        public static final int errorCode202 = 202;
        public static final int errorCode203 = 203;
        public static final int errorCode204 = 204;
        public static final int errorCode205 = 205;
        public static final int sessionExpired = 206;
}
