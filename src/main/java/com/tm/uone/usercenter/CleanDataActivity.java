/*
 * Lets the user pick any mix of browsing history, cookies and cache to erase, and shows the
 * current cache total. onCreate starts a background thread that sums three sizes: the XWalk cache
 * directory, the internal cache directory and, when external storage is mounted, the external
 * cache directory. The thread passes the formatted text to uiHandler so the label is set on the
 * main thread. Each option row toggles a Boolean kept in its check image's tag, and every click
 * recomputes whether the start row is enabled. The confirmation listener reads those tags and runs
 * the chosen clears in order: cache, cookies, then history.
 */
package com.tm.uone.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.browser.BrowserDataCleaner;
import com.tm.uone.ordercenter.widgets.LoadingDialog;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.FileUtil;
import com.tm.uone.widgets.ClearConfirmDialog;

import java.io.File;

import org.xwalk.core.XWalkCookieManager;

/**
 * 个人中心-清除数据
 * 
 */

public class CleanDataActivity extends BaseActivity {
	/**
	 * Appended to the app's private data directory in onCreate to form webCachePath.
	 */
	private static final String xwalkCachePathSuffix = "/app_xwalkcore/Default/Cache"; // XWalk的缓存目录后缀
	private static final int MSG_SIZE_UPDATED = 0;
	/**
	 * Static so the static clearAppCache can reach it; it holds the XWalk cache path once onCreate
	 * has run.
	 */
	private static String webCachePath = "";
	private TextView titleName;
	private TextView backButton;
	private RelativeLayout cleanHistoryRow;
	private RelativeLayout cleanCookiesRow;
	private RelativeLayout cleanCacheRow;
	private RelativeLayout startCleanRow;
	private ImageView historyCheck;
	private ImageView cookiesCheck;
	private ImageView cacheCheck;
	private TextView startCleanText;
	private LoadingDialog loadingDialog;
	private TextView cacheSizeText;
	private String cacheSize = "(0MB)";

