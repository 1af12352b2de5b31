package com.tm.uone.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.ordercenter.OrderScreens;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.testing.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URL;

import stubserver.StubServer;

/**
 * The app-update check, asked for by hand (UrlRouter's check-update link, as the menu and settings
 * ask) and from the pop-up chain with the server's remind strategy.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private StubServer server;
    private Activity host;
    private final boolean[] handedOn = {false};
    private final PopWindowHandler next = new PopWindowHandler() {
        @Override
        public void show2(Context context, boolean finishNotify) {
            handedOn[0] = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        PopupChainTest.set(AppUpdateDialog.class, null, "updateHandled", false);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void manualCheckDownloadsTheNewVersionAndHandsItToTheInstaller() throws Exception {
        offer(new JSONObject().put("remindStrategy", 2));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 100, 100);
        OrderCenterPrefs.setHotupdateMd5("patched");

        UrlRouter.handleUrl(host, UrlRouter.JUMP_CHECK_UPDATE);
        TestServer.waitFor(() -> "发现新版本".equals(OrderScreens.dialogTitle()));
        assertEquals("修复了已知问题", OrderScreens.dialogText(R.id.tv_description));
        Dialog offer = ShadowDialog.getLatestDialog();
        PopupChainTest.click(R.id.tv_commit);
        assertFalse(offer.isShowing());
        TestServer.waitFor(() -> host.getString(R.string.download_success).equals(OrderScreens.dialogText(R.id.tv_tip)));
        assertEquals("100%", OrderScreens.dialogText(R.id.tv_percent));
        PopupChainTest.click(R.id.tv_commit);

        Intent install = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apkSize(), new File(install.getData().getPath()).length());
        assertEquals("", OrderCenterPrefs.getHotupdateMd5());
    }

    @Test
    public void manualCheckSaysWhenThereIsNothingNewOrNoNetwork() throws Exception {
        UrlRouter.handleUrl(host, UrlRouter.JUMP_CHECK_UPDATE);
        TestServer.waitFor(() -> host.getString(R.string.check_version_latest).equals(OrderScreens.toast()));

        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UrlRouter.handleUrl(host, UrlRouter.JUMP_CHECK_UPDATE);
        assertEquals(host.getString(R.string.check_version_failed_network_issue), OrderScreens.toast());
        assertEquals(1, server.received("/uone/is/update/appUpdate").size());
    }

    @Test
    public void chainFollowsTheRemindStrategy() throws Exception {
        // no room for the package: the chain goes on
        offer(new JSONObject().put("remindStrategy", 2));
        check();
        assertTrue(handedOn[0]);
        assertEquals(host.getString(R.string.upgrade_failure_as_no_enough_space), OrderScreens.toast());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 100, 100);

        // 1: once, until the strategy changes
        offer(new JSONObject().put("remindStrategy", 1));
        check();
        assertEquals("发现新版本", OrderScreens.dialogTitle());
        PopupChainTest.click(R.id.tv_cancel);
        assertTrue(handedOn[0]);
        check();
        assertNull(OrderScreens.dialogTitle());
        assertTrue(handedOn[0]);

        // 3: on the listed starts only
        offer(new JSONObject().put("remindStrategy", 3).put("remindTimes", "1;5"));
        AppPreferences.setAppStartUpTimes(2);
        check();
        assertNull(OrderScreens.dialogTitle());
        assertTrue(handedOn[0]);
        AppPreferences.setAppStartUpTimes(5);
        check();
        assertEquals("发现新版本", OrderScreens.dialogTitle());

        // "don't remind again" skips this version from then on
        offer(new JSONObject().put("remindStrategy", 2).put("remindAgain", 1));
        check();
        PopupChainTest.click(R.id.tv_always);
        assertTrue(handedOn[0]);
        check();
        assertNull(OrderScreens.dialogTitle());
        assertTrue(handedOn[0]);
    }

    /** Runs the chain's update check and waits until it shows its dialog or hands on. */
    private void check() throws Exception {
        handedOn[0] = false;
        ShadowDialog.reset();
        PopupChainTest.set(AppUpdateDialog.class, null, "updateHandled", false);
        AppUpdateDialog dialog = new AppUpdateDialog(host, false);
        dialog.setNext(next);
        int asked = server.received("/uone/is/update/appUpdate").size();
        dialog.show2(host, true);
        TestServer.waitFor(() -> server.received("/uone/is/update/appUpdate").size() > asked
                && (handedOn[0] || OrderScreens.dialogTitle() != null));
    }

    /** The size of the package the stand-in server serves. */
    private int apkSize() throws Exception {
        return new URL(server.url() + "/uone/apk/Uone.apk").openStream().readAllBytes().length;
    }

    /** Version 2.4.0 (58), newer than the app's 2.3.3 (57), with the given remind settings. */
    private void offer(JSONObject remind) throws Exception {
        JSONObject upgrade = new JSONObject().put("version", "2.4.0").put("smallVersion", 58).put("size", apkSize())
                .put("packageUrl", server.url() + "/uone/apk/Uone.apk").put("copiesTitle", "发现新版本")
                .put("copiesContent", "修复了已知问题").put("remindAgain", 0).put("forcedUpdate", 0);
        for (java.util.Iterator<String> keys = remind.keys(); keys.hasNext(); ) {
            String key = keys.next();
            upgrade.put(key, remind.get(key));
        }
        String answer = new JSONObject().put("returnCode", 1).put("content", upgrade).toString();
        server.route("/uone/is/update/appUpdate", r -> StubServer.Response.json(answer));
    }
}
