// Stand-in for Crosswalk's cookie manager (org.xwalk.core.XWalkCookieManager); Crosswalk is served by no
// registry. It hands on to the platform's cookie store, android.webkit.CookieManager.
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {
    private final CookieManager cookies = CookieManager.getInstance();

    public void setAcceptCookie(boolean accept) {
        cookies.setAcceptCookie(accept);
    }

    public void removeAllCookie() {
        cookies.removeAllCookies(null);
    }

    public String getCookie(String url) {
        return cookies.getCookie(url);
    }
}
