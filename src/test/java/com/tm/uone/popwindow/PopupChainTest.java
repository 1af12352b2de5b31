package com.tm.uone.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.baidu.location.LocationClient;
import com.tm.uone.BrowserApp;
import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.ordercenter.OrderScreens;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.TrafficInquiry;
import com.tm.uone.ordercenter.ui.BusinessActivity;
import com.tm.uone.testing.TestServer;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.AnimeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * The pop-ups after the splash (PopWindowManager.showPopups), the order-success pop-up of the first
 * run and the carrier and anime-ad pop-ups shown again later (refreshPopups).
 */
@RunWith(RobolectricTestRunner.class)
public class PopupChainTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // what each pop-up keeps for the rest of the process
        for (Class<?> type : new Class<?>[] {WelcomeBackPopWindow.class, MessagePopWindow.class,
                TrafficWarningPopWindow.class, LocationPopWindow.class}) {
            set(type, null, type == LocationPopWindow.class ? "sDialogShown" : "sShown", false);
        }
        set(AppUpdateDialog.class, null, "updateHandled", false);
        set(CarrierInfoPopWindow.class, null, "sCompleted", false);
        set(AnimeAdPopWindow.class, null, "adShowing", false);
        PopWindowManager.getInstance().setNoticeEnabled(false);
        PopWindowManager.getInstance().setUpdateCheckEnabled(false);
        TrafficInquiry.lastRequestTime = 0;
        LocationClient.province = null;
    }

    @After
    public void tearDown() {
        BrowserApp.setHotUpdateCallback(null); // the browser screen's, which outlives the test
        TestServer.stop(server);
    }

    @Test
    public void chainShowsEachPopupInTurnAndEndsWithTheLocationCheck() throws Exception {
        orderedUser();
        // a message this process has not stored yet (the message store outlives a test)
        server.route("/uone/is/msg/msg", r -> StubServer.Response.json(
                "{\"returnCode\":1,\"content\":[{\"id\":70,\"title\":\"流量包优惠\",\"summary\":\"本月订购立减5元\"}]}"));
        // 2.5 G of 3 G used: a warning
        server.route("/pms/is/app/trafficInquiry", r -> StubServer.Response.json(
                "{\"returnCode\":1,\"content\":{\"flowSize\":2684354560,\"totalSize\":3221225472,\"flowStatus\":1}}"));
        AppPreferences.setAdStartupTimesSlot1(9); // past the carrier pop-up's threshold of 3
        LocationClient.province = "上海市";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        PopWindowManager.getInstance().setContext(host);
        PopWindowManager.getInstance().showPopups(true);

        assertEquals(host.getString(R.string.welcome_go_back), OrderScreens.toast());
        TestServer.waitFor(() -> "流量包优惠".equals(OrderScreens.dialogTitle()));
        click(R.id.tv_cancel);
        // no newer version: the update check hands on silently
        TestServer.waitFor(() -> "流量提醒".equals(OrderScreens.dialogTitle()));
        assertTrue(OrderScreens.dialogText(R.id.tv_description).contains("83%"));
        click(R.id.tv_cancel);
        TestServer.waitFor(() -> OrderScreens.dialogText(R.id.txt_tip_dialog_msg) != null);
        assertTrue(OrderScreens.dialogText(R.id.txt_tip_dialog_msg).contains("仅限北京省内"));
        for (String path : new String[] {"/uone/is/msg/msg", "/uone/is/update/appUpdate", "/pms/is/app/trafficInquiry",
                "/uone/is/popup/popupData", "/uone/is/animeAd/animeAd"}) {
            assertEquals(path, 1, server.received(path).size());
        }

        // a second chain in the same process shows none of them again
        ShadowDialog.reset();
        PopWindowManager.getInstance().showPopups(true);
        shadowOf(host.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, server.received("/uone/is/msg/msg").size());
    }

    @Test
    public void locatedInTheOrderedProvinceNoWarningShows() {
        orderedUser();
        LocationClient.province = "北京市";
        LocationPopWindow location = new LocationPopWindow(null);
        location.show2(Robolectric.buildActivity(Activity.class).setup().get(), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(location.locationClient.isStarted());
    }

    @Test
    public void firstRunOfAnOrderedUserShowsTheOrderOnce() {
        orderedUser();
        BrowserApp.setFirstRun(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PopWindowManager.getInstance().showOrderSuccessPopup(host);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(OrderScreens.text(dialog.getWindow().getDecorView(), R.id.textView2)
                .startsWith("亲，您已开通[北京中国联通][沃浏览器定向流量包]"));
        dialog.findViewById(R.id.txt_exit_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(BrowserApp.isFirstRun());
        ShadowDialog.reset();
        PopWindowManager.getInstance().showOrderSuccessPopup(host);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void carrierPopupAndAnimeAdShowOverTheHomePageWhenRefreshed() throws Exception {
        MainActivity browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopWindowManager.getInstance().setNoticeEnabled(true);
        PopWindowManager.getInstance().refreshPopups(browser);

        CarrierInfoPopWindow carrier = (CarrierInfoPopWindow) get(PopWindowManager.getInstance(), "noticePopup");
        TestServer.waitFor(() -> get(carrier, "webView") != null);
        WebView page = (WebView) get(carrier, "webView");
        ShadowWebView shadow = shadowOf(page);
        assertEquals(server.url() + "/uone/page/popup.html", shadow.getLastLoadedUrl());
        // the page loads and reports its image, 400 wide and 300 high, as its script does
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastEvaluatedJavascript().contains("handler.show(this.height,this.width)"));
        ((CarrierInfoPopWindow.JsBridge) shadow.getJavascriptInterface("handler")).show(300, 400);
        TestServer.waitFor(() -> page.getParent() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        assertEquals((int) (BrowserUtils.getScreenSize(browser)[0] * 0.8), size.width);
        assertEquals((int) (size.width * 0.75f), size.height);

        // the page's link goes through the router and closes the pop-up
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "uone-uone://jump_yewuzhongxin"));
        assertEquals(BusinessActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertTrue(AppPreferences.isPopAdParticipated());

        // then the anime ad falls over the page, and a tap opens its target
        ViewGroup frame = (ViewGroup) browser.findViewById(R.id.main_contentview).getParent();
        TestServer.waitFor(() -> frame.getChildAt(frame.getChildCount() - 1) instanceof AnimeAdView);
        View ad = frame.getChildAt(frame.getChildCount() - 1);
        ad.performClick();
        shadowOf(browser.getMainLooper()).idle();
        assertEquals(null, ad.getParent());
        assertTrue(AppPreferences.isAnimateAdParticipated());
        assertEquals("http://www.example.com/anime", browser.getCurrentTab().getCurrentUrl());
    }

    /** 13800000000 of the stand-in server: ordered in Beijing, with its traffic shown. */
    static void orderedUser() {
        OrderCenterPrefs.setRawPhoneNum("13800000000");
        OrderCenterPrefs.setUserStatus(2);
        OrderCenterPrefs.setRegionCode("110000");
        OrderCenterPrefs.setIspCode("01");
        OrderCenterPrefs.setLimitTrafficDisplay(1);
        OrderCenterPrefs.setLimitTrafficFlow(0);
        OrderCenterPrefs.setOrderedPackageName("沃浏览器定向流量包");
    }

    static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
