package com.tm.uone.homepage;

import static com.tm.uone.homepage.HomeTesting.cell;
import static com.tm.uone.homepage.HomeTesting.drag;
import static com.tm.uone.homepage.HomeTesting.idle;
import static com.tm.uone.homepage.HomeTesting.pressCell;
import static com.tm.uone.homepage.HomeTesting.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tm.uone.R;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.entity.NewHomePageUnitRecord;
import com.tm.uone.widgets.autoscrollviewpager.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules of the home page's own widgets: the paged grid that is rearranged by dragging and the
 * pager that turns by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<String>();

    private DraggableGridViewPager favoritesGrid(String... names) {
        List<NewHomePageUnitRecord> records = new ArrayList<NewHomePageUnitRecord>();
        for (String name : names) {
            NewHomePageUnitRecord record = new NewHomePageUnitRecord();
            record.setName(name);
            record.setItemStatus(name.equals("添加") ? 2000 : 1001);
            records.add(record);
        }
        DraggableGridViewPager grid = new DraggableGridViewPager(activity);
        grid.setRowCount(1);
        grid.setColCount(4);
        grid.setAdapter(new FavoriteAdapter(activity, R.layout.item_myfavor_page, records));
        grid.setOnRearrangeListener((from, to) -> events.add(from + ">" + to));
        grid.setOnItemClickListener((parent, view, position, id) -> events.add("click " + position));
        grid.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float offset, int pixels) {
            }

            public void onPageSelected(int position) {
                events.add("page " + position);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        activity.setContentView(grid);
        idle();
        return grid;
    }

    @Test
    public void theAddCellIsNeitherPickedUpNorDroppedOn() {
        DraggableGridViewPager grid = favoritesGrid("新闻", "视频", "添加");
        pressCell(grid, 2, 0);
        pressCell(grid, 0, 2);
        pressCell(grid, 1, 0);
        assertEquals(Arrays.asList("1>0"), events);
    }

    @Test
    public void cellsPastAPageGoOnTheNextOneTurnedBySwiping() {
        DraggableGridViewPager grid = favoritesGrid("新闻", "视频", "音乐", "小说", "购物", "添加");
        assertEquals(2, grid.getPageCount());
        float[] first = cell(grid, 0);
        drag(grid, first[0] + 200, first[1], first[0], first[1]);
        assertEquals(1, grid.getCurrentItem());
        tapCell(grid, 4);
        drag(grid, first[0], first[1], first[0] + 200, first[1]);
        assertEquals(Arrays.asList("page 1", "click 4", "page 0"), events);
    }

    @Test
    public void thePagerStartsOverOnlyInCycleMode() {
        AutoScrollViewPager pager = new AutoScrollViewPager(activity);
        pager.setAdapter(new BannerPagerAdapter(Arrays.asList(new NewHomePageUnit(), new NewHomePageUnit(), new NewHomePageUnit()), activity));
        activity.setContentView(pager);
        idle();
        pager.setInterval(1000);
        pager.startAutoScroll(1000);
        List<Integer> pages = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pages.add(pager.getCurrentItem());
            pager.setCycleType(i == 2 ? 1 : 0);
        }
        pager.stopAutoScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        pages.add(pager.getCurrentItem());
        assertEquals(Arrays.asList(1, 2, 2, 0, 0), pages);
        assertFalse(pager.isAutoScrolling());
    }
}
