package com.tm.uone.ordercenter.ui;

import static com.tm.uone.ordercenter.OrderScreens.dialog;
import static com.tm.uone.ordercenter.OrderScreens.dialogText;
import static com.tm.uone.ordercenter.OrderScreens.dialogTitle;
import static com.tm.uone.ordercenter.OrderScreens.text;
import static com.tm.uone.ordercenter.OrderScreens.toast;
import static com.tm.uone.ordercenter.ui.BusinessCenterTest.ORDERED;
import static com.tm.uone.ordercenter.ui.BusinessCenterTest.UNORDERED;
import static com.tm.uone.ordercenter.ui.BusinessCenterTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.tm.uone.R;
import com.tm.uone.ordercenter.OrderScreens;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.testing.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The packages of the user's region and each way of ordering one (O4, O5a-e). Billing answers
 * unpaid; the success path sets the stand-in to paid from here.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowsTest {
    private static final String UNPAID = "订购未完成：未支付";
    private StubServer server;
    private BusinessActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        OrderCenterPrefs.setRawPhoneNum(UNORDERED);
        OrderCenterPrefs.setUserStatus(3);
        OrderCenterPrefs.setRegionCode("310000");
        OrderCenterPrefs.setIspCode("01");
    }

    @After
    public void tearDown() {
        for (ActivityController<BusinessActivity> opened : BusinessCenterTest.OPENED) {
            opened.pause().stop().destroy();
        }
        BusinessCenterTest.OPENED.clear();
        TestServer.stop(server);
    }

    /** Serves the region's one package with the given way of ordering. */
    private void servePackage(int orderType, String destination) {
        server.route("/pms/is/app/packageInfo", r -> {
            JSONObject p1 = new JSONObject(StubServer.data("api/packages.json")).getJSONArray("310000").getJSONObject(0)
                    .put("orderType", orderType).put("orderDestination", destination).put("subscribeMsgText", "KT");
            return StubServer.Response.json(new JSONObject().put("returnCode", 1).put("content",
                    new JSONObject().put("packages", new JSONArray().put(p1))).toString());
        });
    }

    /** Opens the center on the order page and presses the order button once the package shows. */
    private void order() throws Exception {
        activity = BusinessCenterTest.open(null);
        TestServer.waitFor(() -> page(activity) instanceof OrderFragment2 && page(activity).getView() != null
                && "沃浏览器定向流量包，指定应用免流量".equals(text(page(activity).getView(), R.id.package_introduction)));
        page(activity).getView().findViewById(R.id.btn_order).performClick();
    }

    private Dialog confirmWithCode(String codePath) throws Exception {
        return OrderScreens.confirmWithCode(server, codePath, UNORDERED);
    }

    @Test
    public void thePackagesOfTheRegionShowWithTabsWhenThereAreSeveral() throws Exception {
        OrderCenterPrefs.setRegionCode("110000");
        activity = BusinessCenterTest.open(null);
        TestServer.waitFor(() -> page(activity) instanceof OrderFragment2 && page(activity).getView() != null
                && ((android.view.ViewGroup) page(activity).getView().findViewById(R.id.package_layout_multiple)).getChildCount() == 2);
        View tabs = page(activity).getView().findViewById(R.id.package_layout_multiple);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        ((android.view.ViewGroup) tabs).getChildAt(1).performClick();
        assertEquals("视频定向流量包", text(page(activity).getView(), R.id.tv_package_subtitle));
    }

    @Test
    public void orderingWithAnSmsCodeEndsUnpaid() throws Exception {
        order();
        Dialog confirm = confirmWithCode("/pms/is/subscribe/sendVerifyCode");
        assertEquals("p1", server.received("/pms/is/subscribe/sendVerifyCode").get(0).param("packageId"));
        TestServer.waitFor(() -> UNPAID.equals(toast()));
        assertEquals("p1", server.received("/pms/is/cp/subscribe/subscribePackage").get(0).param("packageId"));
        assertTrue(confirm.isShowing());
        assertEquals(3, OrderCenterPrefs.getUserStatus());
    }

    @Test
    public void orderingByServerNotifyEndsUnpaid() throws Exception {
        servePackage(4, "");
        order();
        confirmWithCode("/pms/is/subscribe/sendVerifyCode");
        TestServer.waitFor(() -> UNPAID.equals(toast()));
        assertEquals(1, server.received("/pms/is/cp/subscribe/notifySubscribePackage").size());
    }

    /** Billing answers unpaid with content that holds no order. */
    private void billUnpaidWithContent(String billed) {
        server.route("/pms/is/cp/subscribe/" + billed, r -> StubServer.Response.json(new JSONObject().put("returnCode", 0)
                .put("returnMsg", UNPAID).put("content", new JSONObject().put("isOrder", 0)).toString()));
    }

    @Test
    public void anSmsCodeOrderAnsweredUnpaidWithContentShowsTheAnswer() throws Exception {
        billUnpaidWithContent("subscribePackage");
        order();
        confirmWithCode("/pms/is/subscribe/sendVerifyCode");
        TestServer.waitFor(() -> UNPAID.equals(toast()));
    }

    @Test
    public void aServerNotifyOrderAnsweredUnpaidWithContentShowsTheAnswer() throws Exception {
        billUnpaidWithContent("notifySubscribePackage");
        servePackage(4, "");
        order();
        confirmWithCode("/pms/is/subscribe/sendVerifyCode");
        TestServer.waitFor(() -> UNPAID.equals(toast()));
    }

    @Test
    public void orderingByOwnSmsOpensTheComposerThenChecksTheOrder() throws Exception {
        servePackage(1, "10655");
        order();
        dialog().findViewById(R.id.txt_exit_dialog_confirm).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:10655", sms.getDataString());
        assertEquals("KT", sms.getStringExtra("sms_body"));
        assertEquals("已完成开通？", dialogTitle());

        dialog().findViewById(R.id.tv_commit).performClick();
        String verifying = RuntimeEnvironment.getApplication().getString(R.string.verify_ordering);
        TestServer.waitFor(() -> verifying.equals(dialogTitle()));
        assertEquals(1, server.received("/pms/is/app/orderCheck").size());
    }

    @Test
    public void orderingOnTheOperatorsPageOpensItThenChecksTheOrder() throws Exception {
        servePackage(3, "http://order.example/p1");
        order();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebOrderActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://order.example/p1", page.getStringExtra("orderDestination"));
        dialog().findViewById(R.id.tv_commit).performClick();
        String verifying = RuntimeEnvironment.getApplication().getString(R.string.verify_ordering);
        TestServer.waitFor(() -> verifying.equals(dialogTitle()));
    }

    @Test
    public void aPaidOrderRunsToTheStatusPage() throws Exception {
        payAndSeeTheStatusPage();
    }

    @Test
    public void aPaidOrderWhoseAdDoesNotLoadStillRunsToTheStatusPage() throws Exception {
        server.route("/pms/is/app/packageInfo", r -> {
            JSONObject p1 = new JSONObject(StubServer.data("api/packages.json")).getJSONArray("310000").getJSONObject(0)
                    .put("orderSuccessAdImgUrl", server.url() + "/uone/img/no-such-ad.png");
            return StubServer.Response.json(new JSONObject().put("returnCode", 1).put("content",
                    new JSONObject().put("packages", new JSONArray().put(p1))).toString());
        });
        payAndSeeTheStatusPage();
    }

    private void payAndSeeTheStatusPage() throws Exception {
        // billing set to paid here, in the test: the order goes through and the user is then ordered
        server.route("/pms/is/cp/subscribe/subscribePackage", r -> StubServer.Response.json(
                new JSONObject().put("returnCode", 1).put("returnMsg", "成功").toString()));
        server.route("/pms/is/app/orderCheck", r -> {
            JSONObject user = new JSONObject(StubServer.data("api/users.json").replace("{host}", server.host()))
                    .getJSONObject("13800000000").put("phoneNum", UNORDERED);
            return StubServer.Response.json(new JSONObject().put("returnCode", 1).put("content",
                    new JSONObject().put("appIconDisplay", 1).put("userInfo", user)).toString());
        });
        order();
        confirmWithCode("/pms/is/subscribe/sendVerifyCode");
        String success = RuntimeEnvironment.getApplication().getString(R.string.success_order);
        TestServer.waitFor(() -> success.equals(dialogTitle()));
        dialog().findViewById(R.id.tv_onebtn).performClick();
        TestServer.waitFor(() -> page(activity) instanceof OrderFragment);
        assertEquals(2, OrderCenterPrefs.getUserStatus());
        assertEquals(UNORDERED, OrderCenterPrefs.getPhoneNum());
    }

    @Test
    public void anExperiencePackageIsUpgradedAfterTheReportAndTheOrderEndsUnpaid() throws Exception {
        // the ordered user's p1 is an experience package that may be upgraded to p2 (ordered by notify)
        server.route("/pms/is/app/packageInfo", r -> {
            JSONArray all = new JSONObject(StubServer.data("api/packages.json").replace("{host}", server.host()))
                    .getJSONArray("110000");
            all.getJSONObject(0).put("isExprienced", 1).put("isSupportUpgrade", 1);
            all.getJSONObject(1).put("orderType", 4);
            JSONArray served = "p1".equals(r.param("packageId")) ? new JSONArray().put(all.get(0)) : all;
            return StubServer.Response.json(new JSONObject().put("returnCode", 1).put("content",
                    new JSONObject().put("packages", served)).toString());
        });
        OrderCenterPrefs.setRawPhoneNum(ORDERED);
        OrderCenterPrefs.setNeedRefresh(true);
        activity = BusinessCenterTest.open(null);
        TestServer.waitFor(() -> page(activity) instanceof OrderFragment && page(activity).getView() != null
                && "升级套餐".equals(text(page(activity).getView(), R.id.btn_order)));
        page(activity).getView().findViewById(R.id.btn_order).performClick();
        TestServer.waitFor(() -> page(activity) instanceof OrderFragment2 && page(activity).getView() != null
                && "视频定向流量包，指定应用免流量".equals(text(page(activity).getView(), R.id.package_introduction)));

        String report = "/pms/is/cp/subscribe/subscribeUpgradeReport";
        page(activity).getView().findViewById(R.id.btn_order).performClick();
        TestServer.waitFor(() -> UNPAID.equals(toast()));
        assertEquals("p1", server.received(report).get(0).param("packageId"));

        // the report set to paid here, in the test: the order of p2 starts and carries the package it upgrades
        server.route(report, r -> StubServer.Response.json(new JSONObject().put("returnCode", 1).put("returnMsg", "成功").toString()));
        ShadowToast.reset();
        page(activity).getView().findViewById(R.id.btn_order).performClick();
        TestServer.waitFor(() -> server.received(report).size() == 2 && dialog().findViewById(R.id.txt_exit_dialog_confirm) != null);
        OrderScreens.confirmWithCode(server, "/pms/is/subscribe/sendVerifyCode", ORDERED);
        TestServer.waitFor(() -> UNPAID.equals(toast()));
        StubServer.Request order = server.received("/pms/is/cp/subscribe/notifySubscribePackage").get(0);
        assertEquals("p2", order.param("packageId"));
        assertEquals("p1", order.param("upgradePackageId"));
        assertEquals(2, OrderCenterPrefs.getUserStatus());
    }
}
