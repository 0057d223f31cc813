/*
 * Compile-time constants describing this plugin build: debug flag, package name, build type and
 * channel.
 */
package com.torrevan.plugin;

/**
 * BuildConfig
 *
 */

public final class PluginConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.torrevan.plugin";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "najia";
}
