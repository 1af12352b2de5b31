package com.tm.sdk.instrumentation;

import android.webkit.WebView;

import com.tm.sdk.proxy.ProxyConfig;
import com.tm.sdk.utils.UoneUtil;

/**
 * The app's page loads pass through here: through the proxy when it is enabled for web views.
 */
public class WebviewInstrumentation {
    public static void loadUrl(WebView view, String url) {
        view.loadUrl(ProxyConfig.isEnabled() && ProxyConfig.isWebviewSupported() ? UoneUtil.getProxifiedUrl(url) : url);
    }
}
