package com.tm.uone.homepage;

import static com.tm.uone.homepage.HomeTesting.idle;
import static com.tm.uone.homepage.HomeTesting.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.database.ChannelDao;
import com.tm.uone.entity.ChannelpageUnit;
import com.tm.uone.testing.TestServer;
import com.tm.uone.widgets.pulltorefreshview.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * The discovery tab of the home page, from the stand-in server's discovery answer, and the channel
 * screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DiscoveryTest {
    private static final String QUERY = "/uone/is/app/discoverPageQuery";
    private StubServer server;
    private Activity activity;
    private HomePageView home;
    private final List<String> browserCalls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelDao.getInstance().clearChannels();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private View startDiscovery(String firstTab) throws Exception {
        home = HomePageTest.buildHome(activity, browserCalls);
        View page = HomePageTest.page(home, activity, HomePageView.TAB_DISCOVERY);
        TestServer.waitFor(() -> hasText(page, firstTab));
        idle();
        return page;
    }

    private static boolean hasText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void webChannelsShareOneWebViewAndFollowTheStoredChannels() throws Exception {
        View page = startDiscovery("头条");
        WebView web = webView(page);
        assertEquals("http://news.example.com/top", shadowOf(web).getLastLoadedUrl());
        assertEquals(Arrays.asList("头条", "娱乐"), ChannelsTest.storedChannels());

        shown(page, "娱乐").performClick();
        idle();
        assertSame(web, webView(page));
        assertEquals("http://news.example.com/fun", shadowOf(web).getLastLoadedUrl());
        assertEquals(1, ((View) web.getParent()).getId());

        page.findViewById(R.id.rl_title_right).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("fun", manage.getStringExtra("comefrom"));

        // what channel management leaves, seen when the browser screen comes back on this tab
        List<ChannelpageUnit> stored = ChannelDao.getInstance().getChannels();
        Collections.reverse(stored);
        ChannelDao.getInstance().replaceChannels(stored);
        home.setCurrentItem(HomePageView.TAB_DISCOVERY);
        home.resume();
        idle();
        assertEquals("娱乐", ((TextView) ((ViewGroup) page.findViewById(R.id.ll_discovery_title)).getChildAt(0)).getText());
    }

    @Test
    public void categoryPagesOpenTheirSitesAndPullToRefresh() throws Exception {
        server.route(QUERY, r -> {
            JSONObject content = new JSONObject(StubServer.data("api/discoverPage.json").replace("{host}", server.host()));
            return StubServer.Response.json(new JSONObject().put("returnCode", 1).put("content", content.put("pageType", 1)).toString());
        });
        View page = startDiscovery("热门");
        shown(page, "视频");
        PullToRefreshListView list = null;
        for (View v = shown(page, "视频"); list == null; v = (View) v.getParent()) {
            list = v instanceof PullToRefreshListView ? (PullToRefreshListView) v : null;
        }
        ((View) shown(page, "视频").getParent()).findViewById(R.id.iv_discoveryimage).performClick();
        assertEquals(Arrays.asList("loadUrl[http://video.example.com/]"), browserCalls);

        HomeTesting.drag(list, 100, 20, 100, 420);
        TestServer.waitFor(() -> server.received(QUERY).size() == 2);
    }

    @Test
    public void aFailedAnswerShowsTheFailurePageWhoseRetryAsksAgain() throws Exception {
        server.route(QUERY, r -> StubServer.Response.json("{\"returnCode\":0,\"returnMsg\":\"失败\"}"));
        home = HomePageTest.buildHome(activity, browserCalls);
        View page = HomePageTest.page(home, activity, HomePageView.TAB_DISCOVERY);
        String noData = activity.getString(R.string.discovery_nodata);
        TestServer.waitFor(() -> hasText(page, noData));
        server.route(QUERY, r -> StubServer.Response.json(new JSONObject().put("returnCode", 1)
                .put("content", new JSONObject(StubServer.data("api/discoverPage.json"))).toString()));
        page.findViewById(R.id.common_getfail_layout).performClick();
        TestServer.waitFor(() -> hasText(page, "头条"));
        assertEquals(2, server.received(QUERY).size());
    }
}
