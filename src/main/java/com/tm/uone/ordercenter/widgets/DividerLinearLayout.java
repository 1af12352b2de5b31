/*
 * Lays out children like a LinearLayout while drawing its own dividers between visible children,
 * reading the divider drawable, showDividers flags and dividerPadding from a style resource. Space
 * for each divider is reserved by writing the divider thickness into a child's leading margin in
 * measureChildWithMargins, and onDraw paints the drawable into that gap, so both steps rely on
 * hasDividerBeforeChild giving the same answer. That check returns true only when the SHOW_MIDDLE
 * bit is set and some earlier child is not GONE. With no drawable, setWillNotDraw skips onDraw
 * entirely.
 */
package com.tm.uone.ordercenter.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import cn.jiajixin.nuwa.Hack;

class DividerLinearLayout extends LinearLayout {
	private Drawable divider;
    private int dividerWidth;
    private int dividerHeight;
    private int showDividers;
    private int dividerPadding;
    
    /**
     * The order matters: the constructor reads index 0 as divider, 1 as showDividers and 2 as
     * dividerPadding.
     */
    private static final int[] ATTRS = new int[] {
        android.R.attr.divider,
        android.R.attr.showDividers,
        android.R.attr.dividerPadding
    };
   
    public DividerLinearLayout(Context context, int defStyleRes) {
        super(context);
        
        // With a null AttributeSet, values come only from the defStyleRes style; the TypedArray
        // must be recycled after reading, as done below.
        final TypedArray a = context.obtainStyledAttributes(null, ATTRS, defStyleRes, 0);
        setDividerDrawable(a.getDrawable(0));
        dividerPadding = a.getDimensionPixelSize(2, 0);
        // Defaults to SHOW_NONE, so unless the style sets showDividers no margins are reserved and
        // no dividers are drawn.
        showDividers = a.getInteger(1, SHOW_NONE);
        a.recycle();
        // reference to the patch library's Hack class
        Class<Hack> hackClass = Hack.class;
    }
    
    @Override
    public void setDividerDrawable(Drawable divider) {
        // Returning early for the same drawable avoids an unneeded requestLayout.
        if (divider == this.divider) {
            return;
        }
        this.divider = divider;
        if (divider != null) {
            // The intrinsic width and height become the divider thickness used for both the
            // reserved margin and the drawn bounds.
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // Turns drawing off when there is no divider, so onDraw is only called while a drawable is
        // set.
        setWillNotDraw(divider == null);
        requestLayout();
    }

	/**
	 * The margin is set before super measures the child, so LinearLayout counts the divider space
	 * in its size. For example, vertically with dividerHeight 2, a child after a visible child
	 * gets topMargin 2. This replaces, not adds to, any margin from the layout file.
	 */
	@Override
    protected void measureChildWithMargins(View child,
            int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        final int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (hasDividerBeforeChild(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }
        final int count = getChildCount();

        if (index == count - 1) {
            if (hasDividerBeforeChild(count)) {
                if (orientation == VERTICAL) {
                    params.bottomMargin = dividerHeight;
                } else {
                    params.rightMargin = dividerWidth;
                }
            }
        }

        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }
	
	/**
	 * Dividers are painted before super.onDraw runs.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
        if (divider != null) {
            if (getOrientation() == VERTICAL) {
                drawVerticalDividers(canvas);
            } else {
                drawHorizontalDividers(canvas);
            }
        }
        super.onDraw(canvas);
    }
	
	private void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChild(i)) {
                    final LayoutParams lp =
                            (LayoutParams) child.getLayoutParams();
                    // The divider fills the reserved margin just above the child; for example,
                    // child top 50 and topMargin 2 give a divider from y 48 to 50.
                    final int top = child.getTop() - lp.topMargin;
                    drawHorizontalDivider(canvas, top);
                }
            }
        }

        if (hasDividerBeforeChild(count)) {
            final View child = getChildAt(count - 1);
            int bottom;
            if (child == null) {
                bottom = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                bottom = child.getBottom();
            }
            drawHorizontalDivider(canvas, bottom);
        }
    }
    
    private void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChild(i)) {
                    final LayoutParams lp =
                            (LayoutParams) child.getLayoutParams();
                    final int left = child.getLeft() - lp.leftMargin;
                    drawVerticalDivider(canvas, left);
                }
            }
        }

        if (hasDividerBeforeChild(count)) {
            final View child = getChildAt(count - 1);
            int right;
            if (child == null) {
                right = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                right = child.getRight();
            }
            drawVerticalDivider(canvas, right);
        }
    }
    
    /**
     * The line spans the width inside the padding, inset by dividerPadding on each side; for
     * example, width 300, left and right padding 10 and dividerPadding 5 give x 15 to 285.
     */
    private void drawHorizontalDivider(Canvas canvas, int top) {
        divider.setBounds(getPaddingLeft() + dividerPadding, top,
                getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
        divider.draw(canvas);
    }

    /**
     * This is the vertical counterpart of the method above: it spans the height inside the top and
     * bottom padding, inset by dividerPadding at each end.
     */
    private void drawVerticalDivider(Canvas canvas, int left) {
        divider.setBounds(left, getPaddingTop() + dividerPadding,
                left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
        divider.draw(canvas);
    }
    
    private boolean hasDividerBeforeChild(int childIndex) {
        final int count = getChildCount();
            // The first index and the one past the last child never get a divider from this
            // method.
            if (childIndex == 0 || childIndex == count) {
                return false;
            }
            if ((showDividers & SHOW_MIDDLE) != 0) {
                boolean hasVisibleViewBefore = false;
                // Scans backwards for any child that is not GONE; for example, with child 0 GONE,
                // index 1 returns false, so no divider appears above the first visible child.
                for (int i = childIndex - 1; i >= 0; i--) {
                    if (getChildAt(i).getVisibility() != GONE) {
                        hasVisibleViewBefore = true;
                        break;
                    }
                }
                return hasVisibleViewBefore;
            }
        return false;
    }

    /**
     * These match the flag values of the android:showDividers attribute (none 0, beginning 1,
     * middle 2), and showDividers is tested against them bitwise.
     */
    private static final int SHOW_NONE = 0;
    private static final int SHOW_BEGINNING = 1;
    private static final int SHOW_MIDDLE = 2;
}
