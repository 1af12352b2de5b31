/*
 * Shows a carrier promotion page in a web-view dialog as one step in the pop-window chain.
 * requestCarrierInfo fetches the carrier data and picks a display strategy. If the strategy allows
 * display, loadPopUrl loads the page off-screen, and the page's script calls JsBridge.show with an
 * image size. show2 then sizes the dialog, attaches the web view and shows it. On every exit path
 * the result is recorded in the static sCompleted flag, and when finishNotify is set, control
 * passes to next.
 */
package com.tm.uone.popwindow;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tm.sdk.instrumentation.WebviewInstrumentation;
import com.tm.uone.BrowserApp;
import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.browser.webView.WebPageManager;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.CarrierInfo;
import com.tm.uone.entity.DisplayStrategy;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.request.PopupDataRequest;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.DisplayStrategyUtil;
import com.tm.uone.widgets.CornerWebView;

public class CarrierInfoPopWindow extends PopWindowHandler {
	private Context context;
	private Dialog dialog;
	private String iconUrl;
	/**
	 * When true, each exit path (skip, failure, dismiss) hands control to next. When false, the
	 * chain ends at this handler.
	 */
	private boolean finishNotify = false;
	private CornerWebView webView = null;
	/**
	 * Set once the web view is added to the dialog, so later handler.show calls cannot attach it a
	 * second time.
	 */
	private boolean webViewAttached = false;
	/**
	 * Static, so it is shared by every instance for the life of the process. True means the pop
	 * window was handled and later chained calls skip straight to next. Failure paths reset it to
	 * false so a later call tries again.
	 */
	private static boolean sCompleted = false;

	public CarrierInfoPopWindow(Context context) {
		this.context = context;
	}
	
	@Override
	public void show2(Context context, boolean finishNotify) {
		this.context =context;
		this.finishNotify = finishNotify;
		// A carrier window already handled is only skipped when the chain is running. A direct
		// call with finishNotify false always requests again.
		if (sCompleted && finishNotify) {
			if (next != null)
				next.show2(context, finishNotify);
			
		} else {
			requestCarrierInfo();
		}
	}
	
	public void requestCarrierInfo() {
		PopupDataRequest request = new PopupDataRequest(OrderCenterPrefs.getRegionCode(),
				OrderCenterPrefs.getIspCode());
		request.setListener(new PopupDataRequest.CarrierInfoCallback() {
			@Override
			public void onResponseSuccess(CarrierInfo carrierInfo) {
				if (carrierInfo != null) {
					// Users who already took part get the enter-user strategy, and everyone else
					// gets the not-enter-user one.
					boolean isOrdered = AppPreferences.isPopAdParticipated();
					DisplayStrategy carrierDisplayStrategy = isOrdered ? carrierInfo
							.getEnterUserStrategy() : carrierInfo
							.getNotEnterUserStrategy();
					// Stored before the display decision because showWebDialog reads it later,
					// after the page has reported its size.
					iconUrl = carrierInfo.getBtnIcon();
					if (DisplayStrategyUtil.shouldDisplay(
							carrierDisplayStrategy, isOrdered, 2)) {
						loadPopUrl(carrierInfo.getPopWinLink());
						return;
					}
				}
				// Reached for a null response or when the strategy says not to display. Both count
				// as handled, so the window is not requested again.
				sCompleted = true;
				if (finishNotify) {
					if (next != null)
						next.show2(context, finishNotify);
				}
			}

			@Override
			public void onResponseFailture(int state, String message) {
				// Left false so a later show2 retries the request instead of skipping.
				sCompleted = false;
				if (finishNotify) {
					if (next != null)
						next.show2(context, finishNotify);
				}
			}
		});
		request.sendRequest();
	}

