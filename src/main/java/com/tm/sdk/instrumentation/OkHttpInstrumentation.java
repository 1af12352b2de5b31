/*
 * Static helpers that route OkHttp traffic through the proxy that ProxyUtils returns. Each entry
 * point sets that proxy on the client before the client creates a call or opens a connection, or
 * before a new client is handed back. When ProxyUtils returns null, the client keeps whatever
 * proxy it already had.
 */
package com.tm.sdk.instrumentation;

import com.sdk.log.Logger;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.tm.sdk.utils.ProxyUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;

public class OkHttpInstrumentation {
   private static final String TAG = OkHttpInstrumentation.class.getSimpleName();

    /**
     * Runs again for every call and connection, so a proxy that ProxyUtils starts returning later
     * is also applied to clients built earlier.
     */
    private static void applyProxy(final OkHttpClient client) {
       if (client != null) {
           client.getProxy();
           final Proxy proxy = ProxyUtils.getProxy();
           if (proxy != null) {
               client.setProxy(proxy);
           }
       }
   }

   public static Call newCall(final OkHttpClient client, final Request request) {
       applyProxy(client);
       return client.newCall(request);
   }

    public static OkHttpClient newOkHttpClient() throws IOException,
            UnknownHostException {
        Logger.log(TAG, "OkHttpClient new");
        OkHttpClient client = new OkHttpClient();
        final Proxy proxy = ProxyUtils.getProxy();
        if (proxy != null) {
            client.setProxy(proxy);
        }
        return client;
    }
   
   public static HttpURLConnection open(final OkUrlFactory factory, final URL url) {
       if (factory != null) {
           applyProxy(factory.client());
       }
       return factory.open(url);
   }
}
