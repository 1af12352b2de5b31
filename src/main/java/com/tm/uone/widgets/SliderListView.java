/*
 * A ListView whose rows can be swiped sideways. The row under ACTION_DOWN is remembered, a mainly
 * horizontal move is forwarded to that row's ListItemView, and ACTION_UP tells the row to finish
 * the slide. Whenever a different row is touched, the previously slid row is reset first. Every
 * row reached by a horizontal move is cast to ListItemView, so the adapter must supply views of
 * that type.
 */
package com.tm.uone.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SliderListView extends ListView {
    private static final String TAG = "SilderListView";

    private boolean slideEnabled = true;
    private float downX = 0.0f;
    private float downY = 0.0f;
    private int touchPosition = -1;
    private boolean sliding = false;
    private ListItemView slideItem;


    public SliderListView(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public SliderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public SliderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        int itemPosition, first;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                sliding = false;
                downX = x;
                downY = y;
                // A different item was touched: reset the previously slid one
                if ((itemPosition = pointToPosition((int)x, (int)y)) != touchPosition) {
                    touchPosition = itemPosition;
                    if (slideItem != null) {
                        slideItem.resetSlide();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (touchPosition != -1 && slideEnabled) {
                    first = getFirstVisiblePosition();
                    // Only a move where the horizontal distance exceeds the vertical one counts as
                    // a slide; otherwise the ListView scrolls as usual.
                    if (Math.abs(downY - y) < Math.abs(downX - x)) {
                        // getChildAt needs an index among visible children, so the first visible
                        // position is subtracted from the adapter position.
                        if ((slideItem = (ListItemView) getChildAt(touchPosition - first)) != null) {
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
                        // true means the finger ended to the left of where it started; for
                        // example, down at x=300 and up at x=200 gives 100 > 0, so true.
                        slideItem.finishSlide(downX - x > 0);
                        return true;
                    }
                }
                break;

        }

        return super.onTouchEvent(event);
    }

    public boolean isSlideEnabled() {
        return slideEnabled;
    }

    public void setEnableSlide(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }
}
