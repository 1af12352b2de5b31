package com.tm.uone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tm.uone.browser.TabActivity;
import com.tm.uone.browser.webView.WebPageManager;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.database.BookmarkDao;
import com.tm.uone.entity.HitTestResult;
import com.tm.uone.download.DownloadManagementActivity;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.ui.BusinessActivity;
import com.tm.uone.redpackage.RecommendRewardActivity;
import com.tm.uone.setting.AboutUoneActivity;
import com.tm.uone.usercenter.CleanDataActivity;
import com.tm.uone.usercenter.FeedBackActivity;
import com.tm.uone.usercenter.MessageCenterActivity;
import com.tm.uone.usercenter.TrafficHelpActivity;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.widgets.MenuLayout;
import com.tm.uone.widgets.WebViewLoadingLayout;
import com.umeng.socialize.controller.UMSocialService;
import com.tm.uone.database.HistoryDatabaseHelper;
import com.tm.uone.testing.TestServer;
import com.tm.uone.widgets.slidingmenu.SlidingMenu;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.chromium.content_public.browser.NavigationEntry;
import org.xwalk.core.XWalkView;

import java.util.List;

import stubserver.StubServer;

/**
 * The browser screen's jobs, from the screen the start screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity browser;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        SlidingMenu.menuOpen = false;
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        browser = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String url() {
        return browser.getCurrentTab().getWebView().getUrl();
    }

    private boolean inHistory(String url) {
        return historyTitle(url) != null;
    }

    /** The title the history keeps for url; null when it has no row for it. */
    private String historyTitle(String url) {
        Cursor cursor = HistoryDatabaseHelper.getInstance().getReadableDatabase().query(HistoryDatabaseHelper.TABLE_HISTORY,
                new String[] {HistoryDatabaseHelper.COLUMN_TITLE}, "url = ?", new String[] {url}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aFirstVisitIsKeptInTheHistoryUnderThePageTitle() throws Exception {
        browser.loadUrl("http://news.example/first");
        TestServer.waitFor(() -> inHistory("http://news.example/first"));
        assertEquals(browser.getCurrentTab().getWebView().getTitle(), historyTitle("http://news.example/first"));
    }

    @Test
    public void typedAddressesLoadWordsAreSearchedAndTheToolbarActsOnTheTab() throws Exception {
        WebPageManager tab = browser.getCurrentTab();
        assertEquals(0, tab.getDisplayMode());
        browser.loadUrl("news.example/a");
        idle();
        assertEquals("http://news.example/a", url());
        assertEquals(1, tab.getDisplayMode());
        browser.loadUrl("hello world");
        idle();
        assertEquals("http://www.baidu.com/s?wd=hello+world", url());

        browser.findViewById(R.id.btn_back).performClick();
        idle();
        assertEquals("http://news.example/a", url());
        browser.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals("http://www.baidu.com/s?wd=hello+world", url());
        TestServer.waitFor(() -> inHistory("http://news.example/a"));

        browser.findViewById(R.id.btn_homepage).performClick();
        idle();
        assertEquals(0, browser.getCurrentTab().getDisplayMode());
    }

    @Test
    public void tabsOpenSwitchCloseAndBrowseWithoutTrace() throws Exception {
        WebPageManager first = browser.getCurrentTab();
        browser.findViewById(R.id.btn_showpage).performClick();
        browser.findViewById(R.id.menu_addtab).performClick();
        idle();
        assertEquals("2", ((TextView) browser.findViewById(R.id.txt_pagenumber)).getText().toString());
        WebPageManager second = browser.getCurrentTab();
        assertTrue(second != first);
        browser.loadUrl("http://second.example/");
        idle();

        RecyclerView cards = (RecyclerView) browser.findViewById(R.id.view_recycler);
        browser.findViewById(R.id.btn_showpage).performClick();
        idle();
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(browser.getCurrentTab() == first);

        browser.findViewById(R.id.btn_showpage).performClick();
        idle();
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.addtab_delimage).performClick();
        idle();
        assertEquals(1, cards.getAdapter().getItemCount());
        browser.findViewById(R.id.menu_notrace).performClick();
        browser.findViewById(R.id.menu_return).performClick();
        idle();
        assertTrue(browser.getCurrentTab() == first);
        browser.loadUrl("http://private.example/");
        idle();
        Thread.sleep(300);
        assertFalse(inHistory("http://private.example/"));
    }

    private UMSocialService shareService() throws Exception {
        Field shareManager = BrowserActivity.class.getDeclaredField("shareManager");
        shareManager.setAccessible(true);
        return ((ShareHelper) shareManager.get(browser)).getShareService();
    }

    /** Taps an item of the pop-up menu's row (menu items, or the share row below them). */
    private void tapMenu(int row, int position) {
        View menu = browser.findViewById(R.id.menu_layout);
        if (menu == null || !menu.isShown()) {
            browser.findViewById(R.id.btn_menu).performClick();
            idle();
        }
        RecyclerView items = (RecyclerView) browser.findViewById(row);
        items.scrollToPosition(position);
        idle();
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void theMenuSavesOpensSharesAndSwitchesModes() throws Exception {
        browser.loadUrl("http://news.example/a");
        idle();
        tapMenu(R.id.menu_recyclerview, MenuLayout.ITEM_ADD_BOOKMARK);
        PopupWindow favorite = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        favorite.getContentView().findViewById(R.id.iv_favorite_to_bookmark).performClick();
        assertTrue(BookmarkDao.getInstance(browser).hasBookmark("http://news.example/a"));

        tapMenu(R.id.menu_recyclerview, MenuLayout.ITEM_HISTORY);
        assertEquals(TabActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        tapMenu(R.id.menu_recyclerview, MenuLayout.ITEM_DOWNLOAD_MANAGEMENT);
        assertEquals(DownloadManagementActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        ViewGroup content = (ViewGroup) browser.findViewById(android.R.id.content);
        tapMenu(R.id.menu_recyclerview, MenuLayout.ITEM_NIGHT_MODE);
        assertTrue(AppPreferences.isNightModeEnabled());
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof TextView);
        tapMenu(R.id.menu_recyclerview, MenuLayout.ITEM_NIGHT_MODE);
        assertFalse(AppPreferences.isNightModeEnabled());
        assertEquals(1, content.getChildCount());

        tapMenu(R.id.menu_recyclerview, MenuLayout.ITEM_FULLSCREEN);
        assertTrue(AppPreferences.isFullScreenEnabled());
        assertEquals(View.GONE, browser.findViewById(R.id.tool_bar).getVisibility());
        tapMenu(R.id.menu_recyclerview, MenuLayout.ITEM_FULLSCREEN);
        assertFalse(AppPreferences.isFullScreenEnabled());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.tool_bar).getVisibility());

        tapMenu(R.id.share_recyclerview, MenuLayout.SHARE_SMS);
        Intent sms = shadowOf(browser).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith("http://news.example/a"));
        tapMenu(R.id.share_recyclerview, MenuLayout.SHARE_COPY_LINK);
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://news.example/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tapMenu(R.id.share_recyclerview, MenuLayout.SHARE_QR_CODE);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.img_qcode) != null);
        TestServer.waitFor(() -> server.received("/uone/is/app/shareInfo/save").size() >= 3);
        tapMenu(R.id.share_recyclerview, MenuLayout.SHARE_WECHAT);
        // the share stand-in keeps what it is given (WeChat is set up a second after the start)
        List<String[]> posted = shareService().posted;
        assertTrue(String.join(" ", posted.get(posted.size() - 1)).contains("http://news.example/a"));
        TestServer.waitFor(() -> server.received("/uone/is/app/shareInfo/save").size() == 4);

        tapMenu(R.id.menu_recyclerview, MenuLayout.ITEM_REFRESH);
        assertEquals("http://news.example/a", url());
        tapMenu(R.id.menu_recyclerview, MenuLayout.ITEM_EXIT);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_exit_dialog_exit).performClick();
        assertTrue(browser.isFinishing());
    }

    /** What the page has under the finger, as the web view reports it for a long press. */
    private void pressOn(int type, String extra, String href) throws Exception {
        NavigationEntry.HitTestData hit = new NavigationEntry.HitTestData();
        hit.hitTestResultType = type;
        hit.hitTestResultExtraData = extra;
        hit.href = href;
        Field field = XWalkView.class.getDeclaredField("hitTestData");
        field.setAccessible(true);
        field.set(browser.getCurrentTab().getWebView(), hit);
        browser.showPopupAt(10, 10);
        idle();
    }

    private void tapPopup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void longPressMenuClipboardOfferAndFloatingBarFeedback() throws Exception {
        browser.loadUrl("http://news.example/a");
        idle();
        WebPageManager page = browser.getCurrentTab();
        pressOn(HitTestResult.SRC_LINK_TYPE, "http://link.example/b", null);
        tapPopup(R.id.tv_background_open);
        assertTrue(browser.getCurrentTab() == page);
        assertEquals("2", ((TextView) browser.findViewById(R.id.txt_pagenumber)).getText().toString());
        pressOn(HitTestResult.SRC_LINK_TYPE, "http://link.example/b", null);
        tapPopup(R.id.tv_copy_link);
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://link.example/b", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        pressOn(HitTestResult.IMAGE_TYPE, "http://news.example/pic.png", null);
        tapPopup(R.id.tv_view_photo);
        assertEquals("http://news.example/pic.png", url());
        pressOn(HitTestResult.SRC_LINK_TYPE, "http://link.example/c", null);
        tapPopup(R.id.tv_newwindow_open);
        assertTrue(browser.getCurrentTab() != page);
        assertEquals("http://link.example/c", url());

        // a link copied elsewhere is offered when the browser comes back
        clipboard.setPrimaryClip(ClipData.newPlainText("", "http://copied.example/"));
        controller.pause().resume();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_immediately).performClick();
        idle();
        assertEquals("http://copied.example/", url());

        // a gentle scroll brings the floating bar; its feedback goes to the server with the page
        View web = browser.getCurrentTab().getWebView();
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        web.findViewById(R.id.iv_floating_feecback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.et_feedback_text)).setText("字太小");
        feedback.findViewById(R.id.tv_feedback_commit).performClick();
        TestServer.waitFor(() -> server.received("/uone/is/userfeedback/upload").size() == 1);
        String sent = server.received("/uone/is/userfeedback/upload").get(0).bodyText();
        assertTrue(sent.contains("http://copied.example/") && sent.contains("字太小"));
    }

    @Test
    public void sideMenuOpensItsScreensAndShowsTheUserFromTheOrderCheckUntilLogout() throws Exception {
        browser.findViewById(R.id.tv_usercenter).performClick();
        assertTrue(SlidingMenu.menuOpen);
        int[] rows = {R.id.rlv_redpackage, R.id.rlv_msgcenter, R.id.rlv_traffic_remainder, R.id.rlv_clean_data,
                R.id.rlv_about_uone, R.id.img_login, R.id.tv_order, R.id.avatar, R.id.rlv_feedback};
        Class<?>[] screens = {RecommendRewardActivity.class, MessageCenterActivity.class, TrafficHelpActivity.class,
                CleanDataActivity.class, AboutUoneActivity.class, BusinessActivity.class, BusinessActivity.class,
                BusinessActivity.class, FeedBackActivity.class};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < rows.length; i++) {
            browser.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        }

        // a user signed in before: the start's order check fills the menu
        OrderCenterPrefs.setRawPhoneNum("13800000000");
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        browser = controller.get();
        final TextView login = (TextView) browser.findViewById(R.id.img_login);
        TestServer.waitFor(() -> login.getText().toString().equals("13800000000"));
        assertEquals("已开通定向流量", ((TextView) browser.findViewById(R.id.tv_order)).getText().toString());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.rlv_exit_login).getVisibility());

        browser.findViewById(R.id.rlv_exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_exit_dialog_exit).performClick();
        assertEquals("", OrderCenterPrefs.getPhoneNum());
        assertEquals("登录", login.getText().toString());
        assertEquals(View.GONE, browser.findViewById(R.id.rlv_exit_login).getVisibility());
    }

    @Test
    public void mobileDataPromptForUsersWithoutAPackage() throws Exception {
        OrderCenterPrefs.setUserStatus(UserInfo.UserType.USER_UNORDERED);
        shadowOf((ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED));
        browser.loadUrl("http://news.example/a");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.iv_check).performClick();
        prompt.findViewById(R.id.tv_commit).performClick();
        idle();
        assertEquals(BusinessActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        // "don't remind me again" was ticked
        browser.loadUrl("http://news.example/b");
        int prompts = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView commit = (TextView) dialog.findViewById(R.id.tv_commit);
            prompts += commit != null && "开通业务".equals(commit.getText().toString()) ? 1 : 0;
        }
        assertEquals(1, prompts);
    }

    @Test
    public void backClosesMenusThenGoesBackThenOffersToExit() throws Exception {
        browser.loadUrl("http://news.example/a");
        idle();
        browser.findViewById(R.id.btn_menu).performClick();
        back();
        assertEquals(false, browser.findViewById(R.id.btn_menu).getTag());
        browser.showUserCenter();
        back();
        assertFalse(SlidingMenu.menuOpen);
        back();
        assertEquals(0, browser.getCurrentTab().getDisplayMode());
        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_exit_dialog_exit).performClick();
        assertTrue(browser.isFinishing());
    }

    private void back() {
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void theLoadingPageShowsAJokeAndUnreadableJokesFallBackWithoutEnd() {
        WebViewLoadingLayout loading = new WebViewLoadingLayout(browser);
        browser.setLoadingJoke(loading);
        String joke = ((TextView) loading.getChildAt(2)).getText().toString();
        assertTrue(AppConfig2.getJokesUrl().contains(joke));

        AppPreferences.setJokesJson("not json");
        assertFalse(browser.loadJokeContent(browser, false));
    }
}
