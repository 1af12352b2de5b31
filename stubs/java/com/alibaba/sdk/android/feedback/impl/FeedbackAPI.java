// Stand-in for Alibaba feedback (com.alibaba.sdk.android.feedback.impl.FeedbackAPI), which no registry serves.
// A feedback service is not rebuilt: its fragment is a plain text box with a send button, and what is sent
// is kept in MESSAGES (with the app's extra info) in memory, so a test can read it. No reply ever comes, so
// the unread count is 0.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FeedbackAPI {
    public static Activity activity;
    public static final List<String> MESSAGES = new ArrayList<String>();
    private static JSONObject appExtInfo;
    private static Fragment fragment;

    public static Fragment getFeedbackFragment() {
        if (fragment == null) {
            fragment = new FeedbackFragment();
        }
        return fragment;
    }

    /** The stand-in's page is ready at once, so the success callback runs now. */
    public static void setFeedbackFragment(Callable success, Callable failure) {
        try {
            if (success != null) {
                success.call();
            }
        } catch (Exception e) {
            if (failure != null) {
                try {
                    failure.call();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void cleanFeedbackFragment() {
        fragment = null;
    }

    public static void cleanActivity() {
        activity = null;
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static JSONObject getAppExtInfo() {
        return appExtInfo;
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        callback.onSuccess(0);
    }

    public static class FeedbackFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(inflater.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            final EditText input = new EditText(inflater.getContext());
            Button send = new Button(inflater.getContext());
            send.setText("发送");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString().trim();
                    if (text.length() > 0) {
                        synchronized (MESSAGES) {
                            MESSAGES.add(text);
                        }
                        input.setText("");
                    }
                }
            });
            layout.addView(input);
            layout.addView(send);
            return layout;
        }
    }
}
