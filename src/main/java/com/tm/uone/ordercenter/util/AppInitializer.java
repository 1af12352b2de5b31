package com.tm.uone.ordercenter.util;

import android.content.Context;

import com.tm.uone.config.AppPreferences;

/**
 * Prepares the app's stores at its start.
 */
public class AppInitializer {

    public static void init(Context context) {
        AppPreferences.init(context);
    }
}
