package com.torrevan.baselib.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the package's channel settings from the assets file edf_channel.properties: the channel
 * sort id, whether this is the open edition (no customer-service link), and the captcha app id.
 */
public class AssetsUtils {

    private static final String FILE = "edf_channel.properties";

    private static String read(Context context, String key) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(FILE)) {
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties.getProperty(key, "").trim();
    }

    public static String getChannelSortId(Context context) {
        return read(context, "channelSortId");
    }

    public static boolean getOpenEdition(Context context) {
        return Boolean.parseBoolean(read(context, "openEdition"));
    }

    public static String getCaptchaAppId(Context context) {
        return read(context, "captchaAppId");
    }
}
