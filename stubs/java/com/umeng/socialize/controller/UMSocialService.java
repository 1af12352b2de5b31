// Stand-in for Umeng social share's service (com.umeng.socialize.controller.UMSocialService), which no
// registry serves. Nothing is posted to a social network.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    /** The service's settings: one sign-on handler per request code. */
    public static class Config {
        private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();

        public synchronized UMSsoHandler getSsoHandler(int requestCode) {
            UMSsoHandler handler = handlers.get(requestCode);
            if (handler == null) {
                handler = new UMSsoHandler();
                handlers.put(requestCode, handler);
            }
            return handler;
        }
    }
}
