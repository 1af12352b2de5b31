/*
 * Maps page numbers to shared, lazily created views: 0 returns the home page view built by init, 2
 * the load-failure layout, 3 the loading layout, and any other number null. init must be called
 * first, or page 0 returns null and the failure layout is created without a controller.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.view.View;

import com.tm.uone.BrowserApp;
import com.tm.uone.BrowserController;
import com.tm.uone.widgets.DataLoadFailureLayout;
import com.tm.uone.widgets.WebViewLoadingLayout;

public class HomePageViewFactory {
	private static HomePageView homePageView = null;
	private static DataLoadFailureLayout failureLayout = null;
	private static WebViewLoadingLayout loadingLayout = null;
	private static BrowserController browserController = null;

	public static View getPageView(int page) {
		View pageView = null;
		switch (page) {
			case 0:
				pageView = homePageView;
				break;
			case 2:
				if (failureLayout == null) {
					failureLayout = new DataLoadFailureLayout(BrowserApp.getAppContext());
					failureLayout.setBrowserController(browserController);
				}
				pageView = failureLayout;
				// The failure layout is refreshed on every request, not only when it is first
				// created.
				failureLayout.refresh(BrowserApp.getAppContext());
				break;
			case 3:
				if (loadingLayout == null) {
					loadingLayout = new WebViewLoadingLayout(BrowserApp.getAppContext());
				}
				pageView = loadingLayout;
				break;
		}
		return pageView;
	}

	public static void init(Context context, BrowserController controller) {
		browserController = controller;
		homePageView = new HomePageView(context, browserController);
	}
}
