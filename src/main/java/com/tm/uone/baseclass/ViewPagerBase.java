/*
 * A support-library ViewPager whose touch dispatch catches any exception from paging or its
 * children, prints it and reports the event as consumed.
 */
package com.tm.uone.baseclass;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerBase extends ViewPager {

    public ViewPagerBase(Context context) {
        super(context);
    }

    public ViewPagerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = true;
        try{
           flag = super.dispatchTouchEvent(ev);
       } catch (Exception e) {
           e.printStackTrace();
       }
        return flag;
    }

}
