/*
 * Shows the recommendation reward page: it asks the server for share-page info, then shows either
 * an activity web page or a placeholder image, and offers a "my reward" button and a share button.
 * onCreate calls loadSharePage. A usable SharePageRequest result goes straight to updateView,
 * while a null result, a no-data result or a failure falls back to loadShareConfig, whose success
 * and failure both end in updateView. The share title, content and URL filled on these paths are
 * later passed to ContactListActivity, and rewardUrl is passed to MyRewardActivity. Returning from
 * the login screen reloads the share page.
 */
package com.tm.uone.redpackage;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.WebviewInstrumentation;
import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.entity.ShareConfig;
import com.tm.uone.ordercenter.entity.SharePageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.SharePageRequest;
import com.tm.uone.ordercenter.ui.BusinessActivity;
import com.tm.uone.request.ShareConfigRequest;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.LoginDialog;

@Instrumented
public class RecommendRewardActivity extends BaseActivity {
	/**
	 * Marks the result from the login screen started in showLoginDialog; onActivityResult reloads
	 * only for this code.
	 */
	private static final int REQUEST_CODE_LOGIN = 0xFFF;
	private TextView myRewardButton;
	/**
	 * Stays 0 until share-page info sets it. Only the value 1 lets updateView show the "my reward"
	 * button.
	 */
	private int displayReward = 0;
	private String shareTitle;
	private String shareUrl;
	private String shareContent;
	private String rewardUrl;
	private String activityPageUrl;
	private ScrollView scrollNoActivity;
	private WebView webView;
	private ProgressBar progressBar;
	private Handler handler;
	/**
	 * Both request fields are kept so that onDestroy can cancel a request still in progress.
	 */
	private ShareConfigRequest shareConfigTask;
	private SharePageRequest sharePageTask;
	private RelativeLayout progressLayout;
	private ImageView rewardImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommentreward);
		initViews();
		loadSharePage();
	}

	// 当页面呈现给用户，并且可以进行交互时调用
	@Override
	protected void onResume() {
		super.onResume();
		// The null check is needed because onDetachedFromWindow destroys the WebView and sets this
		// field to null.
		if (webView != null) {
			webView.onResume();
			webView.resumeTimers();
		}
	}

	private void initViews() {
		TextView tv_title = (TextView) findViewById(R.id.commontitle_name);
		myRewardButton = (TextView) findViewById(R.id.commontitle_right);
		TextView tv_back = (TextView) findViewById(R.id.commontitle_back);
		scrollNoActivity = (ScrollView) findViewById(R.id.sv_no_activy);
		webView = (WebView) findViewById(R.id.webview_faq);
		progressBar = (ProgressBar) findViewById(R.id.activity_bar);
		TextView tv_share = (TextView) findViewById(R.id.tv_share);
		rewardImage = (ImageView) findViewById(R.id.iv_reward);
		tv_title.setText(getResources().getString(R.string.redpackage));
		myRewardButton.setText(getResources().getString(R.string.title_myreward));
		myRewardButton.setTextColor(getResources().getColor(R.color.redpackage_myreward));
		myRewardButton.setOnClickListener(clickListener);
		tv_back.setOnClickListener(clickListener);
		tv_share.setOnClickListener(clickListener);
		progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
		initWebView();
	}

	private void initWebView() {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				updateProgress(newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				WebviewInstrumentation.loadUrl(view,url);
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// 根据屏幕自适应
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers the reload, so leaving the login screen without logging in also
        // refreshes the page and the button state.
        if(REQUEST_CODE_LOGIN == requestCode) {
        	loadSharePage();
        }
    }

	/**
	 * Animates the bar up from its current value, or from 0 when progress drops, so 80 followed by
	 * 10 animates 0 to 10. At 100 or more the bar hides after 200 ms. Below 100, any pending hide
	 * is cancelled and the bar is shown.
	 */
	public void updateProgress(int progress) {
		if (progress > progressBar.getProgress()) {
			ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
			animation.setDuration(200);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.start();
		} else if (progress < progressBar.getProgress()) {
			ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
			animation.setDuration(200);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.start();
		}
		/**
		 * 设置进度条消失，闪屏.
		 */
		if (progress >= 100) {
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

	/**
	 * One listener serves the back, "my reward" and share views and picks the action by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.commontitle_back:
				finish();
				break;
			case R.id.commontitle_right:
				// Login is required only when the active status is 1; otherwise the button
				// proceeds for a user who is not logged in. The break leaves the switch without
				// logging the event or starting the activity.
				if (1 == OrderCenterPrefs.getActiveStatus()) {
					if (!UserInfo.isLogin()) {
						showLoginDialog();
						break;
					}
				}
				ThirdPartyStats.onEvent(RecommendRewardActivity.this, "Recommendation", "Name", "我的奖励");
				intent = new Intent();
				// Passes the rewardUrl last set from share-page info. MyRewardActivity appends the
				// phone number to it.
				intent.putExtra("rewardUrl", rewardUrl);
				intent.setClass(RecommendRewardActivity.this, MyRewardActivity.class);
				startActivity(intent);
				break;

			case R.id.tv_share:
				if (1 == OrderCenterPrefs.getActiveStatus()) {
					if (!UserInfo.isLogin()) {
						showLoginDialog();
						break;
					}
				}
				ThirdPartyStats.onEvent(RecommendRewardActivity.this, "Recommendation", "Name", "立即推荐");
				intent = new Intent();
				// These fields come from share-page info or, on the fallback path, from the share
				// config. They are still null if neither request has set them.
				intent.putExtra("shareTitle", shareTitle);
				intent.putExtra("shareContent", shareContent);
				intent.putExtra("shareUrl", shareUrl);
				intent.setClass(RecommendRewardActivity.this, ContactListActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds a LoginDialog and wires its two buttons. Login logs an event and starts
	 * BusinessActivity for a result with REQUEST_CODE_LOGIN; cancel only logs and dismisses.
	 */
	private void showLoginDialog() {
		final LoginDialog loginDialog = new LoginDialog(this);
		loginDialog.setOnLoginClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ThirdPartyStats.onEvent(RecommendRewardActivity.this, "RemindPop1", "Recommendlogin", "立即登录");
				Intent intent = new Intent(RecommendRewardActivity.this, BusinessActivity.class);
				intent.putExtra("userType", 1);
				intent.putExtra("userloginfinish", true);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
				loginDialog.dismiss();
			}
		});

		loginDialog.setOnCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ThirdPartyStats.onEvent(RecommendRewardActivity.this, "RemindPop1", "Recommendlogin", "取消");
				loginDialog.dismiss();
			}
		});
	}

	private void loadSharePage() {
		// The progress layout is shown while the request runs, and updateView hides it again.
		if (progressLayout != null) {
			progressLayout.setVisibility(View.VISIBLE);
		}

		sharePageTask = new SharePageRequest();
		sharePageTask.setCallback(new SharePageRequest.SharePageCallback() {

			@Override
			public void onSuccess(SharePageInfo info) {
				// Fields are copied from info before the no-data check. On the fallback path,
				// activityPageUrl, displayReward and rewardUrl keep these values, and only the
				// three share fields are replaced by the config.
				if (info != null) {
					shareUrl = info.getUrl();
					shareContent = info.getDesc();
					shareTitle = info.getTitle();
					activityPageUrl = info.getActivityPageUrl();
					displayReward = info.getDisplayReward();
					rewardUrl = info.getRewardUrl();
					if (info.isNoData()) {
						loadShareConfig();
					} else {
						updateView();
					}
				} else {
					loadShareConfig();
				}
			}

			@Override
			public void onFailure(int errorCode, String message) {
				loadShareConfig();
			}
		});

		sharePageTask.execute();
	}

	@Override
	protected void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Requests not yet cancelled are cancelled here, and pending progress-bar hides are
		// removed, before the activity is destroyed.
		if (null != sharePageTask && !sharePageTask.isCancelled()) {
			sharePageTask.cancel(true);
		}

		if (null != shareConfigTask && !shareConfigTask.isCancelled()) {
			shareConfigTask.cancel(true);
		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The WebView is torn down here rather than in onDestroy: loading stops, history and child
		// views are cleared, and the field is nulled so that the checks in onResume and onPause
		// skip it afterwards.
		if (webView != null) {
			webView.stopLoading();
			webView.onPause();
			webView.clearHistory();
			webView.removeAllViews();
			webView.destroyDrawingCache();
			webView.destroy();
			webView = null;
		}
	}

	private void loadShareConfig() {
		shareConfigTask = new ShareConfigRequest();
		shareConfigTask.setCallback(new ShareConfigRequest.ShareConfigCallback() {

			@Override
			public void onSuccess(ShareConfig shareConfig) {
				shareUrl = shareConfig.getShareLink();
				shareContent = shareConfig.getShareContent();
				shareTitle = shareConfig.getShareTitle();
				updateView();
			}

			@Override
			public void onFailure(int errorCode, String message) {
				updateView();
			}
		});
		shareConfigTask.sendRequest();
	}

	/**
	 * Placeholder state: hides the WebView and shows the scroll view with the no-business image.
	 */
	private void showNoData() {
		webView.setVisibility(View.GONE);
		scrollNoActivity.setVisibility(View.VISIBLE);
		rewardImage.setVisibility(View.VISIBLE);
		rewardImage.setBackgroundDrawable(getResources().getDrawable(R.mipmap.redpackage_nobussiness));
	}

	private void showWebPage() {
		webView.setVisibility(View.VISIBLE);
		scrollNoActivity.setVisibility(View.GONE);
		rewardImage.setVisibility(View.GONE);
		// A non-http address leaves the WebView visible but loads nothing into it.
		if (BrowserUtils.isHttpUrl(activityPageUrl)) {
			activityPageUrl += activityPageUrl.contains("?") ? "&uone=1" : "?uone=1";
			WebviewInstrumentation.loadUrl(webView,activityPageUrl);
		}
	}

	private void updateView() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
		// The "my reward" button appears only when three conditions hold: displayReward is 1,
		// rewardUrl is an http URL, and the active status is 1. For example, displayReward 1 with
		// an empty rewardUrl hides it.
		if (1 == displayReward && BrowserUtils.isHttpUrl(rewardUrl)
				&& 1 == OrderCenterPrefs.getActiveStatus()) {
			myRewardButton.setVisibility(View.VISIBLE);
		} else {
			myRewardButton.setVisibility(View.GONE);
		}

		// An empty activityPageUrl and a non-http one both lead to the placeholder; only an http
		// URL loads the web page.
		if (TextUtils.isEmpty(activityPageUrl)) {
			showNoData();
		} else {
			if (BrowserUtils.isHttpUrl(activityPageUrl)) {
				showWebPage();
			} else {
				showNoData();
			}
		}
	}

}
