package com.tm.uone.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.database.BookmarkDao;
import com.tm.uone.database.CustomHotAppStore;
import com.tm.uone.database.UoneDatabaseHelper;
import com.tm.uone.entity.BaseURLListItem;
import com.tm.uone.entity.HomepageUnit;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.ui.BusinessActivity;
import com.tm.uone.testing.TestServer;
import com.tm.uone.widgets.ListItemView;

import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmark tab of TabActivity: the list, its edit mode, swipe and drag, the editor's result and
 * backup and restore against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BookmarkDao dao = BookmarkDao.getInstance(context);
    private TabActivity activity;

    @Before
    public void setUp() {
        UoneDatabaseHelper.getInstance(context).getDatabase().delete("book_mark", null, null);
        UoneDatabaseHelper.getInstance(context).getDatabase().delete("custom_hot_apps", null, null);
        OrderCenterPrefs.setRawPhoneNum("");
    }

    @After
    public void tearDown() {
        OrderCenterPrefs.setRawPhoneNum("");
    }

    private void add(String url, String title, long time) {
        BaseURLListItem item = new BaseURLListItem();
        item.setUrl(url);
        item.setTitle(title);
        item.setTime(time);
        dao.addBookmark(item);
    }

    private RecyclerView open() {
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        idle();
        return (RecyclerView) activity.findViewById(R.id.bookmark_list);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> storedUrls() {
        List<String> urls = new ArrayList<String>();
        List<BaseURLListItem> items = dao.getBookmarks(true);
        for (int i = 0; items != null && i < items.size(); i++) {
            urls.add(items.get(i).getUrl());
        }
        return urls;
    }

    private void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    @Test
    public void bookmarksAreListedNewestFirstAndATapOpensThePage() {
        add("http://a.example.com/", "A", 100);
        add("http://b.example.com/", "B", 200);
        RecyclerView list = open();
        assertEquals(2, list.getChildCount());
        assertEquals("B", text(list.getChildAt(0), R.id.title));
        assertEquals("http://a.example.com/", text(list.getChildAt(1), R.id.url));

        list.getChildAt(1).findViewById(R.id.ll_url_title).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://a.example.com/", opened.getStringExtra("url"));
    }

    @Test
    public void editModeSelectsAllAndDeletesThroughTheBottomSheet() throws Exception {
        add("http://a.example.com/", "A", 100);
        add("http://b.example.com/", "B", 200);
        add("http://c.example.com/", "C", 300);
        RecyclerView list = open();
        activity.findViewById(R.id.done).performClick();
        idle();
        list.getChildAt(0).findViewById(R.id.select).performClick();
        assertEquals("删除(1)", text(activity.getWindow().getDecorView(), R.id.delete));
        activity.findViewById(R.id.selectall).performClick();
        assertEquals("删除(3)", text(activity.getWindow().getDecorView(), R.id.delete));
        activity.findViewById(R.id.delete).performClick();
        View sheetOption = activity.findViewById(R.id.tv_option1);
        assertTrue(sheetOption.isShown());

        sheetOption.performClick();
        TestServer.waitFor(() -> activity.findViewById(R.id.no_bookmark).getVisibility() == View.VISIBLE);
        assertTrue(storedUrls().isEmpty());
        assertFalse(sheetOption.isShown());
    }

    @Test
    public void backLeavesEditModeBeforeTheScreen() {
        add("http://a.example.com/", "A", 100);
        open();
        activity.findViewById(R.id.done).performClick();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.action_edit), text(activity.getWindow().getDecorView(), R.id.done));
    }

    @Test
    public void aRowSwipedLeftShowsItsDeleteAreaWhichDeletesIt() throws Exception {
        add("http://a.example.com/", "A", 100);
        add("http://b.example.com/", "B", 200);
        RecyclerView list = open();
        ListItemView row = (ListItemView) list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        for (int x = 280; x >= 60; x -= 20) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, 60, y);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View delete = row.findViewById(R.id.rl_delete);
        assertEquals(delete.getWidth(), row.getScrollX());

        delete.performClick();
        TestServer.waitFor(() -> storedUrls().size() == 1);
        assertEquals("http://a.example.com/", storedUrls().get(0));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void rowsDraggedBySortHandleKeepTheirNewOrder() {
        add("http://a.example.com/", "A", 100);
        add("http://b.example.com/", "B", 200);
        add("http://c.example.com/", "C", 300);
        RecyclerView list = open();
        activity.findViewById(R.id.done).performClick();
        idle();
        View first = list.getChildAt(0);
        View handle = first.findViewById(R.id.favicon2);
        int[] at = new int[2];
        int[] listAt = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + handle.getWidth() / 2f;
        float y = first.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 30; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 2.5f / 30);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        touch(list, MotionEvent.ACTION_UP, x, y + first.getHeight() * 2.5f);
        activity.findViewById(R.id.history_text).performClick();
        idle();
        assertEquals("[http://b.example.com/, http://a.example.com/, http://c.example.com/]", storedUrls().toString());
    }

    @Test
    public void anEditedBookmarkTakingAnotherOnesUrlReplacesItInTheList() {
        add("http://a.example.com/", "A", 100);
        add("http://b.example.com/", "B", 200);
        RecyclerView list = open();
        activity.findViewById(R.id.done).performClick();
        idle();
        list.getChildAt(1).findViewById(R.id.ll_url_title).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("http://a.example.com/", edit.getStringExtra("url"));

        BookmarkEditActivity editor = Robolectric.buildActivity(BookmarkEditActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.et_title)).setText("A2");
        ((TextView) editor.findViewById(R.id.et_url)).setText("http://b.example.com/");
        editor.findViewById(R.id.commontitle_right).performClick();
        editor.findViewById(R.id.tv_option1).performClick();
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals("A2", text(list.getChildAt(0), R.id.title));
        assertEquals("http://b.example.com/", text(list.getChildAt(0), R.id.url));
        assertEquals("[http://b.example.com/]", storedUrls().toString());
        assertEquals("A2", dao.getBookmarks(true).get(0).getTitle());
    }

    /** Backs up through the confirm dialog and waits until the button is back to its label. */
    private void backUp() throws Exception {
        activity.findViewById(R.id.selectall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        waitForText(R.id.selectall, R.string.action_backup_success);
        waitForText(R.id.selectall, R.string.action_backup);
    }

    private void waitForText(int button, int label) throws Exception {
        TestServer.waitFor(() -> context.getString(label).equals(text(activity.getWindow().getDecorView(), button)));
    }

    @Test
    public void backupGoesToTheServerAndRestoreMergesItBack() throws Exception {
        StubServer server = TestServer.start();
        try {
            OrderCenterPrefs.setRawPhoneNum("13800000001");
            add("http://a.example.com/", "A", 100);
            CustomHotAppStore.getInstance(context).insertCustomApp("http://h.example.com/", "H", "http://h.example.com/");
            open();
            backUp();
            assertTrue(server.received("/uone/is/userFavorite/favoriteSave").get(0).param("userFavorite").contains("a.example.com"));
            assertTrue(server.received("/uone/is/homePage/homePageSave").get(0).param("homePage").contains("h.example.com"));

            dao.removeBookmark("http://a.example.com/");
            add("http://b.example.com/", "B", 200);
            CustomHotAppStore.getInstance(context).deleteByName("http://h.example.com/");
            activity.findViewById(R.id.delete).performClick();
            waitForText(R.id.delete, R.string.action_restore_success);
            assertEquals("[http://b.example.com/, http://a.example.com/]", storedUrls().toString());
            assertEquals(2, ((RecyclerView) activity.findViewById(R.id.bookmark_list)).getAdapter().getItemCount());
            TestServer.waitFor(() -> CustomHotAppStore.getInstance(context).existsByName("http://h.example.com/"));
        } finally {
            TestServer.stop(server);
        }
    }

    @Test
    public void backupAndRestoreAskForLoginAndPastAThousandHomeEntriesRestoreStops() throws Exception {
        StubServer server = TestServer.start();
        try {
            open();
            activity.findViewById(R.id.delete).performClick();
            Intent login = shadowOf(activity).getNextStartedActivity();
            assertEquals(BusinessActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(1, login.getIntExtra("userType", 0));
            assertTrue(server.received("/uone/is/homePage/homePageQuery").isEmpty());

            OrderCenterPrefs.setRawPhoneNum("13800000002");
            List<HomepageUnit> many = new ArrayList<HomepageUnit>();
            for (int i = 0; i < 1001; i++) {
                HomepageUnit unit = new HomepageUnit();
                unit.setName("http://h" + i + ".example.com/");
                unit.setWebURL(unit.getName());
                many.add(unit);
            }
            CustomHotAppStore.getInstance(context).replaceAllApps(many);
            backUp();
            CustomHotAppStore.getInstance(context).deleteByName("http://h0.example.com/");

            activity.findViewById(R.id.delete).performClick();
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_description).isShown());
            Dialog overflow = ShadowDialog.getLatestDialog();
            assertEquals(context.getString(R.string.action_retore_fail_maxsize_1) + 1
                    + context.getString(R.string.action_retore_fail_maxsize_2), text(overflow.getWindow().getDecorView(), R.id.tv_description));
            assertFalse(CustomHotAppStore.getInstance(context).existsByName("http://h0.example.com/"));
        } finally {
            TestServer.stop(server);
        }
    }
}
