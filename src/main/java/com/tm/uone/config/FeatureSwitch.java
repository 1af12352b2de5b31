package com.tm.uone.config;

import android.content.Context;

/**
 * The scripts that switch the app's page features on: the ones shipped in the assets, and the
 * ad-control script the server sends.
 */
public class FeatureSwitch {

    public static void init(Context context) {
        AppConfig2.loadSettings(context);
    }
}
