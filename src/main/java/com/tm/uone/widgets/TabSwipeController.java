/*
 * Connects the tab-switcher carousel to the list of open pages. It sets up a horizontal
 * CarouselLayoutManager, a TabAdapter, card spacing and drag support through ItemTouchHelper.
 * Tapping a card calls activity.switchTab(). Closing a card tells the swipe view, which reports
 * page changes back here to update currentPosition. The measured page size is published in static
 * fields.
 */
package com.tm.uone.widgets;

import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.tm.drag.helper.CarouselLayoutManager;
import com.tm.drag.helper.DragListener;
import com.tm.drag.helper.ItemTouchCallback;
import com.tm.recyclerview.helper.OnPageSelectedListener;
import com.tm.uone.BrowserActivity;
import com.tm.uone.browser.webView.WebPageManager;
import com.tm.uone.ordercenter.widgets.CustomSwipeView;
import com.tm.uone.ordercenter.widgets.PageIndicatorView;
import com.tm.uone.util.BrowserUtils;

import java.util.List;

public class TabSwipeController implements DragListener, CustomSwipeView.PageChangeListener {
    private CustomSwipeView swipeView;
    private PageIndicatorView indicator;
    private BrowserActivity activity;
    private ItemTouchHelper touchHelper;
    private TabAdapter pagerAdapter;
    private List<WebPageManager> tabs = null;
    private int initialPosition = 0;
    private int currentPosition = 0;
    private SharedPreferences prefs;

    /**
     * Static, and overwritten by each new controller, so the value is always the size taken from
     * the most recent one.
     */
    public static int viewHeight;
    public static int viewWidth;

    public TabSwipeController(BrowserActivity activity,
                              CustomSwipeView swipeView,
                              PageIndicatorView indicator,
                              List<WebPageManager> tabs,
                              int initialPosition,
                              SharedPreferences prefs) {
        this.activity = activity;
        this.tabs = tabs;
        this.swipeView = swipeView;
        this.indicator = indicator;
        this.initialPosition = initialPosition;
        this.prefs = prefs;

        // The tabs list must have at least one entry. The size comes from the first tab's current
        // view.
        View view = this.tabs.get(0).getCurrentView();
        viewHeight = view.getHeight();
        viewWidth = view.getWidth();
        // When the view is wider than it is tall, the size is replaced by the screen width and the
        // second value from getScreenSize(). Example: a 1920x1080 view falls back to screen
        // values. If both sides are 0, the check fails and both stay 0.
        if (viewHeight < viewWidth) {
            viewWidth = BrowserUtils.getScreenWidth(this.activity);
            viewHeight = BrowserUtils.getScreenSize(this.activity)[1];
        }

        setupViews();

    }

    private void setupViews() {
        CarouselLayoutManager ll = new CarouselLayoutManager(activity);
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);

        swipeView.setLayoutManager(ll);

        pagerAdapter = new TabAdapter(tabs, indicator, initialPosition, activity, prefs);
        swipeView.setAdapter(pagerAdapter);

        // The card spacing is 5/24 of the width. For example, a width of 1080 gives 225.
        swipeView.addDecoration(new SpaceItemDecoration(viewWidth * 5 / 24));

        // The callback drives the adapter's moves and swipes. Once the helper is attached, it can
        // also start drags through onStartDrag().
        ItemTouchCallback callback = new ItemTouchCallback(pagerAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(swipeView);

        // A closed card tells the swipe view, which moves its page indicator.
        pagerAdapter.setPageSelectedListener(new OnPageSelectedListener() {
            @Override
            public void onItemRemoved(int position) {
                swipeView.onPageSelected(position);
            }
        });
        swipeView.setPageChangeListener(this);

        pagerAdapter.setListener(new TabAdapter.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int position) {
                // The position is checked against the adapter's current count, so a tap on a stale
                // index does not switch tabs.
                if (position >= 0 && position < pagerAdapter.getItemCount()) {
                    activity.switchTab(position);
                }
            }
        });
    }

    public void refresh() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public void refreshItem(int tabId) {
        if (pagerAdapter != null) {
            pagerAdapter.cacheBitmap(tabId);
        }
    }

    /**
     * Sets both positions, tells the adapter which card is current, and then scrolls the carousel
     * to it.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        initialPosition = position;
        if (pagerAdapter != null) {
            pagerAdapter.setCurrentIndex(initialPosition);
        }
        swipeView.setSmoothScrollToPos(position);
    }

    /**
     * Returns the last position set by onPageChanged() or setCurrentPosition(), whichever ran most
     * recently.
     */
    public int getCurrentPosition2() {
        return currentPosition;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper is created in setupViews() during construction, so it is set before any drag
        // can begin.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onPageChanged(int position) {
        currentPosition = position;
    }
}
