package com.tm.uone.popwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tm.uone.BrowserApp;
import com.tm.uone.BrowserActivity;
import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.baseclass.WebviewPageActivity;
import com.tm.uone.browser.webView.WebPageManager;
import com.tm.uone.homepage.HomePageContentManager;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.ui.AppPageActivity;
import com.tm.uone.ordercenter.ui.BusinessActivity;
import com.tm.uone.redpackage.RecommendRewardActivity;
import com.tm.uone.setting.AboutUoneActivity;
import com.tm.uone.usercenter.CleanDataActivity;
import com.tm.uone.usercenter.FeedBackActivity;
import com.tm.uone.usercenter.TrafficHelpActivity;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NetworkUtil;

public class UrlRouter {

	public static final String JUMP_LOGIN = "uone://jump_denglu";
	public static final String JUMP_HOME = "uone://jump_home";
	public static final String JUMP_FIND = "uone://jump_find";
	public static final String JUMP_APP_CENTER = "uone://jump_yingyongzhongxin";
	public static final String JUMP_BUSINESS_CENTER = "uone://jump_yewuzhongxin";
	public static final String JUMP_RECOMMEND_REWARD = "uone://jump_tuijianyoujiang";
	public static final String JUMP_TRAFFIC_REMAINING = "uone://jump_liuliangshengyu";
	public static final String JUMP_CHECK_UPDATE = "uone://jump_jianchagengxin";
	public static final String JUMP_FEEDBACK = "uone://jump_yijianfankui";
	public static final String JUMP_CLEAR_DATA = "uone://jump_qingchushuju";
	public static final String JUMP_ABOUT = "uone://jump_guanyuuwan";
	public static final String JUMP_FAQ = "uone://jump_FAQ";

	public static final String UONE_SCHEME_PREFIX = "uone://";
	public static final String HTTP_SCHEME = "http";
	public static final String HTTPS_SCHEME = "https";

