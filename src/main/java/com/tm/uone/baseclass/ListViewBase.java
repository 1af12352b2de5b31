/*
 * A ListView with the same guarded touch dispatch as the other base views, plus a switch that,
 * when on, swallows move events so the list does not scroll by dragging.
 */
package com.tm.uone.baseclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewBase extends ListView {

    public boolean isInterceptMove() {
        return interceptMove;
    }

    public void setInterceptMove(boolean interceptMove) {
        this.interceptMove = interceptMove;
    }

    /**
     * Off by default; callers turn it on with setInterceptMove.
     */
    private boolean interceptMove = false;

    public ListViewBase(Context context) {
        super(context);
    }

    public ListViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewBase(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean flag=true;
        try {
            flag = super.dispatchTouchEvent(event);
        } catch(Exception e){
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_MOVE is swallowed; down and up still reach ListView, so taps and item clicks
        // keep working while dragging is blocked.
        if (ev.getAction() == MotionEvent.ACTION_MOVE
                && isInterceptMove()) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
