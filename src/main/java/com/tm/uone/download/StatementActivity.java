/*
 * Shows the download help page in a WebView, together with a button whose role depends on the
 * "state" extra. In confirm mode, tapping the button asks AppDownloadService to download the URL,
 * file name and type code carried by this activity's own intent. It then shows a dialog, closes
 * the activity when the dialog is dismissed, and records in OrderCenterPrefs that a download was
 * agreed to. In view mode, the button is disabled and only reports whether that record exists.
 * Page progress drives an animated bar. A main-frame error, or no network when a page starts,
 * swaps the WebView for a failure layout whose refresh reloads the help page.
 */
package com.tm.uone.download;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.NetworkUtil;
import com.tm.uone.widgets.DataLoadFailureLayout;
import com.tm.uone.widgets.DownloadNotifier;

@Instrumented
public class StatementActivity extends BaseActivity {
    private static final String DOWNLOAD_HELP_URL = "http://help.example//app/downloadhelp/download.htm";

    /**
     * Values of the "state" intent extra. Any value other than MODE_VIEW, including a missing
     * extra, falls into confirm mode.
     */
    public static final int MODE_CONFIRM = 0;
    public static final int MODE_VIEW = 1;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Created on first use in updateProgress, so it may still be null in onDestroy.
     */
    private Handler handler;
    private DataLoadFailureLayout failureLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weborder);
        initViews();
        // Loads the page through the instrumentation wrapper when webView is a WebView, and
        // through loadUrl directly otherwise.
        if (!(webView instanceof WebView)){webView.loadUrl(DOWNLOAD_HELP_URL);}else{com.tm.sdk.instrumentation.WebviewInstrumentation.loadUrl(((WebView)webView), (DOWNLOAD_HELP_URL));}
        // Undoes any earlier pauseTimers, which would otherwise keep this page's timers paused.
        webView.resumeTimers();
        webView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        webView = (WebView) findViewById(R.id.webview_order);
        progressBar = (ProgressBar) findViewById(R.id.activity_bar);
        final TextView tvDownloadCheck = (TextView) findViewById(R.id.tv_download_check);
        tvDownloadCheck.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView and returns true, so navigation never
                // leaves the activity.
                if (!(view instanceof WebView)){view.loadUrl(url);}else{com.tm.sdk.instrumentation.WebviewInstrumentation.loadUrl(((WebView)view), ( url));}
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors from images or scripts are ignored, and only a failed main page shows the
                // failure view.
                if (request.isForMainFrame()) {
                    showLoadError();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                int networkType = NetworkUtil.getNetworkType(StatementActivity.this);
                // A network type of -1 from NetworkUtil is treated as offline, so the failure view
                // appears as soon as a page starts.
                if (networkType == -1) {
                    showLoadError();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        final TextView tvTitle = (TextView) findViewById(R.id.commontitle_name);
        tvTitle.setText(getResources().getString(R.string.statement_title));
        failureLayout = (DataLoadFailureLayout) findViewById(R.id.data_load_failure_layout);
        failureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPage();
            }
        });
        final TextView tvRightButton = (TextView) findViewById(R.id.commontitle_back);
        tvRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set after the first client, so it replaces that one. Title and progress updates both
        // come from here.
        WebChromeClient client = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }
        };
        webView.setWebChromeClient(client);
        // A missing "state" extra defaults to 0, which is MODE_CONFIRM.
        int state = getIntent().getIntExtra("state", 0);
        if (state == MODE_VIEW) {
            tvRightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.first_title_btn_back_selector), null, null, null);
            // A stored value of 0 means no agreement has been recorded. Any other value shows the
            // agreed text, and in both cases the button cannot be tapped.
            if (OrderCenterPrefs.getHasDownload() == 0) {
                tvDownloadCheck.setText("暂无下载记录");
                tvDownloadCheck.setTextColor(getResources().getColor(R.color.menu_text_black_disable));
                tvDownloadCheck.setEnabled(false);
            } else {
                tvDownloadCheck.setText("已同意");
                tvDownloadCheck.setTextColor(getResources().getColor(R.color.menu_text_black_disable));
                tvDownloadCheck.setEnabled(false);
            }
        } else {
            tvRightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.close_titlebar_selector), null, null, null);
            tvDownloadCheck.setText("我已知悉并同意");
            tvDownloadCheck.setTextColor(getResources().getColor(R.color.titlebar_textcolor_press));
            tvDownloadCheck.setEnabled(true);
            tvDownloadCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getIntent().getStringExtra("url");
                    String fileName = getIntent().getStringExtra("fileName");
                    String typeCode = getIntent().getStringExtra("typeCode");
                    Intent intent = new Intent();
                    intent.setClass(BrowserApp.getAppContext(), AppDownloadService.class);
                    // Type 1 makes the service delete any task for this URL and add it again. This
                    // has no effect if the service has not yet created its download manager.
                    intent.putExtra("type", 1);
                    intent.putExtra("url", url);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("typeCode", typeCode);
                    BrowserApp.getAppContext().startService(intent);
                    final Dialog dialog = DownloadNotifier.showDownloadDialog(StatementActivity.this);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            StatementActivity.this.finish();
                        }
                    });
                    // Recorded once the request has been sent, so later view-mode openings show
                    // the agreed text.
                    OrderCenterPrefs.setHasDownload(1);
                }
            });
        }

    }

    /**
     * Animates the bar over 200 ms. Moving forward starts from the current value. Moving back
     * restarts from zero, so a drop from 80 to 20 animates 0 to 20, and an equal value skips the
     * animation.
     */
    public void updateProgress(int newProgress) {
        if (newProgress > progressBar.getProgress()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", newProgress);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        } else if (newProgress < progressBar.getProgress()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, newProgress);
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
        // At 100 the bar hides after 200 ms, matching the animation length. Any lower value
        // cancels a pending hide and shows the bar again, so a new load cannot be hidden by an
        // older callback.
        if (newProgress >= 100) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 200);
        } else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending hide so it cannot touch the bar after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroyWebView();
    }

    private void destroyWebView() {
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.onPause();
                // pauseTimers acts on all WebViews in the process, so timers are resumed before
                // destroying this one so that no other WebView is left paused.
                webView.resumeTimers();
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.destroy();
                // Cleared so a second detach does nothing. Any exception during teardown is only
                // printed.
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reloadPage() {
        failureLayout.hideFailureView();
        // Needed because showLoadError paused the timers.
        webView.resumeTimers();
        webView.setVisibility(View.VISIBLE);
        if (!(webView instanceof WebView)){webView.loadUrl(DOWNLOAD_HELP_URL);}else{com.tm.sdk.instrumentation.WebviewInstrumentation.loadUrl(((WebView)webView), (DOWNLOAD_HELP_URL));}
    }

    private void showLoadError() {
        // Stops the load, clears history and pauses timers before hiding the WebView behind the
        // failure layout. reloadPage reverses each of these steps.
        webView.stopLoading();
        webView.clearHistory();
        webView.pauseTimers();
        webView.setVisibility(View.GONE);
        failureLayout.showFailureView(this);
        webView.setVisibility(View.GONE);
    }

}
