/*
 * Shows a help page in a WebView, with a progress bar that animates while the page loads and hides
 * shortly after loading ends. onCreate builds the views, resumes WebView timers and loads the page
 * through WebviewInstrumentation. Links are loaded back into the same WebView through that same
 * call. The WebChromeClient forwards each progress value to updateProgress. updateProgress shares
 * a lazily created Handler with onDestroy, so a pending hide can be cancelled.
 */
package com.tm.uone.ordercenter.ui;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.WebviewInstrumentation;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.R;

/**
 * Shows the directed-traffic usage instructions page in a WebView.
 */

@Instrumented
public class UseSuggestionActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Created on the first progress report of 100 or more and then reused for every later hide.
     */
    private Handler hideHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_tip);
        initViews();
        // WebView timers are process-wide, so this undoes any pause made elsewhere in the process
        // before the page loads.
        webView.resumeTimers();
        webView.setVisibility(View.VISIBLE);
        WebviewInstrumentation.loadUrl(webView, "http://help.example/app/freeapp_android.html");
    }

    private void initViews() {
        TextView backButton = (TextView) findViewById(R.id.commontitle_back);
        TextView titleText = (TextView) findViewById(R.id.commontitle_name);
        TextView iKnowButton = (TextView) findViewById(R.id.tv_iknow);

        // Only the single-button bar is used; the two-button layout is hidden.
        RelativeLayout buttonOneLayout = (RelativeLayout) findViewById(R.id.rl_btnOne);
        RelativeLayout buttonTwoLayout = (RelativeLayout) findViewById(R.id.rl_btnTwo);
        buttonOneLayout.setVisibility(View.VISIBLE);
        buttonTwoLayout.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.webview_order);
        progressBar = (ProgressBar) findViewById(R.id.activity_bar);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                updateProgress(progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebviewInstrumentation.loadUrl(view, url);
                return true;
            }
        });

        // JavaScript is enabled, and wide viewport with overview mode lets pages that declare a
        // viewport width be zoomed out to fit the screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        titleText.setText("专版APP定向流量使用说明");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iKnowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    // 更新进度 Update progress
    public void updateProgress(int progress) {
        // A higher value animates from the current position. A lower one, as when a new page
        // starts loading, restarts from 0, so a bar at 80 that receives 30 animates from 0 to 30.
        // An equal value changes nothing.
        if (progress > progressBar.getProgress()) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress",
                    progress);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }
        else if (progress < progressBar.getProgress()) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress",
                    0, progress);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }
        // At 100 the bar hides 200 ms later, after the 200 ms animation has run. Any lower value
        // cancels a pending hide and shows the bar again, so a new load keeps it visible.
        if (progress >= 100) {
            if (hideHandler == null) {
                hideHandler = new Handler();
            }
            hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 200);
        }
        else {
            if (hideHandler != null) {
                hideHandler.removeCallbacksAndMessages(null);
            }
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending hides are removed and the WebView is destroyed and cleared before
        // super.onDestroy, so no posted runnable touches the bar after teardown.
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
