package com.tm.uone.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.config.AppPreferences;

/**
 * Night mode dims a screen with a dark see-through TextView laid over its content; turning night
 * mode off removes the TextView children of the activity's content frame.
 */
public class NightModeUtils {
    private static final int NIGHT_COLOR = 0x80000000;

    public static void applyNightMode(Activity activity) {
        addNightModeView(activity, activity.findViewById(android.R.id.content));
    }

    public static void addNightModeView(Context context, View parent) {
        if (AppPreferences.isNightModeEnabled() && parent instanceof ViewGroup) {
            ((ViewGroup) parent).addView(newShade(context), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * In a RelativeLayout the shade covers only the child with the given id; elsewhere the parent.
     */
    public static void addNightModeView(Context context, View parent, int idOfContent) {
        if (AppPreferences.isNightModeEnabled() && parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            params.addRule(RelativeLayout.ALIGN_LEFT, idOfContent);
            params.addRule(RelativeLayout.ALIGN_TOP, idOfContent);
            params.addRule(RelativeLayout.ALIGN_RIGHT, idOfContent);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, idOfContent);
            ((RelativeLayout) parent).addView(newShade(context), params);
        } else {
            addNightModeView(context, parent);
        }
    }

    private static TextView newShade(Context context) {
        TextView shade = new TextView(context);
        shade.setBackgroundColor(NIGHT_COLOR);
        return shade;
    }
}