	/**
	 * Built on the thread that constructs the activity, which is the main thread, so handleMessage
	 * may touch views; the size thread posts its result here instead of setting the label itself.
	 */
	final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SIZE_UPDATED:
					// msg.obj is the formatted size string sent by the thread started in onCreate.
					cacheSizeText.setText(msg.obj.toString());
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cleandata);
		// Must be assigned before the thread starts, because the thread reads this path.
		webCachePath = "/data/data/" + getPackageName() + xwalkCachePathSuffix;
		// 加载线程计算本地缓存
		new Thread(new Runnable() {

			@Override
			public void run() {
				double xwalkCacheSize = FileUtil.getPathSize(webCachePath);//XWalk浏览器缓存大小
				double appCacheSize = FileUtil.getPathSize(getCacheDir().getPath());//本地缓存大小
				double bytes = 0;
				// The external cache is counted only when storage is mounted and
				// getExternalCacheDir returns a directory; otherwise it adds 0 to the total.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && getExternalCacheDir() != null) {
					bytes = FileUtil.getPathSize(getExternalCacheDir().getPath());
				}
				cacheSize = FileUtil.formatByteSize(xwalkCacheSize + appCacheSize + bytes);
				Message msg = new Message();
				msg.what = MSG_SIZE_UPDATED;
				msg.obj = cacheSize;
				uiHandler.sendMessage(msg);
			}
		}).start();
		// The placeholder text is set here, after the thread starts. The thread's message is only
		// handled once the main thread returns to its loop after onCreate, so the size replaces
		// the placeholder rather than being overwritten by it.
		initViews();
	}

	private void initViews() {
		titleName = (TextView) findViewById(R.id.commontitle_name);
		titleName.setText("清除数据");
		backButton = (TextView) findViewById(R.id.commontitle_back);
		historyCheck = (ImageView) findViewById(R.id.img_clean_history);
		cookiesCheck = (ImageView) findViewById(R.id.img_clean_cookies);
		cacheCheck = (ImageView) findViewById(R.id.img_clean_cache);
		cacheSizeText = (TextView) findViewById(R.id.tv_cache_rest);
		cacheSizeText.setText("(计算中...)");
		cleanHistoryRow = (RelativeLayout) findViewById(R.id.rlv_clean_history);
		cleanCookiesRow = (RelativeLayout) findViewById(R.id.rlv_clean_cookies);
		cleanCacheRow = (RelativeLayout) findViewById(R.id.rlv_clean_cache);
		startCleanRow = (RelativeLayout) findViewById(R.id.rlv_start_clean);
		startCleanText = (TextView) findViewById(R.id.tv_start_clean);
		startCleanText.setTextColor(getResources().getColor(R.color.applist_cpitem_desccolor));
		// Disabled until at least one option is ticked; the check at the end of onClick keeps this
		// in step.
		startCleanRow.setEnabled(false);

		backButton.setOnClickListener(clickListener);
		cleanHistoryRow.setOnClickListener(clickListener);
		cleanCookiesRow.setOnClickListener(clickListener);
		startCleanRow.setOnClickListener(clickListener);
		cleanCacheRow.setOnClickListener(clickListener);

		// 初始状态，全部不选中
		historyCheck.setTag(false);
		cookiesCheck.setTag(false);
		cacheCheck.setTag(false);
	}


	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each row flips its tag and icon. For example, tapping the cookies row while its tag
			// is false sets it true and shows the selected icon.
			switch (v.getId()) {
				case R.id.commontitle_back:
					CleanDataActivity.this.finish();
					break;
				case R.id.rlv_clean_history:
					if ((Boolean) historyCheck.getTag()) {
						historyCheck.setTag(false);
						historyCheck.setImageResource(R.mipmap.ic_no_select);
					} else {
						historyCheck.setTag(true);
						historyCheck.setImageResource(R.mipmap.ic_selected);
					}
					break;
				case R.id.rlv_clean_cookies:
					if ((Boolean) cookiesCheck.getTag()) {
						cookiesCheck.setTag(false);
						cookiesCheck.setImageResource(R.mipmap.ic_no_select);
					} else {
						cookiesCheck.setTag(true);
						cookiesCheck.setImageResource(R.mipmap.ic_selected);
					}
					break;
				case R.id.rlv_clean_cache:
					if ((Boolean) cacheCheck.getTag()) {
						cacheCheck.setTag(false);
						cacheCheck.setImageResource(R.mipmap.ic_no_select);
					} else {
						cacheCheck.setTag(true);
						cacheCheck.setImageResource(R.mipmap.ic_selected);
					}
					break;
				case R.id.rlv_start_clean:
					final ClearConfirmDialog clearDialog = new ClearConfirmDialog(CleanDataActivity.this);
					clearDialog.setClearListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clearDialog.dismiss();
							loadingDialog = new LoadingDialog(CleanDataActivity.this);
							loadingDialog.setTip("数据清除中...");
							// The row is disabled while the clears run and re-enabled after them;
							// all three run synchronously on the main thread.
							startCleanRow.setEnabled(false);
							if ((Boolean) cacheCheck.getTag()) {
								// 删除缓存
								CleanDataActivity.clearAppCache(BrowserApp.getAppContext());
								// The label is set straight to zero rather than measured again.
								cacheSizeText.setText("(0B)");
							}
							if ((Boolean) cookiesCheck.getTag()) {
								// 删除cookie
								XWalkCookieManager xWalkCookieManager = new XWalkCookieManager();
								xWalkCookieManager.setAcceptCookie(true);
								xWalkCookieManager.removeAllCookie();
							}
							if ((Boolean) historyCheck.getTag()) {
								BrowserDataCleaner.clearHistory(BrowserApp.getAppContext());
							}

							startCleanRow.setEnabled(true);
							loadingDialog.dismiss();

							BrowserUtils.showToast(CleanDataActivity.this,"清除成功");
						}
					});
					break;
				default:
					break;
			}
			// Runs after every click, including back. If any tag is true, the start row is enabled
			// with the normal colour; otherwise it is disabled and greyed. Ticking only history
			// and then unticking it returns the row to disabled.
			if ((Boolean) cookiesCheck.getTag() || (Boolean) cacheCheck.getTag() || (Boolean) historyCheck.getTag()) {
				startCleanText.setTextColor(getResources().getColor(R.color.titlebar_textcolor_normal));
				startCleanRow.setEnabled(true);
			} else {
				startCleanText.setTextColor(getResources().getColor(R.color.applist_cpitem_desccolor));
				startCleanRow.setEnabled(false);
			}
		}
	};


	/**
	 * 递归方式删除目录
	 *
	 */
	private static boolean deleteDirectory(File dir) {
		// A plain file is not a directory, so it skips the loop and is deleted directly; a
		// directory first has each child removed recursively.
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null && children.length > 0) {
				// 递归删除目录中的子目录下
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDirectory(new File(dir, children[i]));
					if (!success) {
						// Stops at the first child that cannot be deleted and returns false,
						// leaving the remaining children and this directory in place.
						return false;
					}
				}
			}
		}
		// 删除当前空目录
		return dir != null && dir.delete();
	}

	/**
	 * 清除当前应用程序缓存
	 *
	 */
	public static void clearAppCache(Context ctx) {
		// The XWalk cache is deleted inside a try, so an exception there does not stop the
		// internal and external caches from being cleared.
		try {
			File webFile = new File(webCachePath);
			if (webFile != null) {
				deleteDirectory(webFile);
			}
		} catch (Exception e) {
		}
		// 清除内部缓存
		File appCache = ctx.getCacheDir();
		deleteDirectory(appCache);
		// 清除外部缓存
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File extFile = ctx.getExternalCacheDir();
			deleteDirectory(extFile);
		}
	}
	@Override
	protected void onDestroy() {
		if (uiHandler != null) {
			// Drops any pending size message so it is not delivered after the activity is
			// destroyed.
			uiHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
