/*
 * Subclasses ViewPager with the two standard constructors. It declares package-visible fields for
 * the touch-down position, the current position and the deltas along each axis.
 */
package com.tm.uone.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TouchTrackViewPager extends ViewPager {


    public TouchTrackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchTrackViewPager(Context context) {
        super(context);
    }


    float touchDownX,touchDownY,touchX,touchY,touchDeltaX,touchDeltaY;
}
