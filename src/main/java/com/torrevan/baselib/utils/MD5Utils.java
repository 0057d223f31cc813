/*
 * Turns a string into the lowercase 32-character hex form of its MD5 digest, in two variants that
 * differ in charset and failure value.
 */
package com.torrevan.baselib.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * md5 key32位
     */
    public static String getMd5Str(String str) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("UTF-8"));
            byte bs[] = digest.digest();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bs.length; i++) {
                // Bytes below 0x10 give one hex digit, so a 0 is padded in; e.g. byte 0x0a gives
                // "a" and is written "0a", keeping 16 bytes at 32 characters.
                if (Integer.toHexString(0xFF & bs[i]).length() == 1) {
                    buffer.append("0").append(Integer.toHexString(0xFF & bs[i]));
                } else {
                    buffer.append(Integer.toHexString(0xFF & bs[i]));
                }

            }
            return buffer.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        // An empty string signals failure here, whereas md5 returns null.
        return "";
    }

    public static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset rather than the explicit UTF-8 of
            // getMd5Str, and a null string throws before hashing.
            byte[] digests = digest.digest(string.getBytes());
            StringBuffer buffer = new StringBuffer();
            for (byte b : digests) {
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                buffer.append(s);
            }
            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

}
