/*
 * Sends a periodic heartbeat report with the current page URL, using one process-wide Timer held
 * in static fields. startTimer does nothing while a timer exists or when the interval is not
 * positive. stopTimer cancels the task and the timer and clears both fields, so a later start can
 * create them again.
 */
package com.tm.uone.heartbeat;

import android.text.TextUtils;

import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.request.HeartbeatReportTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳timer，负责启动/关闭心跳上报
 */
public class HeartbeatTimer {
    public static final int FLAG_DISABLED = 1;

    private static Timer timer = null;

    private static TimerTask timerTask = null;

    /**
     * 启动
     * @param interval 时间间隔，单位（毫秒）
     */
    public static void startTimer(final long interval) {
        if (interval > 0 && timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread. When BaseActivity.mUrl is null or
                    // empty, it reports a fixed fallback host instead.
                    String url = BaseActivity.mUrl;
                    if (TextUtils.isEmpty(url)) {
                        url = "homepage.com";
                    }

                    new HeartbeatReportTask(0, url).execute();
                }
            };

            // The first report is sent one interval after starting, and later reports follow every
            // interval in milliseconds.
            timer.schedule(timerTask, interval, interval);
        }
    }

    public static void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel(); // 将原任务从队列中移除
            timerTask = null;
        }
        if (timer != null) {
            // A cancelled Timer cannot be reused, so it is also cleared so that startTimer builds
            // a new one.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
