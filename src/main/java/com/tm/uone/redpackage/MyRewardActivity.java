/*
 * Shows a reward web page inside an embedded WebView. onCreate builds the views, takes the page
 * address from the "rewardUrl" intent extra, adds the stored phone number as a query parameter and
 * loads the result. Links tapped in the page keep loading in the same WebView. Load progress from
 * the WebChromeClient drives an animated progress bar. A lazily created Handler hides the bar
 * shortly after the page reaches 100, and onDestroy clears that Handler before it destroys the
 * WebView.
 */
package com.tm.uone.redpackage;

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
import com.tm.sdk.instrumentation.WebviewInstrumentation;
import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;

/**
 * 我的奖励
 */
@Instrumented
public class MyRewardActivity extends BaseActivity {

	private WebView webView;

	private ProgressBar progressBar;

	private Handler handler;
	
	private String rewardUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreward);
		initViews();
		rewardUrl = getIntent().getStringExtra("rewardUrl");	
		rewardUrl += (rewardUrl.contains("?") ? "&" : "?") + "phoneNumber=" + OrderCenterPrefs.getRawPhoneNum();		
        webView.resumeTimers();
        webView.setVisibility(View.VISIBLE);
        WebviewInstrumentation.loadUrl(webView,rewardUrl);
	}

	private void initViews() {
		TextView tv_back = (TextView) findViewById(R.id.commontitle_back);
		TextView tv_title = (TextView) findViewById(R.id.commontitle_name);
		webView = (WebView) findViewById(R.id.webview_faq);
		progressBar = (ProgressBar) findViewById(R.id.activity_bar);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				updateProgress(newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
	        // Returning true tells the WebView the app has handled the link itself, after loading
	        // it here, so the link is not passed to another app.
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            WebviewInstrumentation.loadUrl(view,url);
	            return true;
	        }
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		tv_title.setText(getResources().getString(R.string.title_myreward));
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}
	
	public void updateProgress(int progress) {
		// Rising progress animates from the bar's current value, e.g. 30 to 60. Lower progress, as
		// when a new page starts, restarts the animation from 0, so 80 followed by 10 animates 0
		// to 10. Equal values start no animation.
		if (progress > progressBar.getProgress()) {
			ObjectAnimator animation = ObjectAnimator.ofInt(progressBar,"progress", progress);
			animation.setDuration(200);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.start();
		} else if (progress < progressBar.getProgress()) {
			ObjectAnimator animation = ObjectAnimator.ofInt(progressBar,"progress", 0, progress);
			animation.setDuration(200);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.start();
		}
		/**
		 * 设置进度条消失，闪屏.
		 */
		if (progress >= 100) {
			// The Handler is created on the first completion. At 100 or more the bar hides 200 ms
			// later.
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
			// Below 100, any pending hide is removed so that a new load keeps the bar visible.
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the handler first stops a queued hide from touching the bar after the activity
		// is gone. The WebView is destroyed and nulled so it is not used again.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}		
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
