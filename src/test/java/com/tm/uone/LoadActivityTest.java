package com.tm.uone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * The start screen: the guide of a first launch, the splash ad of later ones, links handed to the
 * app.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Launches the start screen as a new process would, and gives the screen it opens next. */
    static Intent launch(Intent intent) throws Exception {
        return shadowOf(start(intent)).getNextStartedActivity();
    }

    private static LoadActivity start(Intent intent) throws Exception {
        return started(intent).get();
    }

    private static ActivityController<LoadActivity> started(Intent intent) throws Exception {
        Field launchDone = LoadActivity.class.getDeclaredField("launchDone");
        launchDone.setAccessible(true);
        launchDone.set(null, false);
        BrowserActivity.isActive = false;
        return Robolectric.buildActivity(LoadActivity.class, intent).setup();
    }

    /** The text of the app's last toast (its own layout). */
    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadActivity.class);
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseStartButtonOpensTheBrowser() throws Exception {
        LoadActivity load = start(launcherIntent());
        ViewPager guide = (ViewPager) load.findViewById(R.id.viewpager_loadpage);
        assertEquals(4, guide.getAdapter().getCount());
        for (int page = 1; page < 4; page++) {
            guide.setCurrentItem(page, false);
        }
        load.findViewById(R.id.tv_welcome).performClick();
        assertEquals(BrowserApp.getVersionName() + BrowserApp.getVersionCode(), AppPreferences.getPlayLoginGuideVersion());
        Intent main = shadowOf(load).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("LoadActivity", main.getStringExtra("comefrom"));
        assertNull(start(launcherIntent()).findViewById(R.id.viewpager_loadpage));
    }

    @Test
    public void laterLaunchesShowTheFetchedSplashAdUntilSkipTimeoutOrTap() throws Exception {
        AppPreferences.setPlayLoginGuideVersion(BrowserApp.getVersionName() + BrowserApp.getVersionCode());
        // a start fetches the ad and its picture for the next one
        start(launcherIntent());
        TestServer.waitFor(() -> AppPreferences.getTwinkleAdConfig() != null
                && ImageLoader.getInstance().getDiskCache().get(AppPreferences.getTwinkleAdConfig().getAdImgUrl()).exists());

        LoadActivity load = showAd();
        load.findViewById(R.id.tv_login_ad).performClick();
        assertEquals("LoadActivity", shadowOf(load).getNextStartedActivity().getStringExtra("comefrom"));

        load = showAd();
        load.findViewById(R.id.img_login_ad).performClick();
        assertEquals("http://www.example.com/ad", shadowOf(load).getNextStartedActivity().getStringExtra("url"));

        final LoadActivity shown = showAd();
        assertNull(shadowOf(shown).getNextStartedActivity());
        long start = System.currentTimeMillis();
        TestServer.waitFor(() -> shown.isFinishing());
        assertTrue(System.currentTimeMillis() - start >= AppPreferences.getTwinkleAdConfig().getAdTime() * 1000 - 100);
        assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

        // Back during the ad closes the splash for good: its countdown opens nothing afterwards
        ActivityController<LoadActivity> left = started(launcherIntent());
        assertEquals(View.VISIBLE, left.get().findViewById(R.id.img_login_ad).getVisibility());
        left.pause().stop().destroy();
        Thread.sleep(AppPreferences.getTwinkleAdConfig().getAdTime() * 1000 + 500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(left.get().isFinishing());
    }

    private static LoadActivity showAd() throws Exception {
        LoadActivity load = start(launcherIntent());
        assertEquals(View.VISIBLE, load.findViewById(R.id.img_login_ad).getVisibility());
        return load;
    }

    @Test
    public void linksHandedToTheAppOpenInTheBrowserButLocalFilesAreRefused() throws Exception {
        AppPreferences.setPlayLoginGuideVersion(BrowserApp.getVersionName() + BrowserApp.getVersionCode());
        Intent main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/a.html"))
                .setClass(RuntimeEnvironment.getApplication(), LoadActivity.class));
        assertEquals("http://news.example/a.html", main.getStringExtra("url"));
        MainActivity browser = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("http://news.example/a.html", browser.getCurrentTab().getWebView().getUrl());

        start(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.html"))
                .setClass(RuntimeEnvironment.getApplication(), LoadActivity.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_blocked_local), toastText());

        browser.handleIntent(new Intent().putExtra("url", "uone://jump_FAQ"));
        Intent faq = shadowOf(browser).getNextStartedActivity();
        assertEquals("http://help.example/faq.html", faq.getStringExtra("url"));
        assertTrue(browser.getCurrentTab().getDisplayMode() == 0);
    }
}
