package com.tm.uone.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.database.BookmarkDao;
import com.tm.uone.database.HistoryDatabaseHelper;
import com.tm.uone.testing.TestServer;
import com.tm.uone.widgets.MenuLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The history tab of TabActivity: pages visited, newest first, opened, starred, deleted and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TabActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        HistoryDatabaseHelper.getInstance().deleteAll();
        visit("http://one.example.com/", "One");
        visit("http://two.example.com/", "Two");
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        activity.findViewById(R.id.history_text).performClick();
        idle();
        list = (ListView) activity.findViewById(R.id.history_list);
    }

    private static void visit(String url, String title) throws InterruptedException {
        HistoryDatabaseHelper.getInstance().addHistory(url, title);
        Thread.sleep(10);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void pagesVisitedAreListedNewestFirstAndATapOpensOne() {
        assertEquals(2, list.getChildCount());
        assertEquals("Two", title(0));
        assertEquals("One", title(1));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://one.example.com/", opened.getStringExtra("url"));
    }

    @Test
    public void theStarAddsThePageAsABookmark() {
        list.getChildAt(1).findViewById(R.id.favicon2).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.iv_favorite_to_bookmark).performClick();
        assertFalse(popup.isShowing());
        assertTrue(BookmarkDao.getInstance(context).hasBookmark("http://one.example.com/"));

        activity.findViewById(R.id.bookmark_text).performClick();
        activity.findViewById(R.id.history_text).performClick();
        idle();
        assertTrue(BrowserDataCleaner.loadHistory(context).get(1).isBookMarked());
    }

    @Test
    public void oneEntryIsDeletedThenAllAreCleared() {
        list.getChildAt(0).findViewById(R.id.rl_delete).performClick();
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals("One", title(0));

        View page = (View) list.getParent();
        page.findViewById(R.id.done).performClick();
        activity.findViewById(R.id.tv_option1).performClick();
        idle();
        assertTrue(BrowserDataCleaner.loadHistory(context).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_history).getVisibility());
        assertFalse(page.findViewById(R.id.done).isEnabled());
    }

    private void tapMenu(MainActivity browser, int position) {
        View menu = browser.findViewById(R.id.menu_layout);
        if (menu == null || !menu.isShown()) {
            browser.findViewById(R.id.btn_menu).performClick();
            idle();
        }
        RecyclerView items = (RecyclerView) browser.findViewById(R.id.menu_recyclerview);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void aPageVisitedAndAddedFromTheBrowserMenuShowsInBothTabs() throws Exception {
        StubServer server = TestServer.start();
        try {
            MainActivity browser = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
            idle();
            browser.loadUrl("http://news.example/a");
            idle();
            tapMenu(browser, MenuLayout.ITEM_ADD_BOOKMARK);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.iv_favorite_to_bookmark).performClick();
            tapMenu(browser, MenuLayout.ITEM_HISTORY);
            TestServer.waitFor(() -> BrowserDataCleaner.loadHistory(context).size() == 3);

            activity = Robolectric.buildActivity(TabActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
            idle();
            RecyclerView bookmarks = (RecyclerView) activity.findViewById(R.id.bookmark_list);
            assertEquals("http://news.example/a", ((TextView) bookmarks.getChildAt(0).findViewById(R.id.url)).getText().toString());
            activity.findViewById(R.id.history_text).performClick();
            idle();
            list = (ListView) activity.findViewById(R.id.history_list);
            assertEquals("http://news.example/a", ((TextView) list.getChildAt(0).findViewById(R.id.url)).getText().toString());
            assertTrue(BrowserDataCleaner.loadHistory(context).get(0).isBookMarked());
        } finally {
            TestServer.stop(server);
        }
    }
}
