/*
 * A LinearLayout whose touch dispatch catches any exception raised while routing an event to its
 * children, prints the stack trace and carries on instead of letting it propagate.
 */
package com.tm.uone.baseclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinearLayoutBase extends LinearLayout {

    public LinearLayoutBase(Context context) {
        super(context);
    }

    public LinearLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
