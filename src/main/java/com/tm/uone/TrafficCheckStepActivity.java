/*
 * Shows a help page in a WebView under a title bar, with a two-button row below it. messageSendTo
 * and messageCode come from the launching Intent. The left button logs an event and opens a
 * QueryDialog carrying both values; the right button logs an event and opens FeedBackActivity.
 * Load progress reaches updateProgress through the chrome client, which animates the ProgressBar
 * and hides it 200 ms after loading completes. Links stay inside the WebView, and onDestroy
 * cancels pending hides before destroying the view.
 */
package com.tm.uone;

import android.animation.ObjectAnimator;
import android.content.Intent;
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
import com.tm.uone.widgets.QueryDialog;

@Instrumented
public class TrafficCheckStepActivity extends BaseActivity {
  private String messageSendTo;
  private WebView webView;
  private String messageCode;
  private ProgressBar progressBar;
  private Handler hideHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_page_tip);
    // Both extras are null when the launching Intent lacks them, and they are handed to
    // QueryDialog unchanged.
    messageSendTo = getIntent().getStringExtra("messageSendTo");
    messageCode = getIntent().getStringExtra("messageCode");
    initViews();
    webView.resumeTimers();
    webView.setVisibility(View.VISIBLE);
    // A WebView is loaded through WebviewInstrumentation.loadUrl; the other branch calls loadUrl
    // directly.
    if (!(webView instanceof WebView)) {
      webView.loadUrl("http://help.example/app/freeapp_android.html");
    } else {
      WebviewInstrumentation.loadUrl((WebView) webView, "http://help.example/app/freeapp_android.html");
    }
  }

  private void initViews() {
    TextView mTitleBackView = (TextView) findViewById(R.id.commontitle_back);
    TextView mTitleNameView = (TextView) findViewById(R.id.commontitle_name);
    TextView tv_leftBtn = (TextView) findViewById(R.id.btn_left);
    TextView tv_rightBtn = (TextView) findViewById(R.id.btn_right);
    RelativeLayout rl_btnOne = (RelativeLayout) findViewById(R.id.rl_btnOne);
    RelativeLayout rl_btnTwo = (RelativeLayout) findViewById(R.id.rl_btnTwo);
    // The single-button row is hidden and the two-button row shown, so btn_left and btn_right are
    // the visible actions.
    rl_btnOne.setVisibility(View.GONE);
    rl_btnTwo.setVisibility(View.VISIBLE);
    webView = (WebView) findViewById(R.id.webview_order);
    progressBar = (ProgressBar) findViewById(R.id.activity_bar);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        updateProgress(newProgress);
      }
    });
    webView.setWebViewClient(new WebViewClient() {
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
    // JavaScript is on, and with wide viewport plus overview mode the page is zoomed out to fit
    // the screen width.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    mTitleNameView.setText(this.getResources().
        getString(R.string.traffic_checkpage_title));
    mTitleBackView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    tv_leftBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        EventTracker.trackEvent(TrafficCheckStepActivity.this, "TrafficMonitor", "Name", "流量被坑-查询");
        // The dialog gets the code and recipient captured in onCreate before it is shown.
        QueryDialog qy = new QueryDialog(TrafficCheckStepActivity.this);
        qy.setMessageCode(messageCode);
        qy.setSendTo(messageSendTo);
        qy.show();
      }
    });
    tv_rightBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        EventTracker.trackEvent(TrafficCheckStepActivity.this, "TrafficMonitor", "Name", "流量被坑-反馈");
        startActivity(new Intent(TrafficCheckStepActivity.this, FeedBackActivity.class));
      }
    });
  }

  /**
   * Rising progress animates from the current value, for example 30→80. Falling progress, as when
   * a new load reports 5 after 80, animates 0→5 instead of backward. Equal values do nothing.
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
      // Progress below 100 cancels pending hides and shows the bar again, so a fresh load is never
      // hidden by an earlier runnable.
      if (hideHandler != null) {
        hideHandler.removeCallbacksAndMessages(null);
      }
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onDestroy() {
    // Pending hides are cleared before the WebView is destroyed and the field is set to null.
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
