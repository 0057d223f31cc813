/*
 * Fixed build settings for the logic package: a release build with debug off, on the "najia"
 * channel.
 */
package com.torrevan.logic;

public final class LogicBuildConfig {
    public static final boolean isDebug = false;
    public static final String packageName = "com.torrevan.logic";
    public static final String buildType = "release";
    public static final String channel = "najia";
}
