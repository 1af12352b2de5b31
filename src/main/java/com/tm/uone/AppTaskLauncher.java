package com.tm.uone;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.heartbeat.HeartbeatTimer;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.log.LogManager;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.request.ConfigCheckTask;
import com.tm.uone.request.FeedbackConfigRequest;
import com.tm.uone.request.FunctionCheckRequest;
import com.tm.uone.request.HeartbeatReportTask;
import com.tm.uone.request.HotUpdateCheckRequest;
import com.tm.uone.request.IndexPagesRequest;
import com.tm.uone.request.JokeRequest;
import com.tm.uone.request.NewHomePageRequest;
import com.tm.uone.request.PlayerJsQueryRequest;
import com.tm.uone.request.StatusQueryTask;
import com.tm.uone.request.TwinkleAdRequest;
import com.tm.uone.usercenter.NetTrafficMonitor;
import com.tm.uone.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * The app's background work: what the launcher screen starts on each creation, what the browser
 * checks at its start and on each return from the background, and what runs again once the user
 * has signed in or ordered (the region-dependent data). The requests keep their answers where the
 * app reads them, so none needs a callback here.
 */
public class AppTaskLauncher {

    /** The user's traffic status display. */
    public static void checkOrderUser() {
        new StatusQueryTask().sendRequest();
    }

    public static void startOrderTask() {
        checkOrderUser();
    }

    /** The splash ad the next start shows. */
    public static void startResultTask() {
        new TwinkleAdRequest(OrderCenterPrefs.getRegionCode(), OrderCenterPrefs.getIspCode()).sendRequest();
    }

    /** The home page and the function switches. */
    public static void startInitTask() {
        new NewHomePageRequest().sendRequest();
        new FunctionCheckRequest().sendRequest();
    }

    /** The app's configuration, which holds the heartbeat's switch and interval. */
    public static void startHeartbeatTask() {
        new ConfigCheckTask().sendRequest();
    }

    /** The heartbeat timer, when the configuration has the heartbeat on (interval in minutes). */
    public static void scheduleTimedTask() {
        if (AppPreferences.getHeartbeatFlag() == 1) {
            HeartbeatTimer.startTimer(AppPreferences.getHeartbeatTime() * 60 * 1000L);
        }
    }

    /** Discovery pages, jokes, the feedback page and the player's scripts. */
    public static void startDataSyncTask() {
        new IndexPagesRequest().sendRequest();
        new JokeRequest().executeTask();
        new FeedbackConfigRequest().sendRequest();
        new PlayerJsQueryRequest().sendRequest();
    }

    /**
     * The crash logs written since the last start go to the analytics service, then are removed.
     */
    public static void uploadCrashLog() {
        byte[] log = FileUtil.collectLogBytes();
        if (log != null) {
            MobclickAgent.reportError(BrowserApp.getAppContext(), new String(log));
            FileUtil.deleteFileRecursive(new File(CrashLogger.LOG_DIR_PATH));
            FileUtil.deleteFile(CrashLogger.LOG_FILE_PATH);
        }
    }

    /** The log writer, started before the first line is logged, and the traffic records. */
    public static void startRecordTask() {
        LogManager.getInstance().startWorker();
        NetTrafficMonitor.getInstance().start();
    }

    /** The heartbeat of the app's start; the timer sends the next ones. */
    public static void startReportTask() {
        if (AppPreferences.getHeartbeatFlag() == 1) {
            new HeartbeatReportTask(HeartbeatReportTask.SERVER_HEART, "homepage.com").executeTask();
        }
    }

    /**
     * The hot-update check; when it is over, BrowserApp tells its callback (the browser then loads
     * the user's info and the app's configuration).
     */
    public static void checkBrowserUpdate() {
        new HotUpdateCheckRequest().sendRequest();
    }

    public static void initBrowserChecks() {
        checkBrowserUpdate();
    }

    public static void launch() {
        initBrowserChecks();
    }

    /** What depends on the user's region and carrier, once they are known. */
    public static void startFirstRunTasks() {
        startResultTask();
        startInitTask();
        startDataSyncTask();
    }
}
