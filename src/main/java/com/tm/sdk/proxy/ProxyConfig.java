package com.tm.sdk.proxy;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * State of the proxy SDK: whether it started, where its logs go, who the user is and which app
 * runs it. The proxy address is handed by the operator's proxy, which is not rebuilt here: none is
 * handed, so the proxy stays disabled and connections go direct.
 */
public class ProxyConfig {
    private static boolean started = false;
    private static boolean webviewSupported = false;
    private static Address currentAddress = null;
    private static FileManager fileManager = null;
    private static final UserInfo userInfo = new UserInfo();
    private static final AppInfo appInfo = new AppInfo();

    /** The SDK's folders. */
    public static class FileManager {
        private final File logDir;

        FileManager(Context context) {
            logDir = new File(context.getFilesDir(), "proxy_log");
            logDir.mkdirs();
        }

        public String getLogDir() {
            return logDir.getPath();
        }
    }

    /** The signed-in user: the token the app hands, "-" when signed out. */
    public static class UserInfo {
        private String userId = "-";

        public String getUserId() {
            return userId;
        }
    }

    /** The app that runs the SDK, as "package/version". */
    public static class AppInfo {
        private String info = "";

        public String getInfo() {
            return info;
        }
    }

    static void start(Context context) {
        fileManager = new FileManager(context);
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        appInfo.info = context.getPackageName() + "/" + version;
        started = true;
    }

    static void setUserId(String userId) {
        userInfo.userId = userId;
    }

    static void setWebviewSupported(boolean supported) {
        webviewSupported = supported;
    }

    public static boolean isWebviewSupported() {
        return webviewSupported;
    }

    public static FileManager getFileManager() {
        return fileManager;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }

    public static boolean isStarted() {
        return started;
    }

    public static boolean isEnabled() {
        return started && currentAddress != null;
    }

    public static Address getCurrentAddress() {
        return currentAddress;
    }
}
