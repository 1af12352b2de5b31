package com.tm.uone.ordercenter.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tm.sdk.proxy.Proxy;
import com.tm.uone.BrowserApp;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.ordercenter.entity.TrafficUsageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.testing.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * The order center's requests reach the stand-in (pmsHost) through OrderRequestTask and
 * SimpleOrderRequestTask; their answers land in OrderCenterPrefs and the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRequestsTest {
    private static final String PHONE = "13800000000";
    private StubServer server;
    private final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void signInBySmsCodeKeepsTheUserAndTheChosenRegion() throws Exception {
        OrderCenterPrefs.setSelectedRegion("310000");
        new SysVerifyCodeRequest(PHONE, 0).executeTask();
        TestServer.waitFor(() -> outbox().has(PHONE));

        login("000000x");
        TestServer.waitFor(() -> result[1] != null);
        assertEquals(0, result[1]);
        login(outbox().getString(PHONE));
        TestServer.waitFor(() -> result[0] != null);

        StubServer.Request sent = server.received("/pms/is/app/login").get(1);
        assertEquals("310000", sent.param("customedRegCode"));
        assertTrue(sent.params.containsKey("ispCode"));
        assertTrue(UserInfo.isLogin());
        assertEquals(PHONE, OrderCenterPrefs.getPhoneNum());
        assertEquals(UserInfo.UserType.USER_ORDERED, OrderCenterPrefs.getUserStatus());
        assertEquals("110000", OrderCenterPrefs.getRegionCode());
        assertEquals("", OrderCenterPrefs.getSelectedRegion());
        assertEquals("token-" + PHONE, new JSONObject(Proxy.getClientInfo("uone", null)).getString("userToken"));
        // the region-dependent data is fetched again for the signed-in user
        TestServer.waitFor(() -> !server.received("/uone/is/app/homeDataQuery").isEmpty());
    }

    private void login(String code) {
        LoginRequest request = new LoginRequest(PHONE, code);
        request.setCallback(new LoginRequest.LoginCallback() {
            public void onLogin(UserInfo info) {
                result[0] = info;
            }

            public void onFailure(int code, String msg) {
                result[1] = code;
            }
        });
        request.executeTask();
    }

    private JSONObject outbox() {
        try (Scanner in = new Scanner(new URL(server.url() + "/sms/outbox").openStream(), StandardCharsets.UTF_8.name())) {
            return new JSONObject(in.useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void trafficInquiryAsksAgainOnlyAfterThirtySecondsOrWhenForced() throws Exception {
        OrderCenterPrefs.setRawPhoneNum(PHONE);
        TrafficInquiry.lastRequestTime = 0;
        inquire();
        TestServer.waitFor(() -> result[0] != null);
        assertEquals(3221225472L, ((TrafficUsageInfo) result[0]).getTotalSize());
        assertEquals(1073741824L, AppPreferences.getTrafficUsageInfo().getFlowSize());

        result[0] = null;
        inquire();
        assertTrue(result[0] != null);
        BrowserApp.setPatchLoaded(true);
        inquire();
        TestServer.waitFor(() -> server.received("/pms/is/app/trafficInquiry").size() == 2);
        assertEquals(false, BrowserApp.isPatchLoaded());
    }

    private void inquire() {
        TrafficInquiry inquiry = new TrafficInquiry();
        inquiry.setListener(new TrafficInquiry.TrafficCallback() {
            public void onSuccess(TrafficUsageInfo info) {
                result[0] = info;
            }

            public void onError(int code, String msg) {
                result[1] = code;
            }
        });
        inquiry.executeTask();
    }

    @Test
    public void orderingAPackageAnswersUnpaid() throws Exception {
        SubscribePackageRequest request = new SubscribePackageRequest("p1", "", "110000", "01", "123456", PHONE, "", "");
        request.setCallback(new SubscribePackageRequest.SubscribeCallback() {
            public void onOrdered() {
            }

            public void onSuccess(String msg) {
                result[0] = msg;
            }

            public void onFailure(int code, String msg) {
                result[1] = msg;
            }
        });
        request.executeTask();
        TestServer.waitFor(() -> result[1] != null);
        assertEquals("订购未完成：未支付", result[1]);
        assertEquals("01", server.received("/pms/is/cp/subscribe/subscribePackage").get(0).param("ispCode"));
    }

    @Test
    public void feedbackGoesUpAsMultipartWithItsImage() throws Exception {
        FeedbackUploadTask task = new FeedbackUploadTask("110000", "01", "http://news.example.com/", "页面打不开",
                "1.jpg", new byte[] {1, 2, 3});
        task.setCallback(new FeedbackUploadTask.FeedbackCallback() {
            public void onAccepted(String msg) {
                result[0] = "accepted";
            }

            public void onRejected() {
                result[0] = "rejected";
            }
        });
        task.executeTask();
        TestServer.waitFor(() -> result[0] != null);
        assertEquals("accepted", result[0]);
        StubServer.Request sent = server.received("/uone/is/userfeedback/upload").get(0);
        assertEquals("页面打不开", sent.param("content"));
        assertEquals("01", sent.param("ispCode"));
        assertEquals("1.jpg:3", sent.param("imgFile"));
    }
}
