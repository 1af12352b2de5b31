package com.tm.uone.util;

import android.text.TextUtils;

import com.tm.uone.BrowserApp;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters every request's client info carries: the request's own, the app's version and,
 * when known, the user's phone number (Base64).
 */
public class CommonParams {
    public static Map<String, String> addCommonParams(Map<String, String> custom, String phoneNumber) {
        Map<String, String> params = new HashMap<String, String>();
        if (custom != null) {
            params.putAll(custom);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            params.put("phoneNumber", phoneNumber);
        }
        params.put("versionName", BrowserApp.getVersionName());
        params.put("versionCode", String.valueOf(BrowserApp.getVersionCode()));
        return params;
    }
}
