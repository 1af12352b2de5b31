/*
 * Builds the home page banner: it inflates the banner layout, starts an auto-scrolling pager with
 * a three-second interval, and hands the pager and its indicator strip to AutoScrollPagerHelper,
 * which gets the banner items through updateData. createView must run first, because it creates
 * viewPager and pagerHelper. Before that, updateData does nothing, while the scroll control
 * methods and isAutoScrolling dereference a null viewPager.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.autoscrollviewpager.AutoScrollPagerHelper;
import com.tm.uone.widgets.autoscrollviewpager.AutoScrollViewPager;

import java.util.List;

public class BannerController {

    /**
     * Milliseconds between automatic page turns, used both as the start delay and as the interval.
     */
    private final static int DELAY_MS = 3000;
    private RelativeLayout viewPagerLayout;
    private AutoScrollViewPager viewPager;
    private Context context;
    private AutoScrollPagerHelper pagerHelper;
    private LinearLayout indicatorLayout;

    public BannerController(Context context) {
        this.context = context;
    }

    public RelativeLayout createView(HomePageView homePageView) {

        // The string is the value of Context.LAYOUT_INFLATER_SERVICE; with a null root the attach
        // flag has no effect, so the inflated layout comes back unattached.
        RelativeLayout layout = (RelativeLayout) ((LayoutInflater) context.getSystemService("layout_inflater"))
                .inflate(R.layout.startpage_banner, null, true);

        viewPagerLayout = (RelativeLayout) layout.findViewById(R.id.viewpager_layout);
        indicatorLayout = (LinearLayout) layout.findViewById(R.id.frame_pages);
        viewPager = (AutoScrollViewPager) layout.findViewById(R.id.homepage_viewpager);
        viewPager.setStopScrollWhenTouch(false);
        viewPager.startAutoScroll(DELAY_MS);

        viewPager.setInterval((long) DELAY_MS);
        viewPager.setCycleType(1);
        pagerHelper = new AutoScrollPagerHelper(viewPager, context);
        pagerHelper.setIndicatorLayout(indicatorLayout);
        pagerHelper.setIndicatorSize(12);
        pagerHelper.setHomePageView(homePageView);
        pagerHelper.setIndicatorMode(1);

        // The width comes from BrowserUtils.getShortSide and the height from
        // AppConfig2.contentWidth; the cast means the constructor's context must be a
        // BrowserActivity, or this line throws ClassCastException.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(BrowserUtils.getShortSide((BrowserActivity) context), AppConfig2.contentWidth);
        viewPagerLayout.setLayoutParams(params);

        return layout;
    }

    public void updateData(List<NewHomePageUnit> items) {

        if (pagerHelper != null) {
            pagerHelper.setData(items);
        }
    }

    public void stopAutoScroll() {

        viewPager.stopAutoScroll();
    }

    public void startAutoScroll() {

        viewPager.startAutoScroll(DELAY_MS);
    }

    /**
     * Restarts auto-scroll with the given delay in place of DELAY_MS; a later startAutoScroll
     * returns to DELAY_MS.
     */
    public void setScrollDelay(int delay) {

        viewPager.startAutoScroll(delay);
    }

    public AutoScrollViewPager getViewPager() {
        return viewPager;
    }

    public boolean isAutoScrolling() {
        return viewPager.isAutoScrolling();
    }
}
