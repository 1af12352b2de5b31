package com.tm.uone;

import android.app.Application;
import android.content.Context;

import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.proxy.TMEventListener;
import com.tm.uone.common.AppConfig;
import com.tm.uone.common.FeatureSwitch;
import com.tm.uone.homepage.HomepageController;
import com.tm.uone.ordercenter.util.AppInitializer;
import com.tm.uone.ordercenter.util.DebugLog;
import com.tm.uone.ordercenter.util.UserSession;
import com.umeng.analytics.MobclickAgent;

/**
 * Application entry point. It also installs itself as the default uncaught exception handler, so
 * crashes are logged and reported before the previous handler runs.
 */
public class BrowserApp extends Application implements Thread.UncaughtExceptionHandler {
    private static HomepageController homepage = null;
    public static ProxyStateListener listener = null;
    private static Context appContext = null;
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * There is a single listener slot. A new listener replaces the old one, and null turns off the
     * ready notification.
     */
    public static void setListener(ProxyStateListener listener) {
        BrowserApp.listener = listener;
    }

    private Thread.UncaughtExceptionHandler defaultHandler;
    private static boolean ready = false;
    private static boolean enabled = false;
    private static boolean visible = true;
    private static boolean flagged = false;
    private static String tag = "";
    public static void setHomepage(HomepageController h) {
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

    public static HomepageController getHomepage() {
        return homepage;
    }

    public static void clear() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls below, which receive it.
        appContext = getApplicationContext();
        Proxy.supportWebview(this);
        Proxy.start(this, "");
        AppConfig.init(appContext);
        AppInitializer.init(appContext);
        UserSession.init(appContext);
        FeatureSwitch.init(appContext);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);

        // The previous handler is captured before it is replaced, so uncaughtException can pass
        // the crash on to it after logging.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        Proxy.setTMEventListener(new TMEventListener() {

            @Override
            public void onClientInfoChanged(int state) {
                // State 1 is treated as success, and only then is the registered listener told the
                // proxy is ready. Any other state is only logged.
                if (state == 1) {
                    if (BrowserApp.listener != null) {
                        BrowserApp.listener.onProxyReady();
                    }
                    DebugLog.log("BrowserApp", "proxy getNumber Success!!!");
                } else {
                    DebugLog.log("BrowserApp", "proxy getNumber failed!!!");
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
        // A null throwable is neither logged nor passed on.
        if (ex != null) {
            DebugLog.logException(ex);
            MobclickAgent.reportError(this, ex);

            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
