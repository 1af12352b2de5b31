package com.tm.uone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.NewHomePageContent;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.entity.StatusIdentification;
import com.tm.uone.entity.TwinkleAd;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.testing.TestServer;
import com.tm.uone.util.FileDigest;
import com.tm.uone.util.JsonUtils;
import com.tm.uone.util.UoneConstants;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * The app's start: what BrowserApp.onCreate sets up, and what the launcher screen's modules
 * (LoadActivity.initModules) and the browser's checks leave where the app reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void applicationStartPreparesPreferencesImagesAndScripts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BrowserApp);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof BrowserApp);
        AppPreferences.setNightModeEnabled(true);
        assertTrue(AppPreferences.isNightModeEnabled());
        // kept encrypted, as the app's preferences are
        assertFalse(AppPreferences.getString(AppPreferences.UONE_NIGHT_MODE_ENABLE, null, "").contains("true"));
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(AppConfig2.getInjectScript().contains("_VideoEnabledWebView"));
        assertNotNull(JsonUtils.parseObject(AppConfig2.getHomepageUrl(), NewHomePageContent.class));
    }

    @Test
    public void launcherModulesKeepTheServersAnswers() throws Exception {
        // the order of LoadActivity.initModules
        AppTaskLauncher.checkOrderUser();
        AppTaskLauncher.startResultTask();
        AppTaskLauncher.startInitTask();
        AppTaskLauncher.startHeartbeatTask();
        AppTaskLauncher.scheduleTimedTask();
        AppTaskLauncher.startDataSyncTask();
        AppTaskLauncher.uploadCrashLog();
        AppTaskLauncher.startRecordTask();
        AppTaskLauncher.startReportTask();

        TestServer.waitFor(() -> AppPreferences.getHomepageId() == 20161001 && AppPreferences.getMsgNum() == 50
                && AppPreferences.getStatusIdentification() != null && AppPreferences.getTwinkleAdConfig() != null
                && AppPreferences.getJokesJson().contains("服务器") && AppPreferences.isRuntimeFlag()
                && AppPreferences.getMediaPlayerJs().getPlayNext().length() > 0);
        assertEquals(1, AppPreferences.getHeartbeatFlag());
        assertEquals(5, AppPreferences.getHeartbeatTime());
        assertTrue(AppPreferences.isRuntimeModeOn());
        assertEquals(5, AppPreferences.getRuntimeValue());
        assertTrue(BrowserApp.isFirstRun());
        assertTrue(AppPreferences.getHomepageDataJson().contains("沃浏览器 · 免流量上网"));
        TwinkleAd ad = AppPreferences.getTwinkleAdConfig();
        assertEquals(server.url() + "/uone/img/ad.png", ad.getAdImgUrl());
        StatusIdentification status = AppPreferences.getStatusIdentification();
        assertEquals("流量充足", status.getConfigJson().getTextForTrafficAbundant());
        assertFalse(server.received("/uone/is/app/indexDataQuery").isEmpty());
        assertFalse(server.received("/uone/is/intelligentReplayConfig/configV2").isEmpty());
    }

    @Test
    public void aCrashLoggedNowIsReportedAtTheNextStart() {
        CrashLogger.writeStackTrace(new IllegalStateException("broken tab"));
        AppTaskLauncher.uploadCrashLog();
        String reported = MobclickAgent.EVENTS.get(MobclickAgent.EVENTS.size() - 1);
        assertTrue(reported.startsWith("reportError|") && reported.contains("broken tab"));
        assertFalse(new File(CrashLogger.LOG_FILE_PATH).exists());
    }

    @Test
    public void browserCheckFetchesThePatchOnceAndThenTellsTheBrowser() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // a browser screen of an earlier test in this process has heard the check's end already
        Field checked = BrowserApp.class.getDeclaredField("hotUpdateReady");
        checked.setAccessible(true);
        checked.set(null, false);
        final boolean[] ready = {false};
        BrowserApp.setHotUpdateCallback(() -> ready[0] = true);
        AppTaskLauncher.initBrowserChecks();
        TestServer.waitFor(() -> ready[0]);

        File patch = new File(UoneConstants.PATCH_DIR_PATH, "patch/readme.txt");
        assertTrue(patch.isFile());
        String md5 = OrderCenterPrefs.getHotupdateMd5();
        assertEquals(FileDigest.digestFile(new File(UoneConstants.UONE_DOWNLOAD_DIR, "patch.zip")), md5);

        AppTaskLauncher.checkBrowserUpdate();
        TestServer.waitFor(() -> server.received("/uone/is/update/hotUpdate").size() == 2);
        assertEquals(md5, server.received("/uone/is/update/hotUpdate").get(1).param("md5"));
        assertEquals(1, server.received("/uone/patch/patch.zip").size());
    }
}
