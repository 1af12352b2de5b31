/*
 * Base for the app's activities that tracks whether the whole app is in the foreground through the
 * static isActive flag, which every subclass shares. The first onResume while the flag is false
 * marks the app active, sends heartbeat code 1 and starts the timer. onStop, once no activity of
 * the app is in front, clears the flag, sends code 2 and stops the timer. Both heartbeat steps
 * need the stored heartbeat flag to be 1.
 */
package com.tm.uone.baseclass;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tm.sdk.proxy.Proxy;
import com.tm.uone.AppTaskLauncher;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.heartbeat.HeartbeatTimer;
import com.tm.uone.request.HeartbeatReportTask;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NightModeUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 自定义基类，所有的Activity继承
 */

public class BaseActivity extends Activity {

    /**
     * Static, so the URL last set by any activity is the one every heartbeat reports.
     */
    public static String mUrl;
    public static boolean isActive = false;
    private boolean mIsFirstStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; any exception is discarded so the activity is still created.
        try {
            Proxy.doAuth(false);
        } catch (Exception e) {

        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 在activity 的 onResume 回调中加入
        if (!isActive)
        {
            isActive = true;
            if (AppPreferences.getHeartbeatFlag() == 1)
            {
                postHeartBeat(1);
                // The stored interval is in minutes, so 5 gives 5*60*1000 = 300000 ms.
                HeartbeatTimer.startTimer(AppPreferences.getHeartbeatTime() * 60 * 1000L);
            }
            // mIsFirstStart is per instance, so browser checks run when the app returns on an
            // activity that has resumed before, not on a newly created one.
            if (!mIsFirstStart) {
                AppTaskLauncher.initBrowserChecks();
            }
        }
        if (mIsFirstStart) {
            NightModeUtils.applyNightMode(this);
            mIsFirstStart = false;
        }
    }

    @Override
    protected void onStop() {
        // Checked before super.onStop; if another of the app's activities is in front, the
        // heartbeat keeps running.
        if (!BrowserUtils.isAppForeground(this))
        {
            isActive = false;
            if (AppPreferences.getHeartbeatFlag() == 1)
            {
                postHeartBeat(2);
                HeartbeatTimer.stopTimer();
            }
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * con is 1 on becoming active and 2 on leaving the foreground; an empty URL is replaced by a
     * default host first.
     */
    private static void postHeartBeat(int con) {
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = "homepage.com";
        }
        new HeartbeatReportTask(con, mUrl).execute();
    }

    public void setCurrentUrl(String mcurrentUrl) {
        mUrl = mcurrentUrl;
    }
}
