// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry serves.
// It sends nothing: it keeps each call it is given in EVENTS ("name|arg|..."), so a test can read them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public static final List<String> EVENTS = new ArrayList<String>();

    private static void keep(String entry) {
        synchronized (EVENTS) {
            EVENTS.add(entry);
        }
    }

    public static void setDebugMode(boolean debug) {
        keep("setDebugMode|" + debug);
    }

    public static void updateOnlineConfig(Context context) {
        keep("updateOnlineConfig");
    }

    public static void reportError(Context context, Throwable error) {
        keep("reportError|" + error);
    }

    public static void reportError(Context context, String error) {
        keep("reportError|" + error);
    }

    public static void onResume(Context context) {
        keep("onResume|" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        keep("onPause|" + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        keep("onPageStart|" + page);
    }

    public static void onPageEnd(String page) {
        keep("onPageEnd|" + page);
    }

    public static void onEvent(Context context, String event) {
        keep("onEvent|" + event);
    }

    public static void onEvent(Context context, String event, String label) {
        keep("onEvent|" + event + "|" + label);
    }

    public static void onEvent(Context context, String event, Map<String, String> values) {
        keep("onEvent|" + event + "|" + values);
    }
}
