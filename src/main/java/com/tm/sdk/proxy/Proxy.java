package com.tm.sdk.proxy;

import android.content.Context;

import com.f.a.a.b.flow.FlowApi;
import com.f.a.a.b.http.HttpClientHolder;
import com.f.a.a.b.http.HttpPoster;
import com.f.a.a.b.store.impl.SdkStatusStore;
import com.flow.sdk.client.core.phone.PhoneListener;
import com.loopj.android.http.AsyncHttpClient;
import com.tm.sdk.model.UrlRequestQueue;
import com.tm.sdk.request.RequestTask;
import com.tm.sdk.utils.SdkManager;

import org.json.JSONArray;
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
    private static String appKey = "";

    public static void supportWebview(Context context) {
        ProxyConfig.setWebviewSupported(true);
    }

    /**
     * Starts the SDK: the flow log gets its HTTP client, and the URL list (with the phone number)
     * is asked for.
     */
    public static void start(Context context, String appKey) {
        Context app = context.getApplicationContext();
        Proxy.appKey = appKey;
        SdkManager.getInstance().init(app);
        ProxyConfig.start(app);
        AsyncHttpClient client = new AsyncHttpClient();
        HttpClientHolder.init(app, client);
        HttpPoster.setClient(client);
        doAuth(true);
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

    /**
     * Asks for the URL list again when forced; else only restarts a queue whose current call has
     * stalled.
     */
    public static void doAuth(boolean force) {
        if (ProxyConfig.isStarted()) {
            Context context = SdkManager.getContext();
            UrlRequestQueue.enqueue(context,
                    force ? new RequestTask(1, context.getPackageName(), appKey, "", null, null, null, null) : null);
        }
    }

    /**
     * When the URL list came empty or unreadable: asks the flow client for it, and applies the list
     * it keeps (the new one, or the last one it had).
     */
    public static void doXiaowoGetUrlList() {
        Context context = SdkManager.getContext();
        final SdkStatusStore store = new SdkStatusStore(context);
        FlowApi.getH5UrlList(context, "", store.getCpid(), store.getAppid(), new PhoneListener() {
            @Override
            public void onResponse(String rescode) {
                try {
                    UrlRequestQueue.applyUrlConfig(new JSONArray(store.getH5UrlList()));
                } catch (JSONException e) {
                }
            }
        });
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
