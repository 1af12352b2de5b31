package com.tm.uone.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.tm.uone.R;

/**
 * A list row that slides left to show its delete area (R.id.rl_delete) beside the content. The list
 * (SliderListView, SliderRecycleView) hands it the moves of a sideways drag and tells it where the
 * drag ended.
 */
public class ListItemView extends LinearLayout {
    private final ViewGroup content;
    private final View deleteArea;
    private final Scroller scroller;
    private float lastX = -1;

    public ListItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_list_item_view, this, true);
        content = (ViewGroup) findViewById(R.id.list_item_content);
        deleteArea = findViewById(R.id.rl_delete);
        scroller = new Scroller(context);
    }

    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content takes the whole width; the delete area lies past the right edge until slid in.
        int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(width, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        if (lastX >= 0) {
            int x = getScrollX() + (int) (lastX - event.getX());
            scrollTo(Math.max(0, Math.min(x, deleteArea.getWidth())), 0);
        }
        lastX = event.getX();
        return true;
    }

    /** Ends a drag: a drag to the left leaves the delete area open, any other closes it. */
    public void finishSlide(boolean toLeft) {
        lastX = -1;
        slideTo(toLeft ? deleteArea.getWidth() : 0);
    }

    /** Closes the delete area, sliding. */
    public void resetSlide() {
        lastX = -1;
        slideTo(0);
    }

    /** Closes the delete area at once, as a recycled row is bound again. */
    public void reset() {
        lastX = -1;
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    private void slideTo(int x) {
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
