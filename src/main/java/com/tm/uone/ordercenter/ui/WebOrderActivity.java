/*
 * Loads the order page URL from the orderDestination extra into a WebView, or shows a failure
 * layout when that extra is missing or empty. Page loads, including links the page follows, go
 * through WebviewInstrumentation.loadUrl. The chrome client passes load progress to
 * updateProgress, which animates the bar and hides it shortly after it reaches 100. onDestroy
 * clears any pending hide and destroys the WebView.
 */
package com.tm.uone.ordercenter.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.WebviewInstrumentation;
import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;

/**
 * web订购页面
 *
 */
@SuppressLint("NewApi")
@Instrumented
public class WebOrderActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private RelativeLayout rootLayout;
	private FrameLayout contentFrame;

	private Handler progressHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_weborder);

		String orderDestination = "";
		Bundle extras = getIntent().getExtras();
		if(null != extras){
			orderDestination = extras.getString("orderDestination");
		}

		initViews();

		// An absent extra (null) and an empty string both take the failure branch.
		if (!TextUtils.isEmpty(orderDestination)) {
			//web订购

			webView.resumeTimers();
			webView.setVisibility(View.VISIBLE);
			// For a WebView instance, the load is routed through WebviewInstrumentation.loadUrl.
			if(!(webView instanceof WebView)){webView.loadUrl(orderDestination);}else{
				WebviewInstrumentation.loadUrl((WebView) webView, orderDestination);}
		} else {
			//参数问题，显示订购失败界面
			webView.setVisibility(View.GONE);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent the attach flag has no effect, so the returned layout is added to
			// contentFrame separately.
			View errorView = inflater.inflate(R.layout.webview_order_failed, null, true);
			contentFrame.addView(errorView);
			contentFrame.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		contentFrame = (FrameLayout) findViewById(R.id.weborder_content);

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
			public boolean shouldOverrideUrlLoading(WebView view, String uri) {
				// Returning true after loading the link here keeps navigation inside this WebView
				// instead of handing it to another app.
				if(!(view instanceof WebView)){view.loadUrl(uri);}else{
					WebviewInstrumentation.loadUrl((WebView) view, uri);}
				return true;
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		// Wide viewport together with overview mode fits the page width to the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		TextView titleName = (TextView) findViewById(R.id.commontitle_name);
		titleName.setText(getResources().getString(R.string.order_title));

		TextView title_back = (TextView) findViewById(R.id.commontitle_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebOrderActivity.this.finish();
			}
		});
	}

	public void updateProgress(int number) {
		// A higher value animates from the current progress over 200 ms. A lower value, as when a
		// new page starts, restarts the animation from 0. An equal value animates nothing.
		if (number > progressBar.getProgress()) {
			ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", number);
			animator.setDuration(200);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.start();
		} else if (number < progressBar.getProgress()) {
			ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, number);
			animator.setDuration(200);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.start();
		}

		// Example: at 80, a report of 100 animates to 100 and hides the bar 200 ms later. A later
		// report of 10 cancels that hide and shows the bar again.
		if (number >= 100) {
			if (progressHandler == null) {
				progressHandler = new Handler();
			}
			progressHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
				}
			},200);
		} else {
			if (progressHandler != null) {
				// Only hide runnables are posted to this handler, so clearing all callbacks
				// cancels a pending hide.
				progressHandler.removeCallbacksAndMessages(null);
			}
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending hides are removed before the WebView is destroyed, so none runs after teardown.
		if (progressHandler != null) {
			progressHandler.removeCallbacksAndMessages(null);
		}
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

}
