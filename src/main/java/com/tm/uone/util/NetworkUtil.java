package com.tm.uone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tm.uone.BrowserApp;

/**
 * The state of the device's network.
 */
public class NetworkUtil {

    /**
     * The ConnectivityManager type of the connected network (ConnectivityManager.TYPE_MOBILE 0,
     * TYPE_WIFI 1, ...), or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * getNetworkType for the app's own context: 1 is Wi-Fi.
     */
    public static int getNetworkState() {
        return getNetworkType(BrowserApp.getAppContext());
    }

    public static boolean isNetworkAvailable() {
        return getNetworkState() != -1;
    }
}
