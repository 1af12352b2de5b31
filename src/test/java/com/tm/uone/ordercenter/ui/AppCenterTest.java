package com.tm.uone.ordercenter.ui;

import static com.tm.uone.ordercenter.OrderScreens.dialog;
import static com.tm.uone.ordercenter.OrderScreens.dialogTitle;
import static com.tm.uone.ordercenter.OrderScreens.toast;
import static com.tm.uone.ordercenter.ui.BusinessCenterTest.ORDERED;
import static com.tm.uone.ordercenter.ui.BusinessCenterTest.UNORDERED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tm.uone.R;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.download.AppDownloadService;
import com.tm.uone.download.DownloadState;
import com.tm.uone.download.LoadInfo;
import com.tm.uone.ordercenter.entity.AppInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.testing.TestServer;
import com.tm.uone.util.UoneConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URL;

import stubserver.StubServer;

/**
 * The app center: a package's apps, the empty page, the first claim, the claimed apps with their
 * downloads and installs, and changing them (O11, O11a-e).
 */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        OrderCenterPrefs.setRegionCode("310000");
        OrderCenterPrefs.setIspCode("01");
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private static Fragment page(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content);
    }

    private static ListView apps(Activity activity) {
        return (ListView) page(activity).getView().findViewById(R.id.product_listview);
    }

    /** Taps the action icon of the listed app. */
    private static void tapApp(Activity activity, String appId) {
        for (int row = 1; row < apps(activity).getAdapter().getCount() - 1; row++) {
            View icon = apps(activity).getAdapter().getView(row, null, apps(activity)).findViewById(R.id.iv_action_icon);
            if (appId.equals(((AppInfo) icon.getTag()).getAppId())) {
                icon.performClick();
                return;
            }
        }
        throw new AssertionError(appId + " is not listed");
    }

    @Test
    public void anUnorderedUserBrowsesThePackagesApps() throws Exception {
        OrderCenterPrefs.setRawPhoneNum(UNORDERED);
        OrderCenterPrefs.setUserStatus(3);
        AppPageActivity activity = Robolectric.buildActivity(AppPageActivity.class).setup().get();
        TestServer.waitFor(() -> page(activity) instanceof AppListFragment && page(activity).getView() != null
                && apps(activity).getAdapter() != null && apps(activity).getAdapter().getCount() == 4);
        assertEquals(1, server.received("/pms/is/app/orderCheck").size());
        assertEquals("310000", server.received("/pms/is/app/appList").get(0).param("regionCode"));
        assertEquals("应用中心", ((android.widget.TextView) activity.findViewById(R.id.commontitle_name)).getText().toString());
    }

    @Test
    public void noBusinessAndNoPackageShowsTheEmptyPage() {
        AppPageActivity activity = Robolectric.buildActivity(AppPageActivity.class).setup().get();
        assertTrue(page(activity) instanceof EmptyAppListFragment);
    }

    @Test
    public void theFirstClaimBindsTheChosenAppsAndListsThemAsClaimed() throws Exception {
        // the signed-in user holds package p1 without any claimed app yet
        OrderCenterPrefs.setRawPhoneNum("13700000000");
        OrderCenterPrefs.setUserStatus(2);
        downloadService();
        AppPageActivity activity = Robolectric.buildActivity(AppPageActivity.class).setup().get();
        TestServer.waitFor(() -> page(activity) instanceof TipFragment && page(activity).getView() != null);
        page(activity).getView().findViewById(R.id.tv_iknow).performClick();
        TestServer.waitFor(() -> page(activity) instanceof AppListFragment && page(activity).getView() != null);

        tapApp(activity, "a1");
        page(activity).getView().findViewById(R.id.btn_get).performClick();
        dialog().findViewById(R.id.tv_commit).performClick();
        TestServer.waitFor(() -> !server.received("/pms/is/cp/subscribe/bindProducts").isEmpty());
        StubServer.Request bound = server.received("/pms/is/cp/subscribe/bindProducts").get(0);
        assertEquals("p1", bound.param("packageId"));
        assertEquals("a1;", bound.param("productIds"));

        // 立即下载 lists the chosen app alone and downloads it
        TestServer.waitFor(() -> "领取成功".equals(dialogTitle()));
        dialog().findViewById(R.id.tv_onebtn).performClick();
        TestServer.waitFor(() -> page(activity) instanceof OrderedAppFragment && claimed(activity).getAdapter() != null
                && claimed(activity).getAdapter().getCount() == 2);
        View row = claimed(activity).getAdapter().getView(1, null, claimed(activity));
        assertEquals("沃视频", ((android.widget.TextView) row.findViewById(R.id.tv_app_title)).getText().toString());
        TestServer.waitFor(() -> downloaded(server.url() + "/uone/apk/app1.apk"));
    }

    /** Storage with room, and the download service bound as the app center binds it. */
    private static void downloadService() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(UoneConstants.DOWNLOAD_DIR_PATH).getParentFile().toPath());
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AppDownloadService.class),
                new ComponentName(app, AppDownloadService.class),
                Robolectric.buildService(AppDownloadService.class).create().get().onBind(null));
    }

    /** The signed-in user holds package p1 with apps a1 and a2 claimed, and opens the app center on them. */
    private AppPageActivity openClaimedApps() throws Exception {
        downloadService();
        OrderCenterPrefs.setRawPhoneNum(ORDERED);
        OrderCenterPrefs.setUserStatus(2);
        AppPageActivity activity = Robolectric.buildActivity(AppPageActivity.class).setup().get();
        TestServer.waitFor(() -> page(activity) instanceof OrderedAppFragment && claimed(activity).getAdapter() != null
                && claimed(activity).getAdapter().getCount() == 3);
        return activity;
    }

    private static ListView claimed(Activity activity) {
        return (ListView) page(activity).getView().findViewById(R.id.ordered_app_list);
    }

    @Test
    public void aClaimedAppDownloadsThroughTheDownloadServiceAndGoesToTheInstallerAndTheHeaderExplainsUsage() throws Exception {
        AppPageActivity activity = openClaimedApps();
        Application app = RuntimeEnvironment.getApplication();

        String url = server.url() + "/uone/apk/app1.apk";
        ViewGroup list = claimed(activity);
        claimed(activity).getAdapter().getView(0, null, list).findViewById(R.id.info).performClick();
        assertEquals("APP定向流量使用说明", dialogTitle());
        claimed(activity).getAdapter().getView(1, null, list).findViewById(R.id.btn_action).performClick();
        TestServer.waitFor(() -> downloaded(url));
        LoadInfo done = DownloadDatabase.getInstance(app).getFullLoadInfoByUrl(url);
        assertEquals(new URL(url).openStream().readAllBytes().length, new File(done.getLocalFile()).length());

        // the downloaded app is installed from its row
        claimed(activity).getAdapter().getView(1, null, list).findViewById(R.id.btn_action).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(done.getLocalFile(), install.getData().getPath());

        // "install all" downloads every app not installed, the one downloaded before anew
        int asked = server.received("/uone/apk/app1.apk").size();
        claimed(activity).getAdapter().getView(0, null, list).findViewById(R.id.btn_install_all).performClick();
        TestServer.waitFor(() -> server.received("/uone/apk/app1.apk").size() > asked && downloaded(url)
                && downloaded(server.url() + "/uone/apk/app2.apk"));
    }

    private static boolean downloaded(String url) {
        LoadInfo info = DownloadDatabase.getInstance(RuntimeEnvironment.getApplication()).getLoadInfoByUrl(url);
        // finished, and the file renamed from its .tmp name
        return info != null && info.getState() == DownloadState.INSTALL && !info.getLocalFile().endsWith(".tmp");
    }

    @Test
    public void claimedAppsAreChangedForOthersOfThePackageAndTheTipOpensTheUsageInstructions() throws Exception {
        server.route("/pms/is/app/appList", r -> {
            JSONArray apps = new JSONArray(StubServer.data("api/apps.json"));
            apps.put(new JSONObject(apps.getJSONObject(1).toString()).put("appId", "a3").put("title", "沃阅读"));
            return StubServer.Response.json(new JSONObject().put("returnCode", 1)
                    .put("content", new JSONObject().put("apps", apps)).toString());
        });
        AppPageActivity center = openClaimedApps();
        center.findViewById(R.id.commontitle_right).performClick();
        Intent change = shadowOf(center).getNextStartedActivity();
        assertEquals(ChangeOrderActivity.class.getName(), change.getComponent().getClassName());
        ChangeOrderActivity activity = Robolectric.buildActivity(ChangeOrderActivity.class, change).setup().get();
        TestServer.waitFor(() -> page(activity).getView() != null && apps(activity).getAdapter() != null
                && apps(activity).getAdapter().getCount() == 5);
        apps(activity).getAdapter().getView(0, null, apps(activity)).findViewById(R.id.content).performClick();
        assertEquals("http://help.example/app/freeapp_android.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        tapApp(activity, "a1");
        tapApp(activity, "a3");
        assertEquals(2, ((ViewGroup) page(activity).getView().findViewById(R.id.appimages)).getChildCount());
        page(activity).getView().findViewById(R.id.btn_get).performClick();
        dialog().findViewById(R.id.txt_exit_dialog_confirm).performClick();
        TestServer.waitFor(() -> "订购未完成：未支付".equals(toast()));
        StubServer.Request sent = server.received("/pms/is/cp/subscribe/subscribeChange").get(0);
        assertEquals("p1", sent.param("packageId"));
        assertEquals("a1;a3;", sent.param("productIds"));
    }
}
