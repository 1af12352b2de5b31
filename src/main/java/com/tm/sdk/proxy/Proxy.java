package com.tm.sdk.proxy;

import android.content.Context;

import com.tm.sdk.utils.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Entry point of the proxy SDK. The operator's proxy server is not rebuilt: the SDK works from what
 * the app hands it (its context, the user's token) and from what the flow server answers.
 */
public class Proxy {
    private static TMEventListener listener;
    private static int clientState = -1;

    public static void supportWebview(Context context) {
        ProxyConfig.setWebviewSupported(true);
    }

    public static void start(Context context, String appKey) {
        Context app = context.getApplicationContext();
        SdkManager.getInstance().init(app);
        ProxyConfig.start(app);
    }

    /**
     * A listener set after the state is known hears it at once.
     */
    public static void setTMEventListener(TMEventListener listener) {
        Proxy.listener = listener;
        if (listener != null && clientState >= 0) {
            listener.onClientInfoChanged(clientState);
        }
    }

    public static void onClientInfoChanged(int state) {
        clientState = state;
        TMEventListener l = listener;
        if (l != null) {
            l.onClientInfoChanged(state);
        }
    }

    public static void doAuth(boolean force) {
    }

    /** The user's token after sign-in, "-" after sign-out. */
    public static void setUserToken(String token) {
        ProxyConfig.setUserId(token);
    }

    /**
     * The client info that the app's own requests carry: a JSON object of the given parameters with
     * the app's name, the user's token and the phone number the SDK got.
     */
    public static String getClientInfo(String app, Map<String, String> params) {
        JSONObject info = new JSONObject();
        try {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    info.put(e.getKey(), e.getValue());
                }
            }
            info.put("app", app);
            info.put("userToken", ProxyConfig.getUserInfo().getUserId());
            info.put("sdkPhoneNumber", SdkManager.getInstance().getPhoneNumber());
        } catch (JSONException e) {
        }
        return info.toString();
    }
}
