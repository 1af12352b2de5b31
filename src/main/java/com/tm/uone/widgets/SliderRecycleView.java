/*
 * A RecyclerView with swipeable rows. onInterceptTouchEvent records the touched child on
 * ACTION_DOWN and takes over any move that goes beyond touchSlop. onTouchEvent then forwards
 * horizontal moves to that child's ListItemView and calls finishSlide on ACTION_UP. Touching a
 * different row resets the previously slid row first.
 */
package com.tm.uone.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SliderRecycleView extends RecyclerView {
    private static final String TAG = "SliderRecycleView";

    private boolean slideEnabled = true;
    private float downX = 0.0f;
    private float downY = 0.0f;
    private int touchPosition = -1;
    private int touchItemPosition = -1;
    private boolean sliding = false;
    private ListItemView slideItem;

    /**
     * Default threshold of the touched distance.
     */
    private int touchSlop = 10;

    public SliderRecycleView(Context context) {
        super(context);
    }

    public SliderRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean isReturn = false;
        float x = event.getX();
        float y = event.getY();
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;

                sliding = false;
                // The adapter position is converted below into an index among the attached
                // children, which is what getChildAt expects.
                int itemPosition = getChildAdapterPosition(findChildViewUnder(x, y));
                int first = 0;
                if (getLayoutManager() instanceof LinearLayoutManager) {
                    first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                }

                int temp = itemPosition - first;
                // Both the child index and the adapter position are compared, because after a
                // scroll the same index can hold a different item. An index outside the attached
                // children leaves the old values unchanged.
                if ((touchPosition != temp || touchItemPosition != itemPosition)
                        && temp > -1 && temp < getChildCount()) {
                    touchPosition = temp;
                    touchItemPosition = itemPosition;
                    if (slideItem != null) {
                        slideItem.resetSlide();
                    }
                }
                isReturn = super.onInterceptTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:

                float dx = x - downX;
                float dy = y - downY;

                // Either direction past the slop is intercepted. For example, dx=15 and dy=4 is a
                // horizontal slide, since 15 > 10; dx=3 and dy=20 is a vertical scroll. A
                // horizontal move is intercepted only while sliding is enabled.
                if (slideEnabled && Math.abs(dy) < Math.abs(dx) && Math.abs(dx) > touchSlop) {
                    isReturn = true;
                } else if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > touchSlop) {
                    isReturn = true;
                }
                break;
            //All the other situation, we should not intercept touch event.
            default:
                break;
        }

        return isReturn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:

                // touchPosition is already a child index here, so no first-visible offset is
                // subtracted, unlike in SliderListView.
                if (touchPosition != -1 && slideEnabled) {
                    if (Math.abs(downY - y) < Math.abs(downX - x)
                            && Math.abs(downX - x) > touchSlop) {
                        if ((slideItem = (ListItemView) getChildAt(touchPosition)) != null) {
                            slideItem.onTouchEvent(event);
                            sliding = true;
                            return true;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (sliding) {
                    sliding = false;
                    if (slideItem != null) {
                        // true means the finger moved left overall, because downX is greater than
                        // the x where it lifted.
                        slideItem.finishSlide(downX - x > 0);
                        return true;
                    }
                }
                break;

        }

        return super.onTouchEvent(event);
    }

    public void setEnableSlide(boolean enable) {
        slideEnabled = enable;
    }

}
