package com.tm.sdk.utils;

/**
 * Which proxy address the SDK uses: 0 the configured one (SdkConfig.proxyHost unless the proxy
 * handed another), 1 only the address the proxy handed.
 */
public class ProxyMode {
    private static int mode = 0;

    public static int getMode() {
        return mode;
    }
}
