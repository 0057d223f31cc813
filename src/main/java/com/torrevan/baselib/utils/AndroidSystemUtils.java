/*
 * Stateless static helpers. Phone-state reads return "" on any failure instead of throwing, and
 * parsing helpers return 0 or null when the input does not fit.
 */
package com.torrevan.baselib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torrevan.baselib.data.WebViewPositionBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Device, network, text and URL helpers. */
public class AndroidSystemUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Only the first display_mode/N in the URL is read, and N must be digits, so
     * "display_mode/abc" counts as absent.
     */
    private static final Pattern DISPLAY_MODE = Pattern.compile("display_mode/(\\d+)");
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    /** "" when the phone state may not be read. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getCurrentImei(Context context) {
        try {
            // getDeviceId throws SecurityException when the phone-state permission is missing, and
            // the catch turns that into "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getCurrentImsi(Context context) {
        try {
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts, so an inserted card that is locked or absent reports false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text).matches();
    }

    /** The first number in {@code text} ("Lv12" gives 12), or 0 when it has none. */
    public static int getIntFromString(String text) {
        if (text == null) return 0;
        Matcher m = DIGITS.matcher(text);
        try {
            // m.find takes the first run of digits, so "a3b45" gives 3; a run too long for an int,
            // such as "Lv99999999999", throws here and the catch returns 0.
            return m.find() ? Integer.parseInt(m.group()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The text of an asset file, or "" when it is missing. */
    public static String getAssetFileToString(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop; with a 4096-byte buffer it
            // never returns 0 before the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 whatever the asset's real encoding.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads display_mode/N from a page URL; N holds flags: 1 portrait (else landscape), 2 toolbar
     * shown, 4 toolbar at the bottom (else the top). 15 is portrait with the toolbar at the bottom.
     * Null when the URL has no display_mode.
     */
    public static WebViewPositionBean setDisplayModeValue(String url) {
        if (url == null) return null;
        Matcher m = DISPLAY_MODE.matcher(url);
        if (!m.find()) return null;
        int mode;
        try {
            mode = Integer.parseInt(m.group(1));
        } catch (NumberFormatException e) {
            // Too many digits to fit an int makes the URL count as having no display mode.
            return null;
        }
        // Each bit is tested alone and higher bits are ignored. For 15 (1+2+4+8) this gives
        // orientation 1, bar shown 1 and bar at bottom 1. For 6 it gives orientation 2
        // (landscape), bar shown 1 and bar at bottom 1.
        return new WebViewPositionBean((mode & 1) != 0 ? 1 : 2, (mode & 2) != 0 ? 1 : 0, (mode & 4) != 0 ? 1 : 0);
    }
}
