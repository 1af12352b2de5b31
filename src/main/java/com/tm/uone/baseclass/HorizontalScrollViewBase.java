/*
 * A HorizontalScrollView that drops focus from its focused descendant before each size change, and
 * whose touch dispatch catches and prints any exception.
 */
package com.tm.uone.baseclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewBase extends HorizontalScrollView {


    public HorizontalScrollViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Focus is cleared before super.onSizeChanged runs, so the superclass handles the resize
        // with no focused child.
        View focus = findFocus();
        if(null != focus){
            focus.clearFocus();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Starts true, so a dispatch that throws reports the event as consumed.
        boolean flag = true;
        try{
           flag = super.dispatchTouchEvent(ev);
       } catch (Exception e) {
           e.printStackTrace();
       }
        return flag;
    }
}
