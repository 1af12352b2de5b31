package com.tm.uone.ordercenter.ui;

import static com.tm.uone.ordercenter.OrderScreens.dialog;
import static com.tm.uone.ordercenter.ui.BusinessCenterTest.ORDERED;
import static com.tm.uone.ordercenter.ui.BusinessCenterTest.UNORDERED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.tm.uone.R;
import com.tm.uone.ordercenter.entity.AppInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.testing.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The app center: a package's apps, the empty page and the first claim (O11, O11b, O11c, O11e). */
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

    /** The signed-in user holds package p1 without any claimed app yet. */
    private void signedInWithoutApps() {
        OrderCenterPrefs.setRawPhoneNum(ORDERED);
        OrderCenterPrefs.setUserStatus(2);
        server.route("/pms/is/app/orderCheck", r -> {
            JSONObject user = new JSONObject(StubServer.data("api/users.json")).getJSONObject(ORDERED).put("phoneNum", ORDERED);
            user.getJSONArray("packages").getJSONObject(0).put("apps", new JSONArray());
            return StubServer.Response.json(new JSONObject().put("returnCode", 1).put("content",
                    new JSONObject().put("appIconDisplay", 1).put("userInfo", user)).toString());
        });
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
    public void theFirstClaimBindsTheChosenApps() throws Exception {
        signedInWithoutApps();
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
    }
}
