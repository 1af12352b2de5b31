package com.tm.sdk.utils;

import com.tm.sdk.proxy.ProxyConfig;

import java.net.Proxy;

public class ProxyUtils {
    /**
     * The proxy that connections go through, or null to go direct: null until the proxy is
     * enabled.
     */
    public static Proxy getProxy() {
        return ProxyConfig.isEnabled() ? new Proxy(Proxy.Type.HTTP, UoneUtil.getAddress().toSocketAddress()) : null;
    }
}
