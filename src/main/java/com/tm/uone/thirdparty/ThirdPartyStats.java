package com.tm.uone.thirdparty;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Usage statistics, handed on to the analytics service: an event id with key/value pairs. The code
 * calls it under several verbs; they all report the same way.
 */
public class ThirdPartyStats {

    public static void onEvent(Context context, String eventId, String... keyValues) {
        HashMap<String, String> values = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        MobclickAgent.onEvent(context, eventId, values);
    }

    public static void trackEvent(Context context, String eventId, String... keyValues) {
        onEvent(context, eventId, keyValues);
    }

    public static void reportEvent(Context context, String eventId, String... keyValues) {
        onEvent(context, eventId, keyValues);
    }

    public static void logEvent(Context context, String eventId, String... keyValues) {
        onEvent(context, eventId, keyValues);
    }

    public static void report(Context context, String eventId, String... keyValues) {
        onEvent(context, eventId, keyValues);
    }

    public static void reportStat(Context context, String eventId, String... keyValues) {
        onEvent(context, eventId, keyValues);
    }

    public static void recordEvent(Context context, String eventId, String... keyValues) {
        onEvent(context, eventId, keyValues);
    }

    public static void onEventWithAttributes(Context context, String eventId, String... keyValues) {
        onEvent(context, eventId, keyValues);
    }
}
