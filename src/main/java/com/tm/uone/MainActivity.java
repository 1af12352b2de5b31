package com.tm.uone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.webkit.CookieManager;

import com.baidu.android.pushservice.PushManager;

import org.xwalk.core.XWalkCookieManager;

/**
 * app主页
 */
public class MainActivity extends BrowserActivity{
    SharedPreferences settings2;
    CookieManager cookieManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Push registration is started before the settings are read; it runs on its own thread.
        initializeApp();
        settings2 = getSharedPreferences("settings", 0);

        if(!TextUtils.isEmpty(getIntent().getAction())&& getIntent().getAction().equals("android.intent.action.VIEW")) {
            handleIntent(getIntent());
        }
    }

    /*******************初始化百度推送***********************/
    public void initializeApp() {
        // Any failure in push startup is swallowed, so the app keeps running without push.
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    PushManager.startWork(getApplicationContext(),
                            0,
                            "YOUR_BAIDU_PUSH_API_KEY");
                }
                catch (Exception e)
                {

                }
            }
        };

        t.start();
    }

    @Override
    public void onInitComplete() {

        // Loaded here as well in case onCreate has not assigned it yet.
        if (null == settings2) {

            settings2 = getSharedPreferences("settings", 0);
        }

        XWalkCookieManager cookieManager = new XWalkCookieManager();

        // Cookies are accepted when no preference has been stored.
        boolean enableCookies = settings2.getBoolean("cookies", true);


        cookieManager.setAcceptCookie(enableCookies);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is handled before the superclass sees it.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void addHistory(String url, String title) {
        super.addHistory(url, title);
        // The superclass always records the entry; the local history is updated only when no-trace
        // browsing is off.
        if(!settings2.getBoolean("isNotraceBrowsing",false)){
            updateHistory(url, title);
        }
    }

    @Override
    public boolean isPrivateMode() {
        return false;
    }

    @Override
    public void closeActivity() {
        // Closing moves the task to the back instead of finishing it, so the browser state stays
        // in memory.
        moveTaskToBack(true);
    }
}
