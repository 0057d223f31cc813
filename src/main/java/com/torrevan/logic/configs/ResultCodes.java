package com.torrevan.logic.configs;

/**
 * Every constant's value equals the number in its name, so they cannot be told apart by value
 * alone.
 */
public class ResultCodes {
        public static final int errorCode0 = 0;
        public static final int errorCode1 = 1;
        public static final int errorCode2 = 2;
        public static final int errorCode10 = 10;
        public static final int errorCode11 = 11;
        public static final int errorCode100 = 100;
        public static final int errorCode200 = 200;
        public static final int errorCode201 = 201;
        public static final int errorCode202 = 202;
        public static final int errorCode203 = 203;
        public static final int errorCode204 = 204;
        public static final int errorCode205 = 205;
        public static final int errorCode206 = 206;
}
