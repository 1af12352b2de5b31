/*
 * Decides what to do with a URL the web view is about to open: launch another app, start a
 * download, show a restriction message, or leave it to the web view. Both public methods parse the
 * URL as an intent URI, strip its component and selector, add the browsable category and check
 * that some activity resolves it before the scheme and download checks. APK links are downloaded
 * only when the download_list_is_open preference is true; other http URLs are downloaded when they
 * fully match downloadPattern. A return of true means the URL was handled here.
 */
package com.tm.uone.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tm.uone.BrowserController;
import com.tm.uone.R;
import com.tm.uone.browser.webView.VideoEnabledWebView;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.download.DownloadListener;

import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// receive the url jump request from webview
public class UrlOverrideHandler {

	private final BrowserController controller;
	private final Activity activity;
	/**
	 * Set in the constructor and not changed afterwards; only the http branches match against it.
	 */
	private Pattern downloadPattern;

	// 支持下载的类型
	private static final String documentPattern = "(.*(doc|docx|xls|xlsx|ppt|pptx|pdf|zip|rar|swf) *$)";

	/**
	 * Case-insensitive; group 1 is an http, https or file scheme with slashes, an inline, data,
	 * about or javascript prefix, or anything containing a colon before an @, and group 2 is the
	 * rest.
	 */
	static final Pattern urlPattern = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

	public UrlOverrideHandler(final BrowserController controller) {
		this.controller = controller;
		this.activity = this.controller.getActivity();
		String regularUrls = AppPreferences.getDownloadRegular();
		if (!TextUtils.isEmpty(regularUrls)) {
			downloadPattern = Pattern.compile(regularUrls);// 将给定的正则表达式编译并赋予给
															// Pattern 类
		} else {
			downloadPattern = Pattern.compile(documentPattern);
		}
	}

	// receive the third intent of url
	public boolean handleExternalUrl(String url) {
		// URI_INTENT_SCHEME lets intent: URLs carry a full intent; a parse failure returns false.
		Intent intent;
		try {
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException ex) {
			Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
			return false;
		}

		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);

		ResolveInfo resInfo = activity.getPackageManager().resolveActivity(intent, 0);
		// With no resolving activity the URL counts as handled, so nothing else opens it.
		if (resInfo == null || resInfo.activityInfo == null || resInfo.activityInfo.packageName == null) {
			return true;
		}
		final String packagename = activity.getPackageName();
		intent.putExtra(packagename + ".Origin", 1);
		if (url.startsWith("http") || url.startsWith("https")) {
			boolean downloadopen = AppPreferences.getBoolean("download_list_is_open", activity, false);
			if (!url.endsWith(".apk") && !url.contains(".apk?")) {
				if (downloadPattern != null) {
					Matcher m = downloadPattern.matcher(url);
					if (m != null && m.matches()) {
						DownloadListener.startDownload(activity, url);
						return true;
					}
				}
			} else {
				if (!downloadopen) {
					Toast.makeText(activity, R.string.download_restriction, Toast.LENGTH_LONG).show();
				} else {
					DownloadListener.startDownload(activity, url);
				}
				return true;
			}
		} else {
			// Only tel: and smsto: are launched; every other non-http URL is still reported as
			// handled.
			if (url.startsWith("tel:") || url.startsWith("smsto:")) {
				try {
					activity.startActivityIfNeeded(intent, -1);
				} catch (ActivityNotFoundException e) {
					// no activity for this scheme; treated as handled anyway
				}
			}
			return true;
		}
		// Reached only for http URLs that are neither APKs nor download matches.
		return false;
	}

	public boolean shouldOverrideUrl(final VideoEnabledWebView targetView, final String url) {
		Intent intent;
		try {
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException ex) {
			Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
			return false;
		}
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);
		ResolveInfo resInfo = activity.getPackageManager().resolveActivity(intent, 0);
		// An unresolvable intent counts as handled only when it names an explicit package.
		if (resInfo == null) {
			if (intent.getPackage() != null) {
				return true;
			}
			return false;
		}
		if (targetView != null) {
			final String packagename = activity.getPackageName();
			intent.putExtra(packagename + ".Origin", 1);
		}
		// If the dialer or SMS launch fails or startActivityIfNeeded returns false, the URL falls
		// through to the download checks.
		if (url.startsWith("tel:") || url.startsWith("smsto:")) {
			try {
				if (activity.startActivityIfNeeded(intent, -1)) {
					return true;
				}
			} catch (ActivityNotFoundException e) {
				// fall through to the download checks below
			}
		}
		boolean downloadopen = AppPreferences.getBoolean("download_list_is_open", activity, false);
		if (!url.endsWith(".apk") && !url.contains(".apk?")) {
			if (downloadPattern != null && (url.startsWith("http") || url.startsWith("https"))) {
				Matcher m = downloadPattern.matcher(url);
				if (m != null && m.matches()) {
					DownloadListener.startDownload(activity, url);
					return true;
				}
			}
		} else {
			if (!downloadopen) {
				Toast.makeText(activity, R.string.download_restriction, Toast.LENGTH_LONG).show();
				return true;
			} else {
				// With APK downloads enabled, only http URLs are downloaded; other schemes return
				// false.
				if (url.startsWith("http") || url.startsWith("https")) {
					DownloadListener.startDownload(activity, url);
					return true;
				} else {
					return false;
				}

			}

		}
		return false;
	}

	/**
	 * True when at least one resolving activity declares a filter with both data authorities and
	 * data paths, meaning that app targets specific URLs rather than a scheme alone.
	 */
	private boolean canHandleIntent(final Intent intent) {
		final PackageManager pm = activity.getPackageManager();

		final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		if ((resolveInfos == null) || resolveInfos.isEmpty()) {
			return false;
		}

		for (ResolveInfo info : resolveInfos) {
			final IntentFilter filter = info.filter;
			if ((filter != null) && (filter.countDataAuthorities() != 0) && (filter.countDataPaths() != 0)) {
				return true;
			}
		}

		return false;
	}
}
