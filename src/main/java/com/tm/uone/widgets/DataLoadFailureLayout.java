package com.tm.uone.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.uone.BrowserController;
import com.tm.uone.R;
import com.tm.uone.util.NetworkUtil;

/**
 * The page shown in place of content that could not be loaded: an image, a message and a
 * "refresh now" line. Tapping it calls the refresh listener. The screens name its verbs in
 * several ways; each group below does one thing.
 */
public class DataLoadFailureLayout extends LinearLayout {
    /** The error code the requests give when the server has nothing to show. */
    public static final int CODE_NO_DATA = 5;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRetryClickListener {
        void onRetry();
    }

    private ImageView imageView;
    private TextView messageView;
    private TextView refreshView;
    private OnRefreshListener refreshListener;
    private BrowserController browserController;

    public DataLoadFailureLayout(Context context) {
        super(context);
        init(context);
    }

    public DataLoadFailureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 20, 0, 20);
        refreshView = new TextView(context);
        refreshView.setText(R.string.refreshimmediately);
        refreshView.setTextColor(0xFF1E88E5);
        addView(imageView);
        addView(messageView);
        addView(refreshView);
        refreshView.setVisibility(View.GONE);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                } else if (browserController != null) {
                    browserController.refreshPage();
                }
            }
        });
    }

    public void setOnClickListener(OnRefreshListener listener) {
        refreshListener = listener;
        refreshView.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    /**
     * As the offline page of a tab, a tap without a refresh listener reloads the tab's page.
     */
    public void setBrowserController(BrowserController controller) {
        browserController = controller;
        refreshView.setVisibility(View.VISIBLE);
    }

    public void setOnClickListener(final OnRetryClickListener listener) {
        setOnClickListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRetry();
            }
        });
    }

    /**
     * Shows the load failure, worded for the network state: none, or one that did not answer.
     */
    public void show(Context context) {
        boolean offline = NetworkUtil.getNetworkType(context) == -1;
        showMessage(-1, context.getString(offline ? R.string.exception_neterror : R.string.exception_net_slow));
    }

    public void showError(Context context) {
        show(context);
    }

    public void showLoadFailure(Context context) {
        show(context);
    }

    public void showFailure(Context context) {
        show(context);
    }

    public void showFailureView(Context context) {
        show(context);
    }

    public void showDefault(Context context) {
        show(context);
    }

    public void refresh(Context context) {
        show(context);
    }

    public void updateView(Context context) {
        show(context);
    }

    public void bindActivity(Activity activity) {
        show(activity);
    }

    /**
     * The failure of a picture, in a space too small for the failure image: the message alone.
     */
    public void showImageFailure(Context context) {
        show(context);
        imageView.setVisibility(View.GONE);
    }

    /**
     * Shows the given message; code 5 (no data) gets the empty-page image, any other the failure one.
     */
    public void showMessage(int code, String message) {
        imageView.setImageResource(code == CODE_NO_DATA ? R.mipmap.discovery_nothing : R.mipmap.data_load_failure);
        imageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        setVisibility(View.VISIBLE);
    }

    public void showError(int code, String message) {
        showMessage(code, message);
    }

    public void showFailure(int code, String message) {
        showMessage(code, message);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void hideFailure() {
        hide();
    }

    public void hideLoadFailure() {
        hide();
    }

    public void hideFailureView() {
        hide();
    }

    public void dismiss() {
        hide();
    }

    public void reset() {
        hide();
    }
}
