package com.tm.sdk.utils;

/**
 * Settings of the proxy SDK. The proxy runs on the device itself.
 */
public class SdkConfig {
    public static String proxyHost = "127.0.0.1";
}
