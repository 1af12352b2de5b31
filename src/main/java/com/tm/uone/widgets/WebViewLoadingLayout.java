package com.tm.uone.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tm.uone.R;

/**
 * What a tab shows while its page loads: a spinner, "loading" and a line of content to read
 * meanwhile (the browser screen puts a joke there).
 */
public class WebViewLoadingLayout extends LinearLayout {
    private final TextView contentView;

    public WebViewLoadingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFFFFF);
        addView(new ProgressBar(context));
        TextView titleView = new TextView(context);
        titleView.setText(R.string.page_loading);
        titleView.setTextColor(0xFF333333);
        addView(titleView);
        contentView = new TextView(context);
        contentView.setTextColor(0xFF666666);
        contentView.setPadding(40, 30, 40, 0);
        addView(contentView);
    }

    public void setLoadingContent(String content) {
        contentView.setText(content);
    }
}
