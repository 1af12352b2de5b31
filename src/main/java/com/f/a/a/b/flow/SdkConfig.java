package com.f.a.a.b.flow;

/**
 * Settings of the flow SDK.
 */
public class SdkConfig {
    public static String lastResult = "";

    /** host:port that serves the flow and log calls over plain HTTP instead of the fixed hosts; null for those. */
    public static String host = null;

    public static void setHost(String host) {
        SdkConfig.host = host;
    }
}
