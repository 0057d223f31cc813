package com.torrevan.cmge.plugin;

public final class BuildConfig {
    public static final boolean isDebug = false;
    public static final String appId = "com.torrevan.cmge.plugin";
    public static final String buildType = "release";
    public static final String sdkLogUrl = "https://collector.example";
    public static final String sdkLogUrlBackup = "https://collector.example";
    public static final String sdkLogUrlFallback = "https://collector.example";
    public static final String gatewayUrl = "https://gateway.example";
    public static final String gatewayUrlBackup = "https://gateway.example";
    public static final String gatewayUrlFallback = "https://gateway.example";
    public static final String gatewayUrlAlt = "https://gateway.example";
    public static final String buildDate = "2022-04-08_10-43";
    public static final String versionName = "1.4.8";
}