	public static void handleUrl(Context context, String url) {
		if (url == null || url.length() == 0) {
			return;
		}

		// startsWith(HTTP_SCHEME) already covers https and any other string beginning with "http".
		// The HTTPS test never decides the outcome.
		if (url.startsWith(HTTP_SCHEME) || url.startsWith(HTTPS_SCHEME)) {
			BrowserApp.setInitialized(true);
			// In an activity that hosts tabs the link loads in the current tab, and nothing
			// happens when there is no current tab. Any other context, null included, goes to
			// openInMainActivity, which does nothing on null.
			if (context != null && (context instanceof BrowserActivity || context instanceof MainActivity)) {
				WebPageManager webPageManager = ((BrowserActivity) context).getCurrentTab();
				if (webPageManager != null) {
					webPageManager.loadUrl(url);
				}
			} else {
				openInMainActivity(context, url);
			}
		} else {
			if (url.equalsIgnoreCase(JUMP_CHECK_UPDATE)) {
				// When getNetworkType returns -1, only a toast is shown and no dialog is built.
				if (NetworkUtil.getNetworkType(context) == -1) {
					BrowserUtils.showToast(context, R.string.check_version_failed_network_issue);
					return;
				}
				AppUpdateDialog dialog = new AppUpdateDialog(context, true);
				dialog.checkVersion();
			} else if (url.equalsIgnoreCase(JUMP_LOGIN)) {
				// A user who is already logged in only gets a toast.
				if (UserInfo.isLogin()) {
					BrowserUtils.showToast(context, "\u60a8\u5f53\u524d\u5df2\u767b\u5f55\uff01");
				} else {
					// Inside BusinessActivity the screen navigates in place. Anywhere else it
					// starts BusinessActivity with userType 1.
					if (context instanceof BusinessActivity) {
						((BusinessActivity) context).navigate(0, 1, null);
					} else {
						Intent intent = new Intent(context, BusinessActivity.class);
						intent.putExtra("userType", 1);
						context.startActivity(intent);
					}
				}
			} else if (url.equalsIgnoreCase(JUMP_RECOMMEND_REWARD)) {
				context.startActivity(new Intent(context, RecommendRewardActivity.class));
			} else if (url.equalsIgnoreCase(JUMP_TRAFFIC_REMAINING)) {
				// Nothing happens unless the user has ordered. The closebtn extra is added only
				// when isTrafficDiaplay is false.
				if (UserInfo.isOrdered()) {
					Intent intent = new Intent(context, TrafficHelpActivity.class);
					if (!UserInfo.isTrafficDiaplay()) {
						intent.putExtra("closebtn", true);
					}
					context.startActivity(intent);
				}
			} else if (url.equalsIgnoreCase(JUMP_HOME)) {
				BrowserApp.setInitialized(true);
				if (context != null && (context instanceof BrowserActivity || context instanceof MainActivity)) {
					WebPageManager webPageManager = ((BrowserActivity) context).getCurrentTab();
					if (webPageManager != null) {
						webPageManager.navigateToIndex(0);
					}
				} else {
					openInMainActivity(context, url);
				}
			} else if (url.equalsIgnoreCase(JUMP_FIND)) {
				// Acts only when getDisplayDiscover is non-zero, and then moves the current tab to
				// index 1.
				if (HomePageContentManager.getInstance(context).getDisplayDiscover() != 0) {
					BrowserApp.setInitialized(true);
					if (context != null && (context instanceof BrowserActivity || context instanceof MainActivity)) {
						WebPageManager webPageManager = ((BrowserActivity) context).getCurrentTab();
						if (webPageManager != null) {
							webPageManager.navigateToIndex(1);
						}
					} else {
						openInMainActivity(context, url);
					}
				}
			} else if (url.equalsIgnoreCase(JUMP_APP_CENTER)) {
				int userType = OrderCenterPrefs.getUserStatus();
				// Status 0, or 7 and above, returns without action. Any other status opens the app
				// center only when getAppIconDisplay is non-zero. For example, status 3 with icon
				// display 1 opens AppPageActivity, while status 7 does nothing.
				if (userType == 0 || userType >= 7) {
					return;
				} else if (OrderCenterPrefs.getAppIconDisplay() != 0) {
					context.startActivity(new Intent(context, AppPageActivity.class));
				}
			} else if (url.equalsIgnoreCase(JUMP_FEEDBACK)) {
				context.startActivity(new Intent(context, FeedBackActivity.class));
			} else if (url.equalsIgnoreCase(JUMP_CLEAR_DATA)) {
				context.startActivity(new Intent(context, CleanDataActivity.class));
			} else if (url.equalsIgnoreCase(JUMP_ABOUT)) {
				context.startActivity(new Intent(context, AboutUoneActivity.class));
			} else if (url.equalsIgnoreCase(JUMP_BUSINESS_CENTER)) {
				context.startActivity(new Intent(context, BusinessActivity.class));
			} else if (url.equalsIgnoreCase(JUMP_FAQ)) {
				// Opens the web page screen with a title, a fixed page URL, a source tag and a
				// button count packed into one bundle.
				Intent intent = new Intent(context, WebviewPageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", context.getResources().getString(
						R.string.faq));
				bundle.putString("url", "http://help.example/faq.html");
				bundle.putString("comefrom", "FAQ");
				bundle.putInt("buttonNum", 1);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else if (url.startsWith(UONE_SCHEME_PREFIX)) {
				// The rest of the uone:// link is used as an intent action
				try {
					Intent intent = new Intent();
					intent.setAction(url.substring(7));
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// With the package set, only this app's components that declare this action in
					// the default category can receive the intent.
					intent.setPackage(context.getPackageName());
					context.startActivity(intent);
				} catch (Exception e) {
					// When no component matches, startActivity throws, the exception is printed
					// here and the link is dropped.
					System.out.print(e.toString());
				}
			}
		}
	}

	/**
	 * Starts MainActivity with the link under the "url" extra. A null context does nothing.
	 */
	private static void openInMainActivity(Context context, String url) {
		if (context != null) {
			Intent intent = new Intent(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

}
