package com.tm.uone.ordercenter.util;

import android.content.Context;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.util.CipherUtil;

/**
 * Prepares the app's stores at its start, and reads what the points shop sends encrypted.
 */
public class AppInitializer {

    public static void init(Context context) {
        AppPreferences.init(context);
    }

    public static String decrypt(String key, String data) throws Exception {
        return CipherUtil.decrypt(key, data);
    }
}
