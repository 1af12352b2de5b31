package com.tm.uone.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.tm.uone.R;

/**
 * A bottom action sheet laid over the page: two options (tv_option1, tv_option2) and tv_cancel on a
 * dimmed background. It starts hidden; show() brings it up, and a tap on the dimmed part closes it.
 */
public class BottomMenuPopLayout extends RelativeLayout {
    private final View sheet;

    public BottomMenuPopLayout(Context context) {
        super(context);
        sheet = LayoutInflater.from(context).inflate(R.layout.layout_bottom_menu_pop, this, false);
        addView(sheet);
        setBackgroundColor(0x80000000);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** The sheet holding the options and cancel. */
    public View getView() {
        return sheet;
    }

    /** Shows or hides the line between the two options. */
    public void setSecondLineVisiable(int visibility) {
        sheet.findViewById(R.id.bottom_menu_second_line).setVisibility(visibility);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        bringToFront();
        setVisibility(VISIBLE);
        sheet.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_enter));
    }

    public void dismiss() {
        hide();
    }

    public void hide() {
        setVisibility(GONE);
    }
}
