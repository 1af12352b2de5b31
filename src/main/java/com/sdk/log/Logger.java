package com.sdk.log;

import android.util.Log;

/**
 * The proxy SDK's log: one line to logcat under the caller's tag.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
