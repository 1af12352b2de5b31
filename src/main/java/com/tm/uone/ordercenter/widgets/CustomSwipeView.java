/*
 * A horizontal RecyclerView that snaps to pages. When a drag settles to idle, snapToTarget picks
 * the item nearest the centre and scrolls to it. For items other than the first and last, it
 * scrolls again so the item sits centred. Snaps, setSmoothScrollToPos and onPageSelected update
 * the optional PageChangeListener and PageIndicatorView. Only the first two store currentPosition.
 * Items near the end get extra padding as they attach or are selected.
 */
package com.tm.uone.ordercenter.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.tm.common.listener.OnPageSelectedListener;
import com.tm.uone.widgets.RecyclerViewHelper;
import com.tm.uone.widgets.SpaceItemDecoration;

public class CustomSwipeView extends RecyclerView implements OnPageSelectedListener {

    /**
     * 线形、横向指示器
     */
    private PageIndicatorView indicator = null;
    /**
     * 当前页
     */
    private int currentPosition = 0;

    private PageChangeListener pageChangeListener;
    /**
     * Set on SCROLL_STATE_DRAGGING and cleared when that drag reaches IDLE, so only user drags
     * trigger snapping.
     */
    private boolean dragged;

    public CustomSwipeView(Context context) {
        super(context);
        init(context);
    }

    public CustomSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomSwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void addDecoration(SpaceItemDecoration decoration) {
        addItemDecoration(decoration);
    }

    public void setIndicator(PageIndicatorView indicator) {
        this.indicator = indicator;
    }

    public void init(Context context) {

    }

    /**
     * Keeps pos within 0..maxNum-1: with 5 items, -1 becomes 0 and 7 becomes 4. With maxNum 0 the
     * result is -1.
     */
    private int clampPosition(int pos, int maxNum) {
        int position = pos;
        if (position < 0) {
            position = 0;
        } else if (position >= maxNum) {
            position = maxNum - 1;
        }
        return position;
    }

    public int getTargetPosition() {
        return RecyclerViewHelper.getCenterPositionHorizontal(this);
    }

    private void snapToTarget() {
        final int pos = getTargetPosition();
        final int targetPosition;
        // NO_POSITION from the helper falls back to the first item.
        if (pos == RecyclerView.NO_POSITION) {
            targetPosition = 0;
        } else {
            targetPosition = pos;
        }

        int adapterItemCount = getAdapter().getItemCount();
        // Smooth scroll to targetPos
        int searchPos = clampPosition(targetPosition, adapterItemCount);
        smoothScrollToPosition(searchPos);

        View child = RecyclerViewHelper.findCenterChildHorizontal(this);

        // needMove is the left margin a centred child would have. With width 1080 and child 720 it
        // is 180, so a child at window x 300 is scrolled by 120. The first and last positions skip
        // this step.
        if (child != null && searchPos != adapterItemCount - 1 && searchPos != 0) {
            int[] currentPos = new int[2];
            child.getLocationInWindow(currentPos);
            int needMove = (getWidth() - child.getWidth()) / 2;
            smoothScrollBy(currentPos[0] - needMove, 0);
        }

        currentPosition = searchPos;
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(currentPosition);
        }

        if (indicator != null) {
            indicator.setSelectedPage(searchPos);
        }

    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case SCROLL_STATE_IDLE:
                // Snapping runs only once a scroll the user dragged has gone idle; the snap's own
                // scroll goes idle too and would snap again on every frame.
                if (dragged) {
                    dragged = false;
                    snapToTarget();
                }
                break;

            case SCROLL_STATE_DRAGGING:
                dragged = true;
                break;
            case SCROLL_STATE_SETTLING:
                break;

            default:
                break;
        }
        super.onScrollStateChanged(state);
    }

    /**
     * Same scroll-and-centre steps as snapToTarget, for a caller-chosen position. The position is
     * neither clamped nor checked for NO_POSITION.
     */
    public void setSmoothScrollToPos(int position) {
        smoothScrollToPosition(position);
        View child = RecyclerViewHelper.findCenterChildHorizontal(this);

        if (child != null && position != getAdapter().getItemCount() - 1 && position != 0) {
            int[] currentPos = new int[2];
            child.getLocationInWindow(currentPos);
            int needMove = (getWidth() - child.getWidth()) / 2;
            smoothScrollBy(currentPos[0] - needMove, 0);
        }

        currentPosition = position;
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(position);
        }

        if (indicator != null) {
            indicator.setSelectedPage(position);
        }
    }

    @Override
    public void onPageSelected(int pos) {
        // The position may equal the item count, one past the last index. Then the child at
        // count-2 gets left padding width/16 and right padding width/4, and the position steps
        // back, so 5 of 5 becomes 4. currentPosition is not updated here.
        int width = getWidth();
        int adapterItemCount = getAdapter().getItemCount();
        // 位置等于条目数时，调整倒数第二个子项的内边距并回退一位
        if (pos == adapterItemCount) {
            int count = getChildCount();
            View view = null;
            if (count > 1) {
                view = getChildAt(count - 2);
            }

            if (view != null) {
                view.setPadding(width / 16, 0, width / 4, 0);
            }
            if (pos > 0) {
                pos--;
            }
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(pos);
        }

        if (indicator != null) {
            // setPageCount rebuilds the bars and resets the selection to 0, so setSelectedPage
            // must come after it.
            indicator.setPageCount(adapterItemCount);
            indicator.setSelectedPage(pos);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        int pos = getChildAdapterPosition(child);
        View view = null;
        int width = getWidth();
        // When the last adapter item attaches and more than two children are attached, the child
        // at index count-2 gets symmetric padding of width/24.
        if (pos == getAdapter().getItemCount() - 1) {
            int count = getChildCount();
            if (count > 2) {
                view = getChildAt(count - 2);
            }

            if (view != null) {
                view.setPadding(width / 24, 0, width / 24, 0);
            }
        }

        super.onChildAttachedToWindow(child);
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public interface PageChangeListener {
        void onPageChanged(int currentPage);
    }
}
