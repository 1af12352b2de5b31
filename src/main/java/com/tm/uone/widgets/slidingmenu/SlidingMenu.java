package com.tm.uone.widgets.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The browser screen's side menu: a horizontal scroller over one row that holds the menu and then
 * the content, as wide as the screen. Scrolled to the content the menu is closed; a swipe that ends
 * past half the menu's width opens or closes it.
 */
public class SlidingMenu extends HorizontalScrollView {
    /** Whether the menu is open; kept across the screen's rebuilds. */
    public static boolean menuOpen = false;

    private boolean slideDisabled;
    private int menuWidth;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup row = (ViewGroup) getChildAt(0);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (row != null && row.getChildCount() > 1) {
            View content = row.getChildAt(1);
            if (content.getLayoutParams().width != width) {
                content.getLayoutParams().width = width;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (row != null && row.getChildCount() > 1) {
            menuWidth = row.getChildAt(0).getMeasuredWidth();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scrollTo(menuOpen ? 0 : menuWidth, 0);
        }
    }

    public void openMenu() {
        menuOpen = true;
        smoothScrollTo(0, 0);
    }

    public void closeMenu() {
        menuOpen = false;
        smoothScrollTo(menuWidth, 0);
    }

    /**
     * With the slide disabled, swipes go to the content and only openMenu moves the menu.
     */
    public void setSildeDisable(boolean disabled) {
        slideDisabled = disabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !slideDisabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (slideDisabled) {
            return false;
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (getScrollX() < menuWidth / 2) {
                openMenu();
            } else {
                closeMenu();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
