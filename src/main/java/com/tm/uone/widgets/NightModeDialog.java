package com.tm.uone.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.util.NightModeUtils;

/**
 * Turns night mode on for the screen that asks (night mode must already be on in the
 * preferences): shades it at once and says so in a small notice that goes by itself.
 */
public class NightModeDialog {
    private static final long SHOW_TIME_MS = 1500;

    public NightModeDialog(Context context) {
        NightModeUtils.applyNightMode((Activity) context);
        final Dialog dialog = new Dialog(context, R.style.dialog_toast);
        TextView textView = new TextView(context);
        textView.setText(R.string.night_mode_on);
        textView.setTextColor(0xFFFFFFFF);
        textView.setBackgroundColor(0xCC333333);
        textView.setPadding(40, 24, 40, 24);
        dialog.setContentView(textView);
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, SHOW_TIME_MS);
    }
}