	private void loadPopUrl(String url) {
		// An empty link is treated as handled and not as a failure, so sCompleted becomes true.
		if (url==null || url.length()==0 ) {
			sCompleted = true;
			if (finishNotify) {
				if (next != null)
					next.show2(context, finishNotify);
			}
			return;
		}
		webView = new CornerWebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		JsBridge bridge = new JsBridge();
		// The name "handler" must match the object the injected scripts call as handler.show(a,
		// b). That call is the only route to showWebDialog.
		webView.addJavascriptInterface(bridge, "handler");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// evaluateJavascript needs KITKAT or later. There the script waits for the first
				// img to load and reports its size, or reports 0 when there is no img or it fails
				// to load. Older versions report the document scroll size instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					view.evaluateJavascript("function loadImage(url, callback) { var img = new Image();img.onerror = function () { callback.call(img);};img.src = url; if(img.complete) { callback.call(img); return;}img.onload = function () { callback.call(img);}; };var imgs = document.getElementsByTagName(\"img\");if (imgs.length == 0) { handler.show(0,0); } else { loadImage(imgs[0].src, function(){ handler.show(this.height,this.width);}); }", new ValueCallback<String>() {
						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						@Override
						public void onReceiveValue(String value) {
						}
					});
				} else {
					String javaScript = "javascript:var a = document.documentElement.scrollHeight;var b = document.documentElement.scrollWidth;"
							+ "handler.show(a,b);";
					if (!(view instanceof WebView)) {
						view.loadUrl(javaScript);
					} else {
						WebviewInstrumentation.loadUrl(view, javaScript);
					}
				}

				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("uone-")) {
					url = url.substring(5);
					// Participation is recorded only on the first such click. It resets the slot-1
					// startup counter and switches later requests to the enter-user strategy.
					if (!AppPreferences.isPopAdParticipated()){
						AppPreferences.setAdStartupTimesSlot1(0);
						AppPreferences.setPopAdParticipated(true);
					}
					ThirdPartyStats.reportStat(context, "Ad", "tanchuang", "点击");
					UrlRouter.handleUrl(context, url);
					if (dialog != null) 
						dialog.dismiss();
					// Returning true stops the web view from loading the prefixed URL itself.
					return true;
				}
				return false;
			}
		});
		
		webView.loadUrl(url);
		
	}

	private void showWebDialog(final CornerWebView webView, float ratio) {
		// The reload below fires onPageFinished again, which calls handler.show again. This guard
		// makes that second call return without doing anything.
		if (webViewAttached) {
			return;
		} else if (webView == null) {
			sCompleted = false;
			if (finishNotify) {
				if (next != null)
					next.show2(context, finishNotify);
			}
			return;
		} else if (context == null ||!(context instanceof BrowserActivity)) {
			sCompleted = false;
			if (finishNotify) {
				if (next != null)
					next.show2(context, finishNotify);
			}
			destroyWebView(webView);
			return;
		}
		WebPageManager tab = ((BrowserActivity)context).getCurrentTab();
    	// The dialog is only shown on a current tab whose display mode is 0. Otherwise notices are
    	// re-enabled and the chain moves on.
    	if (tab == null || tab.getDisplayMode() != 0) {
			PopWindowManager.getInstance().setNoticeEnabled(true);
			sCompleted = false;
			if (finishNotify) {
				if (next != null)
					next.show2(context, finishNotify);
			}
			destroyWebView(webView);
			return;
    	}		
		try {
			View v = ((BrowserActivity)context).getLayoutInflater().inflate(
					R.layout.layout_popview_carrierinfo, null);
			dialog = new Dialog(context, R.style.dialog_style);
			dialog.setContentView(v);
			final ImageView closeView = (ImageView) v
					.findViewById(R.id.btn_close);
			int[] screenSize = BrowserUtils.getScreenSize(BrowserApp.getAppContext());
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// Width is 80% of screen width, and height follows the image ratio. For a 1080x1920
			// screen, width is 864. A ratio of 1.5 gives a height of 1296, while a ratio of 2.0
			// gives 1728.
			params.width = (int) (screenSize[0] * 0.8);
			params.height = (int) (params.width * ratio);
			// Continuing the example, 1728 is above 1920*0.8 = 1536, so it is capped at 1536. A
			// ratio of 0, meaning no image or a failed load, gives a height of 0 and falls back to
			// a square of 864x864.
			if (params.height > screenSize[1]*0.8) {
				params.height = (int) (screenSize[1]*0.8);
			} else if (params.height <= 0) {				
				params.height = params.width;
			}
			RelativeLayout bodyView = (RelativeLayout) v
					.findViewById(R.id.layout_appinfo);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			// Reloads the page already loaded off-screen, now that the view is being placed in the
			// dialog. The resulting onPageFinished is absorbed by the webViewAttached guard.
			webView.loadUrl(webView.getUrl());
			// The corner size must match the final window size computed above, with a radius of
			// 10.
			webView.setCornerParams(params.width, params.height, 10f);
			bodyView.addView(webView, layoutParams);
			webViewAttached = true;
			dialog.getWindow().setAttributes(params);
			// Back and outside touches do not close the dialog. Only the close button or a "uone-"
			// link dismisses it, and both go through the dismiss listener.
			dialog.setCancelable(false);
			closeView.bringToFront();
			if (!TextUtils.isEmpty(iconUrl)) {
				ImageLoader.getInstance().loadImage(iconUrl,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Scales the downloaded icon to the width of the built-in close
								// drawable. For example, a 60-pixel drawable and a 120x120 icon
								// give a scale of 0.5, so the icon becomes 60x60. An exact width
								// match uses the bitmap unchanged.
								int prefWidth = context.getResources().getDrawable(R.mipmap.close_circle_whitebg)
										.getIntrinsicWidth();
								int width = loadedImage.getWidth();
								int height = loadedImage.getHeight();
								float scaleWidth = ((float) prefWidth / width);
								if (scaleWidth == 1.0f) {
									closeView.setImageDrawable(null);
									closeView.setImageBitmap(loadedImage);
								} else {
									Matrix matrix = new Matrix();
									matrix.setScale(scaleWidth, scaleWidth);
									Bitmap bmp = Bitmap.createBitmap(
											loadedImage, 0, 0, width, height,
											matrix, true);
									closeView.setImageDrawable(null);
									closeView.setImageBitmap(bmp);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								closeView
										.setImageResource(R.mipmap.close_circle_whitebg);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								closeView
										.setImageResource(R.mipmap.close_circle_whitebg);
							}
						});
			} else {
				closeView.setImageResource(R.mipmap.close_circle_whitebg);
			}
			closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ThirdPartyStats.reportStat(context, "Ad", "tanchuang", "关闭");
					dialog.dismiss();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Avoid showing the carrier pop window again.
					sCompleted = true;
					// Every dismissal path goes through here. It sets the completed flag, disables
					// notices, continues the chain and frees the web view.
					PopWindowManager.getInstance().setNoticeEnabled(false);
					if (finishNotify) {
						if (next != null)
							next.show2(context, finishNotify);
					}
					destroyWebView(webView);
				}
			});
			dialog.show();
		} catch (Exception e) {
			sCompleted = false;
			if (finishNotify) {
				if (next != null)
					next.show2(context, finishNotify);
			}
			destroyWebView(webView);
		}
	}
	
	/**
	 * Cleanup exceptions are ignored, so the chain step that called this always carries on.
	 */
	private void destroyWebView(CornerWebView webView) {
		if (webView != null) {
			try {
				webView.stopLoading();
				webView.onPause();
				webView.clearHistory();
				webView.removeAllViews();
				webView.destroyDrawingCache();
				webView.destroy();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * WebView calls JavascriptInterface methods on a background thread, which is why show posts
	 * its work to the UI thread.
	 */
	final class JsBridge {
		@JavascriptInterface
		public void show(final int height, final int width) {
			// A context that is not a BrowserActivity ends the flow here without calling next.
			if (!(context instanceof BrowserActivity)) {
				return;
			}
			((BrowserActivity)context).runOnUiThread(new Runnable() {
				public void run() {
					float ratio = 0;
					// The ratio is height over width: a 400x600 image gives 0.667. Any
					// non-positive size leaves the ratio at 0, which showWebDialog turns into a
					// square window.
					if (height > 0 && width > 0) {
						ratio = ((float) height) / width;;
					}
					showWebDialog(webView, ratio);
				}
			});
		}
	}
}
