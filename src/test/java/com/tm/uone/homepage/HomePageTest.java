package com.tm.uone.homepage;

import static com.tm.uone.homepage.HomeTesting.idle;
import static com.tm.uone.homepage.HomeTesting.pressCell;
import static com.tm.uone.homepage.HomeTesting.shown;
import static com.tm.uone.homepage.HomeTesting.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tm.uone.AppTaskLauncher;
import com.tm.uone.BrowserController;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.database.CustomHotAppStore;
import com.tm.uone.entity.HomepageUnit;
import com.tm.uone.entity.NewHomePageUnitRecord;
import com.tm.uone.ordercenter.ui.AppPageActivity;
import com.tm.uone.testing.TestServer;
import com.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The home page as the browser screen builds it (HomePageViewFactory, then its refreshHomeTask),
 * hosted in a plain activity, with a BrowserController that records what the page asks of the
 * browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HomePageTest {
    private StubServer server;
    private Activity activity;
    private HomePageView home;
    private final List<String> browserCalls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the app's databases outlive a test's application
        CustomHotAppStore.getInstance(activity).replaceAllApps(new ArrayList<HomepageUnit>());
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Builds the home page as BrowserActivity does and shows its home tab. */
    static HomePageView buildHome(Activity host, final List<String> calls) {
        BrowserController browser = (BrowserController) Proxy.newProxyInstance(BrowserController.class.getClassLoader(),
                new Class<?>[] {BrowserController.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
                    return null;
                });
        HomePageViewFactory.init(host, browser);
        return (HomePageView) HomePageViewFactory.getPageView(0);
    }

    static View page(HomePageView home, Activity host, int tab) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_viewpager);
        View page = (View) pager.getAdapter().instantiateItem(new FrameLayout(host), tab);
        host.setContentView(page);
        return page;
    }

    private View startHome() {
        home = buildHome(activity, browserCalls);
        View page = page(home, activity, HomePageView.TAB_HOME);
        idle();
        home.setInitApp(false);
        home.refreshView(false);
        idle();
        return page;
    }

    private List<String> gridNames(View page) {
        DraggableGridViewPager grid = (DraggableGridViewPager) page.findViewById(R.id.userGridView);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_item)).getText().toString());
        }
        return names;
    }

    @Test
    public void homeShowsTheAssetSectionsThenTheServersAndOpensAnEntry() throws Exception {
        View page = startHome();
        shown(page, "[生活]");
        assertEquals(Arrays.asList("新闻", "视频", "添加"), gridNames(page));

        AppTaskLauncher.startInitTask();
        TestServer.waitFor(() -> AppPreferences.getHomepageDataJson().contains("娱乐"));
        home.refreshView(false);
        idle();
        for (String text : new String[] {"精选", "头条", "[生活]", "外卖", "[娱乐]", "沃浏览器 · 免流量上网"}) {
            shown(page, text);
        }
        assertEquals(Arrays.asList("新闻", "视频", "购物", "添加"), gridNames(page));
        assertTrue(page.findViewById(R.id.vp_function).isShown());

        shown(page, "小说").performClick();
        shown(page, "打车").performClick();
        assertEquals(Arrays.asList("loadUrl[http://novel.example.com/]", "loadUrl[http://taxi.example.com/]"), browserCalls);
    }

    @Test
    public void favoritesAreAddedEditedAndKeptForTheNextStart() throws Exception {
        AppTaskLauncher.startInitTask();
        TestServer.waitFor(() -> AppPreferences.getHomepageDataJson().contains("娱乐"));
        View page = startHome();
        DraggableGridViewPager grid = (DraggableGridViewPager) page.findViewById(R.id.userGridView);
        tapCell(grid, 3);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomHotAppsActivity.class.getName(), add.getComponent().getClassName());

        CustomHotAppsActivity apps = Robolectric.buildActivity(CustomHotAppsActivity.class, add).setup().get();
        idle();
        View list = apps.findViewById(R.id.lvv_web);
        for (String name : new String[] {"音乐", "游戏"}) {
            ((View) shown(list, name).getParent()).findViewById(R.id.tvv_webadd).performClick();
        }
        ListView categories = (ListView) apps.findViewById(R.id.lvv_category);
        int life = 0;
        while (!"生活".equals(categories.getItemAtPosition(life))) {
            life++;
        }
        categories.performItemClick(categories.getChildAt(life), life, life);
        idle();
        ((View) shown(list, "外卖").getParent()).findViewById(R.id.tvv_webadd).performClick();
        apps.findViewById(R.id.tv_commonly_used_cp_back).performClick();
        assertTrue(apps.isFinishing());

        home.onHomeSelected();
        idle();
        assertEquals(Arrays.asList("新闻", "视频", "购物", "音乐", "游戏", "外卖", "添加"), gridNames(page));

        pressCell(grid, 3, -1);
        assertTrue(home.getHomeIsEditable());
        assertEquals("setBottomBarVisibility[0]", browserCalls.get(browserCalls.size() - 1));
        grid.getChildAt(3).findViewById(R.id.imageView1).performClick();
        idle();
        ((EditText) grid.getChildAt(3).findViewById(R.id.text_item)).setText("下棋");
        pressCell(grid, 4, 3);
        assertEquals(Arrays.asList("新闻", "视频", "购物", "外卖", "下棋", "添加"), gridNames(page));
        page.findViewWithTag("topFloatView").performClick();
        idle();
        assertFalse(home.getHomeIsEditable());
        assertEquals("setBottomBarVisibility[8]", browserCalls.get(browserCalls.size() - 1));

        List<String> kept = new ArrayList<String>();
        for (NewHomePageUnitRecord r : CustomHotAppStore.getInstance(activity).getRecords(10)) {
            kept.add(r.getCode() + ":" + r.getName());
        }
        assertEquals(Arrays.asList("food:外卖", "game:下棋"), kept);
        assertEquals(Arrays.asList("新闻", "视频", "购物", "外卖", "下棋", "添加"), gridNames(startHome()));
    }

    @Test
    public void moreOfACategoryAndTheTitleBarEntries() throws Exception {
        AppTaskLauncher.startInitTask();
        TestServer.waitFor(() -> AppPreferences.getHomepageDataJson().contains("娱乐"));
        View page = startHome();
        page.findViewById(R.id.imv_well_chosen_more).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((View) shown(popup.getContentView(), "天气").getParent()).performClick();
        assertFalse(popup.isShowing());
        TestServer.waitFor(() -> browserCalls.size() == 1);
        assertTrue(browserCalls.get(0).startsWith("dispatchEvent[266, "));

        page.findViewById(R.id.tv_usercenter).performClick();
        assertEquals("showUserCenter", browserCalls.get(1));
        page.findViewById(R.id.tv_application).performClick();
        Intent apps = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppPageActivity.class.getName(), apps.getComponent().getClassName());
        assertEquals("HomePage", apps.getStringExtra("comefrom"));
        page.findViewById(R.id.tv_scan).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isFirstVisitScan", true));
    }
}
