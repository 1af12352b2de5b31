package com.tm.uone.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The frame of a card in the tab switcher; the cards are dragged by the switcher's own touch helper.
 */
public class DragLayout extends RelativeLayout {

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
