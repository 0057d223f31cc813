/*
 * Encrypts and decrypts byte arrays with AES, using two Cipher objects that are built once in the
 * static initializer from a fixed ASCII key and then shared by every caller. Encrypt and Decrypt
 * hand back the doFinal result, or null on any failure.
 */
package com.tormerel.jtlyanalytics.plugin.point.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PointAes {

    public static String ENCRYPT = "en";
    public static String DECRYPT = "de";
    private static String key = "YOUR_AES_KEY_16B";
    /**
     * Both ciphers come from getInstance("AES") with no mode or padding named, so the provider's
     * default transformation applies on both sides.
     */
    private static Cipher encrypt;
    private static Cipher decrypt;

   static {
        try {
            byte[] raw = key.getBytes("ASCII");
            SecretKeySpec keySpec = new SecretKeySpec(raw,
                    "AES");
            encrypt = Cipher
                    .getInstance("AES");
            encrypt.init(Cipher.ENCRYPT_MODE, keySpec);

            decrypt = Cipher
                    .getInstance("AES");
            decrypt.init(Cipher.DECRYPT_MODE, keySpec);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static byte[] Decrypt(byte[] data) {
        try {
            return decrypt.doFinal(data);
        } catch (Exception e) {
            return null;
        }

    }

    public static byte[] Encrypt(byte[] data) {
        try {
            return encrypt.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
