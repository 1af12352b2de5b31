package com.flowsdk.android.api.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.f.a.a.b.flow.FlowApi;

/**
 * Device facts for the flow log. getImei is the flow client's own.
 */
public class DeviceIds extends com.flow.sdk.client.core.util.DeviceIds {
    public static String getAndroidOs() {
        return Build.VERSION.RELEASE;
    }

    /** "3/4G" on a mobile network, "wifi" on another, "" with none. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "3/4G" : "wifi";
    }

    public static String getRequestTime() {
        return FlowApi.formatTimestamp();
    }
}
