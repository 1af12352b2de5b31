/*
 * Builds a screen from four subclass-supplied views stacked in one FrameLayout: a top bar, a
 * ListView whose first row is a header, and an optional bottom view. As the list scrolls, the
 * header's position becomes a clamped offset. That offset resizes and shifts the bottom view so it
 * sits under the visible part of the header. It also fades in the top bar's background through
 * FadingActionBarHelper. Subclasses only supply views; onCreate calls the factories in the order
 * top, header, list, bottom.
 */
package com.tm.uone.ubenefits.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.R;

public abstract class UbenefitListAbstractActivity extends BaseActivity {
    /**
     * How far the header has scrolled up, clamped between minus headerHeight (scrolled away) and 0
     * (fully shown).
     */
    private int scrollOffset;
    private boolean headerAdded;

    private View topView;
    private View headerView;
    private View bottomView;
    private FrameLayout contentLayout;
    private FadingActionBarHelper fadingHelper;
    private AbsListView.OnScrollListener externalScrollListener;
    /**
     * Header height in pixels, read from the header's own layout params; it bounds scrollOffset
     * and sizes the bottom view.
     */
    private int headerHeight;
    
    public abstract View createTopView(LayoutInflater inflater, ViewGroup container);
    public abstract View createHeaderView(LayoutInflater inflater, ViewGroup container);
    public abstract ListView createListView(LayoutInflater inflater, ViewGroup container);
    public abstract View createBottomView(LayoutInflater inflater, ViewGroup container);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayout = new FrameLayout(this);
        
        LayoutInflater inflater = getLayoutInflater();
        //1. top view.
        topView = createTopView(inflater, contentLayout);
        //2. create fadinghelper
        fadingHelper = new FadingActionBarHelper(topView, 
                getResources().getDrawable(R.drawable.actionbar_bg));
        
        //3. create header
        headerView = createHeaderView(inflater, contentLayout);
        // createHeaderView must return a view with layout params already set, because their height
        // becomes the header height.
        assert headerView.getLayoutParams() != null;
        headerHeight = headerView.getLayoutParams().height;
        // ListView header rows need AbsListView.LayoutParams, so the height is kept while the
        // params type is replaced.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
        headerView.setLayoutParams(lp);
        
        //4. create listview
        ListView listView = createListView(inflater, contentLayout);
        headerAdded = true;
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (externalScrollListener != null) {
                    externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (!headerAdded) {
                    scrollHeader(0);
                } else {
                    View child = view.getChildAt(0);
                    assert child != null;
                    int headerTop = headerView.getTop();
                    boolean isHeaderTop = child == headerView;
                    // While the header is the first visible row, its top (zero or negative) is the
                    // offset; once it has scrolled out, the offset is 0 if the header lies below
                    // the top and minus headerHeight otherwise.
                    scrollHeader(isHeaderTop ? child.getTop() : (headerTop > 0 ? 0 : -headerHeight));
                }
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (externalScrollListener != null) {
                    externalScrollListener.onScrollStateChanged(view, scrollState);
                }
            }
        });
        contentLayout.addView(topView);
        contentLayout.addView(listView);
        // The top bar was added before the list, so it is raised to draw over it; the bottom view,
        // added later, still draws above both.
        topView.bringToFront();
        
        //5. create bottom view.
        bottomView = createBottomView(inflater, contentLayout);
        if (bottomView != null) {
            contentLayout.addView(bottomView);
        }
        
        // fixup to the right positions.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                updateHeaderOffset(0, true);
            }
        });
        
        setContentView(contentLayout);
    }
    
    private void updateFadeAlpha(float scrollPercentage, int headerHeight, int offset) {
        // Scrolling through the part of the header not covered by the top bar fades the bar in
        // fully; only the upper end of percent is clamped, so further scrolling keeps it opaque.
        float flexArea = headerHeight - topView.getMeasuredHeight();
        float percent = (float) offset / flexArea;
        final float MAX_FLEX_ALPHA = 0.5f;
        percent = (percent > 1.0f ? 1.0f : percent);
        
        // Cosine easing gives alpha from 0 to 1. Example: header 300, bar 100, offset 100 gives
        // percent 0.5, cos 0, alpha 0.5, so 127 is applied. At percent 1 alpha is exactly 1.0 and
        // 255 is applied.
        float cos = (float)Math.cos(percent * Math.PI);
        float alpha = (1 - cos) * MAX_FLEX_ALPHA;
        fadingHelper.setAlpha((int) (alpha * 0xFF));
    }
    
    private void scrollHeader(int offset) {
        updateHeaderOffset(offset, false);
    }
    
    private void updateHeaderOffset(int offset, boolean forceResize) {
        int oldOffset = scrollOffset;
        scrollOffset = Math.min(Math.max(offset, -headerHeight), 0);
        if (oldOffset != scrollOffset || forceResize) {
            if (bottomView != null) {
                ViewGroup.LayoutParams lp = bottomView.getLayoutParams();
                // extra is the visible header height. Example: header 300, offset -100 and
                // container 1000 give extra 200, so the bottom view becomes 800 high and moves
                // down 200, filling the space below the header.
                int extra = headerHeight + scrollOffset;
                lp.height = contentLayout.getHeight() - extra;
                bottomView.setLayoutParams(lp);
                bottomView.setTranslationY(extra);
            }
            
            updateFadeAlpha((float) -scrollOffset / (float) headerHeight, headerHeight, -scrollOffset);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Sets the alpha of a view's background drawable and remembers it so it can be reapplied when
     * the background changes.
     */
    public static class FadingActionBarHelper {
        private final View targetView;
        private Drawable background;
        private boolean alphaLocked;
        /**
         * 0xFF means no alpha has been set yet, so setBackground adopts the drawable's own alpha
         * instead of forcing one.
         */
        private int alpha = 0xFF;

        public FadingActionBarHelper(View view, Drawable drawable) {
            targetView = view;
            setBackground(drawable);
        }

        /**
         * Without a background the call is only logged and nothing is stored; otherwise the value
         * is stored even when the lock keeps it from being applied.
         */
        public void setAlpha(int iAlpha) {
            if (background == null) {
                Log.w("FadingActionBarHelper",
                        "Set action bar background before setting the alpha level!");
            } else {
                if (!alphaLocked) {
                    background.setAlpha(iAlpha);
                }
                alpha = iAlpha;
            }
        }

        public void setBackground(Drawable drawable) {
            setBackground(drawable, true);
        }

        @SuppressLint("NewApi")
        public void setBackground(Drawable drawable, boolean isCopy) {
            if (isCopy) {
                // mutate gives the drawable its own state, so changing its alpha does not affect
                // other drawables loaded from the same resource.
                background = drawable.mutate();
            } else {
                background = drawable;
            }
            targetView.setBackgroundDrawable(background);
            if (alpha == 0xFF) {
                // Drawable.getAlpha exists only from API level 19, hence the NewApi suppression.
                if (Build.VERSION.SDK_INT >= 19) {
                    alpha = background.getAlpha();
                }
            } else {
                // An alpha set earlier is reapplied to the new drawable, so replacing the
                // background keeps the fade level.
                setAlpha(alpha);
            }
        }
    }
}
