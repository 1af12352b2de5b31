package com.tm.uone.widgets;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The font-size panel the browser screen's menu button and Back key ask about. Nothing in the
 * program puts one up, so it is never showing.
 */
public class ChooseFontLayout extends LinearLayout {

    public ChooseFontLayout(Context context) {
        super(context);
    }

    public boolean isShowing() {
        return getParent() != null && isShown();
    }
}
