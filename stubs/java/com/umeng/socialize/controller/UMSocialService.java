// Stand-in for Umeng social share's service (com.umeng.socialize.controller.UMSocialService), which no
// registry serves. Nothing is posted to a social network: a share to a platform that was set up is kept.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UMSocialService {
    private final Config config = new Config();
    /** The shares posted: platform, title, content, url. */
    public final List<String[]> posted = Collections.synchronizedList(new ArrayList<String[]>());

    public Config getConfig() {
        return config;
    }

    /** Posts a share to a platform; false when the platform was not set up. */
    public boolean postShare(Context context, SHARE_MEDIA platform, String title, String content, String url) {
        if (!config.hasPlatform(platform)) {
            return false;
        }
        posted.add(new String[] {platform.name(), title, content, url});
        return true;
    }

    /** The service's settings: the platforms set up, one sign-on handler per request code. */
    public static class Config {
        private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();
        private final Set<SHARE_MEDIA> platforms = new HashSet<SHARE_MEDIA>();

        public synchronized UMSsoHandler getSsoHandler(int requestCode) {
            UMSsoHandler handler = handlers.get(requestCode);
            if (handler == null) {
                handler = new UMSsoHandler();
                handlers.put(requestCode, handler);
            }
            return handler;
        }

        public synchronized void addPlatforms(SHARE_MEDIA... media) {
            Collections.addAll(platforms, media);
        }

        public synchronized boolean hasPlatform(SHARE_MEDIA media) {
            return platforms.contains(media);
        }
    }
}
