/*
 * Runs one step of a pop-up chain: it requests an animated ad, checks it against a display
 * strategy, loads its image and lays an AnimeAdView over the browser's content frame. Each outcome
 * that does not put the view on screen hands control to the next handler through next.show2, and
 * only while visible is true. The static adShowing flag is shared by all instances. Once it is
 * true, later show2 calls skip the request and go straight to the next handler, while failures set
 * it back to false so a later call retries. dismissAd is the exit path after the view was shown.
 */
package com.tm.uone.popwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.browser.webView.WebPageManager;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.AnimeAd;
import com.tm.uone.request.AnimeAdRequest;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.DisplayStrategyUtil;
import com.tm.uone.widgets.AnimeAdView;

public class AnimeAdPopWindow extends PopWindowHandler {

	/**
	 * Static, so one outcome covers every instance: true after the ad was dismissed or rejected by
	 * the data check or strategy; false after a request, image or layout failure.
	 */
	private static boolean adShowing = false;

	private Context context;
	private AnimeAdView adView;
	/**
	 * Overwritten on each show2 call and read in every callback, so the latest call decides
	 * whether the chain continues.
	 */
	private boolean visible = false;// 是否可见。

	public AnimeAdPopWindow(Context context) {
		this.context = context;
	}

	@Override
	public void show2(Context context, boolean visible) {
		// Stored before loading because the callbacks below fire later and read this field rather
		// than the parameter.
		this.visible = visible;
		if (!adShowing) {
			loadAd();
		} else {
			if (this.visible && next != null) {
				next.show2(context, visible);
			}
		}
	}

	/**
	 * 动画广告显示逻辑： 如果adView正在显示则不展示动画广告。
	 * adView废弃时（1.用户点击了adView或者动画结束 。2.url请求失败或者解析失败）显示下一个节点方法。
	 */

	private void loadAd() {
		AnimeAdRequest request = new AnimeAdRequest();
		request.setListener(new AnimeAdRequest.AnimeAdCallback() {

			@Override
			public void onSuccess(AnimeAd ad) {
				if(ad!=null&&AnimeAd.checkData(ad)){
					boolean isEnterUser = AppPreferences.isAnimateAdParticipated();
					// Users who already clicked an ad are judged by the enter-user strategy and
					// others by the not-enter one; a rejection still marks the ad as handled, so
					// it is not requested again.
					if (DisplayStrategyUtil.shouldDisplay(isEnterUser ? ad.getEnterUserStrategy() : ad.getNotEnterUserStrategy(), isEnterUser, 3)) {
						showAd(ad);
					} else {
						adShowing = true;
						if (visible && next != null) {
							next.show2(context, visible);
						}
					}
				}else{
					adShowing = true;
					if (visible && next != null) {
						next.show2(context, visible);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				// Reset so that a later show2 sends the request again.
				adShowing = false;
				if (visible && next != null) {
					next.show2(context, visible);
				}
			}
		});
		request.execute();
	}

	/**
	 * @param ad
	 *            要展示的动画广告
	 */
	private void showAd(final AnimeAd ad) {
		ImageLoader.getInstance().loadImage(ad.getImgUrl(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				adShowing = false;
				if (visible && next != null) {
					next.show2(context, visible);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				/**
				 * 1. 通过contentview获得该view的window的父容器为FrameLayout.
				 * 2. 通过loadedImage创建AnimeAdView
				 * 3. 将AnimeAdView 添加到该FrameLayout
				 */
				if (context != null && context instanceof BrowserActivity) {
					WebPageManager webpage = ((BrowserActivity) context).getCurrentTab();
					// Only display mode 0 gets the overlay; any other mode re-enables the update
					// check and moves on to the next handler.
					if (webpage != null && webpage.getDisplayMode() == 0) {
						if (adView == null) {
							View contentView = ((BrowserActivity) context).getWindow().getDecorView()
									.findViewById(R.id.main_contentview);
							if (contentView == null) {
								adShowing = false;
								if (visible && next != null) {
									next.show2(context, visible);
								}
								return;
							}
							// The view is added to the content view's parent, so it is drawn above
							// the page; this needs that parent to be a FrameLayout.
							ViewParent parent = contentView.getParent();
							if (parent instanceof FrameLayout) {
								final FrameLayout layout = (FrameLayout) parent;
								adView = new AnimeAdView(context, ad, loadedImage);
								adView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dismissAd(layout);
										ThirdPartyStats.onEvent(context, "Ad", "donghua", "\u70b9\u51fb");
										// The first click switches the user to the participating
										// strategy and resets the startup counter for slot 2 to 0.
										if (!AppPreferences.isAnimateAdParticipated()) {
											AppPreferences.setAdStartupTimesSlot2(0);
											AppPreferences.setAnimateAdParticipated(true);
										}
										UrlRouter.handleUrl(context, ad.getTargetUrl());
									}
								});
								adView.setOnAnimaComplete(new AnimeAdView.OnAnimaCompleteListener() {

									@Override
									public void onAnimationComplete() {
										dismissAd(layout);
									}
								});
								adView.requestFocus();
								layout.addView(adView);
							}
						}
					} else {
						// 显示模式不为0时不展示动画广告
						PopWindowManager.getInstance().setUpdateCheckEnabled(true);
						adShowing = false;
						if (visible && next != null) {
							next.show2(context, visible);
						}
					}
				} else {
					adShowing = false;
					if (visible && next != null) {
						next.show2(context, visible);
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				adShowing = false;
				if (visible && next != null) {
					next.show2(context, visible);
				}
			}
		});
	}

	private void dismissAd(final FrameLayout layout) {
		// A Handler bound to the current thread's looper defers the removal to a later message, so
		// the view is not removed while its own click or animation callback is still running.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (adView != null) {
					adView.setVisibility(View.GONE);
					if (layout != null) {
						layout.removeView(adView);
					}
					adView.setDestory(true);
					adView.release();
					// Clearing the field lets a later image load build a fresh view.
					adView = null;
				}
				// Marks the ad as handled so later show2 calls go straight to the next handler.
				adShowing = true;
				if (visible && next != null) {
					next.show2(context, visible);
				}
			}
		});
	}
}
