package com.tm.uone;

/**
 * Configuration for the app.
 */
public final class AppConfig2 {
    /**
     * Compile-time constants; callers inline them and must be rebuilt when they change.
     */
    public static final String PACKAGE_NAME = "com.tm.uone";
    public static final int VERSION_CODE = 57;
    public static final String VERSION_NAME = "2.3.3";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "百度";
}
