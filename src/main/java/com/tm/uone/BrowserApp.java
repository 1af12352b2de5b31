/*
 * Application subclass that, once per process, starts the proxy SDK and the app's config, user
 * session, feature-switch and analytics setup. It also keeps static state that other screens read
 * and write: flags, a tag, the home page task and two kinds of listener. onCreate stores the
 * application context first; getAppUid reads it and so needs onCreate to have run. The class
 * installs itself as the default uncaught-exception handler, logging and reporting each crash
 * before handing it to the handler that was default before. The hot-update callback methods share
 * one lock, so a callback hears the ready event whether it is set before or after that event.
 */
package com.tm.uone;

import android.app.Application;
import android.content.Context;

import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.proxy.TMEventListener;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.config.FeatureSwitch;
import com.tm.uone.homepage.HomePageTask;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.util.AppInitializer;
import com.tm.uone.ordercenter.util.UserSession;
import com.umeng.analytics.MobclickAgent;

public class BrowserApp extends Application implements Thread.UncaughtExceptionHandler {
    private static HomePageTask homepage = null;
    /**
     * Holds a single listener; setListener replaces any earlier one. The proxy event listener
     * installed in onCreate calls it when the SDK reports state 1.
     */
    public static ProxyStateListener listener = null;
    private static Context appContext = null;
    public static Context getAppContext() {
        return appContext;
    }

    public static void setListener(ProxyStateListener listener) {
        BrowserApp.listener = listener;
    }

    private Thread.UncaughtExceptionHandler defaultHandler;
    private static boolean ready = false;
    private static boolean enabled = false;
    private static boolean visible = true;
    private static boolean flagged = false;
    private static String tag = "";
    public static void setHomepage(HomePageTask h) {
        BrowserApp.homepage = h;
    }
    public static void setTag(String tag) {
        BrowserApp.tag = tag;
    }
    public static void setReady(boolean ready) {
        BrowserApp.ready = ready;
    }

    public static void setEnabled(boolean enabled) {
        BrowserApp.enabled = enabled;
    }

    public static boolean isVisible() {
        return visible;
    }
    public static void setVisible(boolean visible) {
        BrowserApp.visible = visible;
    }
    public static boolean isFlagged() {
        return flagged;
    }
    public static String getTag() {
        return tag;
    }
    public static void setFlagged(boolean flagged) {
        BrowserApp.flagged = flagged;
    }

    public static HomePageTask getHomepage() {
        return homepage;
    }

    public static void clear() {
    }

    // State the screens and requests share while the app runs.
    private static boolean updated = false;
    private static boolean networkReady = false;
    private static boolean initialized = false;
    private static boolean firstRun = false;
    private static boolean patchLoaded = false;
    private static boolean hotUpdateReady = false;
    private static HotUpdateCallback hotUpdateCallback = null;

    public static boolean isUpdated() {
        return updated;
    }

    public static void setUpdated(boolean updated) {
        BrowserApp.updated = updated;
    }

    public static boolean isNetworkReady() {
        return networkReady;
    }

    public static void setNetworkReady(boolean networkReady) {
        BrowserApp.networkReady = networkReady;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean initialized) {
        BrowserApp.initialized = initialized;
    }

    public static boolean isFirstRun() {
        return firstRun;
    }

    public static void setFirstRun(boolean firstRun) {
        BrowserApp.firstRun = firstRun;
    }

    public static boolean isPatchLoaded() {
        return patchLoaded;
    }

    public static void setPatchLoaded(boolean patchLoaded) {
        BrowserApp.patchLoaded = patchLoaded;
    }

    /** The version name (named so because ContextWrapper has its own getDeviceId). */
    public static String getVersionName() {
        return com.tm.uone.AppConfig2.VERSION_NAME;
    }

    public static int getVersionCode() {
        return com.tm.uone.AppConfig2.VERSION_CODE;
    }

    public static String getAppPackage() {
        return com.tm.uone.AppConfig2.PACKAGE_NAME;
    }

    public static int getAppUid() {
        // appContext is null until onCreate assigns it, so this must not be called earlier.
        return appContext.getApplicationInfo().uid;
    }

    /**
     * The callback hears when the hot-update check of this start is over; one set after that
     * hears it at once.
     */
    public static synchronized void setHotUpdateCallback(HotUpdateCallback callback) {
        hotUpdateCallback = callback;
        // Both methods hold the class lock. A callback set after onHotUpdateReady fires here at
        // once, and one set before is fired by onHotUpdateReady, so neither order misses the
        // event. Passing null clears the callback.
        if (hotUpdateReady && callback != null) {
            callback.onReady();
        }
    }

    public static synchronized void onHotUpdateReady() {
        // The flag is never reset, so every later setHotUpdateCallback call fires its callback
        // immediately.
        hotUpdateReady = true;
        if (hotUpdateCallback != null) {
            hotUpdateCallback.onReady();
        }
    }

    public interface HotUpdateCallback {
        void onReady();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls below, so getAppContext returns a context for any code
        // run after this line.
        appContext = getApplicationContext();
        Proxy.supportWebview(this);
        Proxy.start(this, "");
        AppConfig2.init(appContext);
        AppInitializer.init(appContext);
        UserSession.init(appContext);
        FeatureSwitch.init(appContext);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);

        // The handler in place before this class replaces it is saved, so uncaughtException can
        // pass each crash on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        Proxy.setTMEventListener(new TMEventListener() {

            @Override
            public void onClientInfoChanged(int state) {
                // Only state 1 counts as success and notifies the listener; any other state is
                // only logged.
                if (state == 1) {
                    if (BrowserApp.listener != null) {
                        BrowserApp.listener.onProxyReady();
                    }
                    CrashLogger.logDebug("BrowserApp", "proxy getNumber Success!!!");
                } else {
                    CrashLogger.logDebug("BrowserApp", "proxy getNumber failed!!!");
                }
            }
        });
    }

    public interface ProxyStateListener {
        void onProxyReady();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null throwable is ignored: it is neither logged nor passed on.
        if (ex != null) {
            // The crash is written to the local log and reported to analytics first, then passed
            // to the handler that was default before onCreate.
            CrashLogger.writeStackTrace(ex);
            MobclickAgent.reportError(this, ex);

            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
