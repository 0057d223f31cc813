/*
 * Encrypts and decrypts UTF-8 strings with AES through one lazily created instance that holds a
 * key and a pair of ciphers built once in init. The static DO_* helpers do the String, byte and
 * Base64 conversion and reach the ciphers through getInstance(). Empty input returns early, and
 * failures are printed and swallowed: the helpers return "" or null rather than throw.
 */
package com.torrevan.baselib.encrypt;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SE {
    /**
     * The ASCII bytes of KEY are used directly as the AES key. Cipher init needs 16, 24 or 32
     * bytes; otherwise init fails and both ciphers stay null.
     */
    private static String KEY = "YOUR_AES_KEY_16B";

    private static SE instance;
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private SecretKeySpec keySpec;

    private SE(){
        init();
    }

    /**
     * Synchronized so that concurrent first calls construct one instance, and so one pair of
     * ciphers.
     */
    public static synchronized SE getInstance(){
        if(null == instance){
            instance = new SE();
        }
        return instance;
    }

    /**
     * Returns "" both for empty input and for any failure. Base64.DEFAULT wraps lines and ends
     * with a newline, which DO_DECRYPT_BASE64's decode accepts.
     */
    public static String DO_ENCRYPT_BASE64(String str){
        String encrypted_base64_str = "";
        if(TextUtils.isEmpty(str)){
            return encrypted_base64_str;
        }
        try{
            byte[] toEncrypt_utf8 = str.getBytes("utf-8");
            byte[] encryptResult = getInstance().encrypt(toEncrypt_utf8);
            encrypted_base64_str = Base64.encodeToString(encryptResult, Base64.DEFAULT);
        }catch (Exception e){
            e.printStackTrace();
        }
        return encrypted_base64_str;
    }

    /**
     * Unlike the Base64 variant, this returns null for empty input or for failure.
     */
    public static byte[] DO_ENCRYPT(String str){
        byte[] encryptResult = null;
        if(TextUtils.isEmpty(str)){
            return encryptResult;
        }
        try{
            byte[] toEncrypt_utf8 = str.getBytes("utf-8");
            encryptResult = getInstance().encrypt(toEncrypt_utf8);
        }catch (Exception e){
            e.printStackTrace();
        }
        return encryptResult;
    }

    public static String DO_DECRYPT_BASE64(String str){
        String resultStr = "";
        if(TextUtils.isEmpty(str)){
            return resultStr;
        }
        try{
            byte[] decodeBase64 = Base64.decode(str, Base64.DEFAULT);
            // If decrypt fails it returns null, and the later String construction throws; the
            // catch turns that into "".
            byte[] decodeResult_utf8 = getInstance().decrypt(decodeBase64, 0, decodeBase64.length);
            resultStr = new String(decodeResult_utf8, "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return resultStr;
    }

    public static String DO_DECRYPT(byte[] bytes){
        String resultStr = "";
        // Null or zero-length input returns "" without creating the singleton.
        if((null == bytes) || (bytes.length <= 0)){
            return resultStr;
        }
        try{
            byte[] decodeResult_utf8 = getInstance().decrypt(bytes, 0, bytes.length);
            // If decrypt returns null, reading its length throws, and the catch turns that into
            // "".
            if(decodeResult_utf8.length > 0){
                resultStr = new String(decodeResult_utf8, "utf-8");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return resultStr;
    }
    /**
     * Exceptions are only printed, so after a failed init the cipher fields stay null and every
     * later encrypt or decrypt returns null.
     */
    private void init(){
        try{
            byte[] rawBytes = KEY.getBytes("ASCII");
            keySpec = new SecretKeySpec(rawBytes, "AES");

            // "AES" alone leaves the mode and padding to the provider's default. Decryption
            // round-trips only because both ciphers use the same transformation and key.
            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);

            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // One Cipher serves every request thread, and a Cipher is not thread-safe.
    public synchronized byte[] encrypt(byte[] bytes){
        byte[] encryptResult = null;
        if((null == bytes) || (bytes.length <= 0)){
            return encryptResult;
        }
        try{

            // doFinal resets the cipher to its initialised state, which is what lets one cipher be
            // reused for every call.
            encryptResult = encryptCipher.doFinal(bytes);
        }catch (Exception e){
            e.printStackTrace();
        }
        return encryptResult;
    }

    public synchronized byte[] decrypt(byte[] bytes, int offset, int length){
        byte[] decryptResult = null;
        // Only length is checked. If offset and length reach outside bytes, doFinal throws, and
        // the caught exception yields null.
        if((null == bytes) || (length <= 0)){
            return decryptResult;
        }
        try{
            decryptResult = decryptCipher.doFinal(bytes, offset, length);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return decryptResult;
    }
}
