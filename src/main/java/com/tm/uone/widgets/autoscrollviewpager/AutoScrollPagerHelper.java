package com.tm.uone.widgets.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tm.uone.R;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.homepage.BannerPagerAdapter;
import com.tm.uone.homepage.HomePageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills an AutoScrollViewPager with one image page per unit, keeps a row of dots in step with the
 * current page, and opens the unit of the page that is tapped through the home page view. Mode 1
 * is the banner's: its taps count as carousel opens; otherwise they are function-row opens.
 */
public class AutoScrollPagerHelper {
    private static final int MODE_CAROUSEL = 1;
    private final AutoScrollViewPager pager;
    private final Context context;
    private LinearLayout indicatorLayout;
    private int indicatorSize = 12;
    private int indicatorSpacing = 8;
    private int indicatorMode = 0;
    private HomePageView homePageView;
    private List<NewHomePageUnit> units = new ArrayList<NewHomePageUnit>();

    public AutoScrollPagerHelper(AutoScrollViewPager pager, Context context) {
        this.pager = pager;
        this.context = context;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        final GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                openCurrent();
                return false;
            }
        });
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    public void setIndicatorLayout(LinearLayout indicatorLayout) {
        this.indicatorLayout = indicatorLayout;
    }

    /** The size of a dot, in pixels. */
    public void setIndicatorSize(int indicatorSize) {
        this.indicatorSize = indicatorSize;
    }

    /** The gap between dots, in pixels. */
    public void setIndicatorSpacing(int indicatorSpacing) {
        this.indicatorSpacing = indicatorSpacing;
    }

    public void setIndicatorMode(int indicatorMode) {
        this.indicatorMode = indicatorMode;
    }

    public void setHomePageView(HomePageView homePageView) {
        this.homePageView = homePageView;
    }

    /** Shows these units from the first page on; null shows none. */
    public void setData(List<NewHomePageUnit> data) {
        units = data != null ? data : new ArrayList<NewHomePageUnit>();
        pager.setAdapter(new BannerPagerAdapter(units, context));
        if (indicatorLayout != null) {
            indicatorLayout.removeAllViews();
            for (int i = 0; units.size() > 1 && i < units.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
                params.leftMargin = i == 0 ? 0 : indicatorSpacing;
                indicatorLayout.addView(new ImageView(context), params);
            }
            updateIndicator(0);
        }
    }

    private void updateIndicator(int position) {
        for (int i = 0; indicatorLayout != null && i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setBackgroundResource(i == position ? R.mipmap.circle_page_on : R.mipmap.circle_page_off);
        }
    }

    private void openCurrent() {
        int position = pager.getCurrentItem();
        if (homePageView == null || position >= units.size()) {
            return;
        }
        if (indicatorMode == MODE_CAROUSEL) {
            homePageView.openAppFromCarousel(units.get(position));
        } else {
            homePageView.openAppFromFunction(units.get(position));
        }
    }
}
