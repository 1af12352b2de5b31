package com.tm.uone.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the app keeps in its preferences: AES with a 128-bit key made from the MD5 of
 * the given key text (the app's package name when none is given), as Base64 text.
 */
public class CipherUtil {
    private static final String KEY = "com.tm.uone";

    public static String encrypt(String key, String text) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }

    public static String encrypt(String text) throws Exception {
        return encrypt(KEY, text);
    }

    public static String encrypt(boolean value) throws Exception {
        return encrypt(String.valueOf(value));
    }

    public static String encrypt(int value) throws Exception {
        return encrypt(String.valueOf(value));
    }

    public static String encrypt(long value) throws Exception {
        return encrypt(String.valueOf(value));
    }

    public static String encrypt(float value) throws Exception {
        return encrypt(String.valueOf(value));
    }

    public static String decrypt(String data) throws Exception {
        return decrypt(KEY, data);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
