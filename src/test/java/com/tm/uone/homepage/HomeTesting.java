package com.tm.uone.homepage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

/** Finding shown text and touching views, for the home page's tests. */
final class HomeTesting {
    private HomeTesting() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text is exactly this. */
    static TextView shown(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses at one point, moves in steps to another and lifts there. */
    static void drag(View view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 6; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 6, y + (toY - y) * i / 6);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    /** A point on the icon of a grid cell of the current page, in the grid's coordinates. */
    static float[] cell(DraggableGridViewPager grid, int index) {
        View child = grid.getChildAt(index);
        float left = child.getLeft() - grid.getCurrentItem() * grid.getWidth();
        return new float[] {left + child.getWidth() / 2f, child.getTop() + 30};
    }

    static void tapCell(DraggableGridViewPager grid, int index) {
        float[] p = cell(grid, index);
        touch(grid, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(grid, MotionEvent.ACTION_UP, p[0], p[1]);
        idle();
    }

    /** Long-presses one cell and, when to is not -1, drags it onto that cell. */
    static void pressCell(DraggableGridViewPager grid, int index, int to) {
        float[] p = cell(grid, index);
        touch(grid, MotionEvent.ACTION_DOWN, p[0], p[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float[] q = to < 0 ? p : cell(grid, to);
        touch(grid, MotionEvent.ACTION_MOVE, (p[0] + q[0]) / 2, (p[1] + q[1]) / 2);
        touch(grid, MotionEvent.ACTION_UP, q[0], q[1]);
        idle();
    }
}
