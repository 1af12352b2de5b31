/*
 * Shows a help page in a WebView, with a title bar whose back button closes the screen. The page
 * is loaded in onCreate once initViews has set up the clients. The chrome client feeds load
 * progress into updateProgress, which animates the ProgressBar and hides it shortly after loading
 * finishes. The view client keeps every followed link inside this WebView. hideHandler holds the
 * delayed hide runnables, and onDestroy clears it before destroying the WebView.
 */
package com.tm.uone;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.sdk.instrumentation.WebviewInstrumentation;

@Instrumented
public class FaqActivity  extends  BaseActivity{
    private WebView webView;
    private ProgressBar progressBar;
    private Handler hideHandler;
    /**
     * Address of the help page opened on create.
     */
    private static final String FAQ_URL = "http://help.example/app/U_FAQ.html";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initViews();
        webView.resumeTimers();
        webView.setVisibility(View.VISIBLE);
        // A WebView is loaded through WebviewInstrumentation.loadUrl; the other branch calls
        // loadUrl directly.
        if (!(webView instanceof WebView)) {
            webView.loadUrl(FAQ_URL);
        } else {
            WebviewInstrumentation.loadUrl((WebView) webView, FAQ_URL);
        }
    }

    private void initViews() {
        TextView mTitleBackView = (TextView)findViewById(R.id.commontitle_back);
        TextView mTitleNameView = (TextView)findViewById(R.id.commontitle_name);
        webView = (WebView)findViewById(R.id.webview_faq);
        progressBar = (ProgressBar)findViewById(R.id.activity_bar);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!(view instanceof WebView)) {
                    view.loadUrl(url);
                } else {
                    WebviewInstrumentation.loadUrl((WebView) view, url);
                }
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        mTitleNameView.setText(getResources().getString(R.string.faq));
        mTitleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * When progress rises, it animates from the current value. For example, 40 to 70 animates
     * 40→70. When it falls, as when a new page starts at 10 after 40, it animates 0→10 instead of
     * running backward. Equal values start no animation.
     */
    public void updateProgress(int newProgress) {
        if (newProgress > progressBar.getProgress()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", new int[]{newProgress});
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        } else if (newProgress < progressBar.getProgress()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", new int[]{0, newProgress});
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
        // once loading completes, hide the progress bar after 200 milliseconds
        if (newProgress >= 100) {
            if (hideHandler == null) {
                hideHandler = new Handler();
            }
            hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 200);
        } else {
            // Progress below 100 cancels any pending hide so that a new load keeps the bar
            // visible.
            if (hideHandler != null) {
                hideHandler.removeCallbacksAndMessages(null);
            }
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending hide runnables are removed first so none touches progressBar after the activity
        // is destroyed.
        if (hideHandler != null){
            hideHandler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
