package com.tm.uone.ordercenter.ui;

import static com.tm.uone.ordercenter.OrderScreens.confirmWithCode;
import static com.tm.uone.ordercenter.OrderScreens.dialog;
import static com.tm.uone.ordercenter.OrderScreens.dialogText;
import static com.tm.uone.ordercenter.OrderScreens.smsCode;
import static com.tm.uone.ordercenter.OrderScreens.text;
import static com.tm.uone.ordercenter.OrderScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.testing.TestServer;
import com.tm.uone.widgets.slidingmenu.SlidingMenu;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The business center as the sliding menu opens it: routing by the user's status (O1), signing in
 * by SMS code (O2, O3) and ordering as a new user, the status page (O6), the region pick (O9) and
 * the no-business page (O10).
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessCenterTest {
    static final String ORDERED = "13800000000";
    static final String UNORDERED = "13900000000";
    static final List<ActivityController<BusinessActivity>> OPENED = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // the user leaves the center: the status page (one instance for the app) is let go
        for (ActivityController<BusinessActivity> opened : OPENED) {
            opened.pause().stop().destroy();
        }
        OPENED.clear();
        TestServer.stop(server);
    }

    static BusinessActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<BusinessActivity> controller = Robolectric.buildActivity(BusinessActivity.class, intent);
        OPENED.add(controller);
        return controller.setup().get();
    }

    static Fragment page(BusinessActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content);
    }

    /** Signs in on the login page with the code the stand-in sent, or with the code given. */
    static void signIn(BusinessActivity activity, StubServer server, String phone, String code) throws Exception {
        View form = page(activity).getView();
        ((EditText) form.findViewById(R.id.et_phone_number)).setText(phone);
        form.findViewById(R.id.tv_get_validate_number).performClick();
        String sent = smsCode(server, phone);
        ((EditText) form.findViewById(R.id.et_validation_number)).setText(code == null ? sent : code);
        form.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void theCenterRoutesByTheStatusTheOrderCheckGives() throws Exception {
        assertTrue(page(open(null)) instanceof NoBusinessFragment);

        OrderCenterPrefs.setRawPhoneNum(ORDERED);
        OrderCenterPrefs.setNeedRefresh(true);
        BusinessActivity activity = open(null);
        TestServer.waitFor(() -> page(activity) instanceof OrderFragment);
        assertEquals(2, OrderCenterPrefs.getUserStatus());
        assertTrue(!OrderCenterPrefs.isNeedRefresh());
    }

    @Test
    public void aNewUserSignsInFromTheSideMenuWithTheCodeTheStandInSentSeesThePackagesAndOrdersUnpaid() throws Exception {
        SlidingMenu.menuOpen = false;
        MainActivity browser = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        browser.findViewById(R.id.tv_usercenter).performClick();
        browser.findViewById(R.id.img_login).performClick();
        Intent login = shadowOf(browser).getNextStartedActivity();
        assertEquals(BusinessActivity.class.getName(), login.getComponent().getClassName());
        BusinessActivity activity = open(login);
        assertTrue(page(activity) instanceof LoginFragment);
        View form = page(activity).getView();

        signIn(activity, server, UNORDERED, "abc");
        TestServer.waitFor(() -> "已发送(60s)".equals(text(form, R.id.tv_get_validate_number)));
        assertEquals("0", server.received("/pms/is/subscribe/sendSysVerifyCode").get(0).param("retryTime"));
        TestServer.waitFor(() -> "验证码错误".equals(toast()));
        assertTrue(OrderCenterPrefs.getPhoneNum().isEmpty());

        ((EditText) form.findViewById(R.id.et_validation_number)).setText(smsCode(server, UNORDERED));
        form.findViewById(R.id.btn_confirm).performClick();
        TestServer.waitFor(() -> page(activity) instanceof OrderFragment2);
        assertEquals(UNORDERED, OrderCenterPrefs.getPhoneNum());
        assertEquals(3, OrderCenterPrefs.getUserStatus());
        TestServer.waitFor(() -> "沃浏览器定向流量包，指定应用免流量".equals(text(page(activity).getView(), R.id.package_introduction)));
        assertEquals("310000", server.received("/pms/is/app/packageInfo").get(0).param("regionCode"));

        page(activity).getView().findViewById(R.id.btn_order).performClick();
        confirmWithCode(server, "/pms/is/subscribe/sendVerifyCode", UNORDERED);
        TestServer.waitFor(() -> "订购未完成：未支付".equals(toast()));
        assertEquals(3, OrderCenterPrefs.getUserStatus());
    }

    @Test
    public void anOrderedUserGoesOnToTheBrowserAndARebindIsOfferedWhenAsked() throws Exception {
        server.route("/pms/is/app/login", r -> StubServer.Response.json(new JSONObject().put("returnCode", 1)
                .put("content", new JSONObject().put("userInfo", new JSONObject().put("phoneNum", ORDERED)
                        .put("userStatus", 2).put("needToReBind", 1).put("regionCode", "110000"))).toString()));
        BusinessActivity activity = open(new Intent().putExtra("userType", BusinessActivity.PAGE_LOGIN));
        signIn(activity, server, ORDERED, null);
        String rebind = RuntimeEnvironment.getApplication().getString(R.string.rebind_warning);
        TestServer.waitFor(() -> rebind.equals(dialogText(R.id.tv_description)));

        dialog().findViewById(R.id.tv_commit).performClick();
        TestServer.waitFor(() -> !server.received("/").isEmpty());
        TestServer.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewUserPicksTheRegionAndSeesItsPackagesOrTheNoBusinessPage() throws Exception {
        BusinessActivity activity = open(null);
        activity.findViewById(R.id.attribution).performClick();
        TestServer.waitFor(() -> page(activity) instanceof AttributionFragment);
        View picker = page(activity).getView();
        TestServer.waitFor(() -> picker.findViewById(R.id.gridview) != null);

        pick((GridView) picker.findViewById(R.id.gridview), "上海");
        pick((GridView) picker.findViewById(R.id.isp_gridview), "中国联通");
        picker.findViewById(R.id.tv_done).performClick();
        TestServer.waitFor(() -> page(activity) instanceof OrderFragment2);
        assertEquals("310000", OrderCenterPrefs.getCustomRegionCode());
        TestServer.waitFor(() -> !server.received("/pms/is/app/packageInfo").isEmpty());
        assertEquals("310000", server.received("/pms/is/app/packageInfo").get(0).param("regionCode"));

        // an operator with no business in the region leads to the no-business page
        page(activity).getView().findViewById(R.id.attribution).performClick();
        TestServer.waitFor(() -> page(activity) instanceof AttributionFragment && page(activity).getView() != null
                && page(activity).getView().findViewById(R.id.gridview) != null);
        pick((GridView) page(activity).getView().findViewById(R.id.isp_gridview), "中国移动");
        page(activity).getView().findViewById(R.id.tv_done).performClick();
        TestServer.waitFor(() -> page(activity) instanceof NoBusinessFragment);
        assertEquals("02", OrderCenterPrefs.getSelectedIsp());
    }

    private static void pick(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    @Test
    public void theNoBusinessPageClosesOnBrowseAround() {
        BusinessActivity activity = open(null);
        View page = page(activity).getView();
        assertEquals("随便逛逛", text(page, R.id.tv_login));
        page.findViewById(R.id.tv_login).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStatusPageShowsMyPackageAndOpensUnsubscribe() throws Exception {
        OrderCenterPrefs.setRawPhoneNum(ORDERED);
        OrderCenterPrefs.setNeedRefresh(true);
        BusinessActivity activity = open(null);
        TestServer.waitFor(() -> !server.received("/pms/is/app/packageInfo").isEmpty());
        assertEquals("p1", server.received("/pms/is/app/packageInfo").get(0).param("packageId"));
        TestServer.waitFor(() -> "沃浏览器定向流量包，指定应用免流量".equals(text(page(activity).getView(), R.id.package_introduction)));
        page(activity).getView().findViewById(R.id.btn_deorder).performClick();
        Intent unsubscribe = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnsubscribeActivity.class.getName(), unsubscribe.getComponent().getClassName());
        assertEquals("p1", unsubscribe.getStringExtra("packageId"));
    }
}
