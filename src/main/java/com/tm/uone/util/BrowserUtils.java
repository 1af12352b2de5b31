/*
 * Static helpers for the browser app: toasts, dialogs and notifications; screen, process and
 * network queries; file, clipboard and bitmap work; and string, number and date formatting. The
 * install checks form a chain. checkInstallState and checkInstallStateWithIcon first call
 * checkProxyLoadable, which looks for a proxy class inside another installed app's APK and falls
 * back to findLibraryFile. Only a result of 1 goes on to checkVersionChanged or checkIconChanged,
 * whose code (0 not installed, 1 matched, 2 not matched, 3 positive version comparison) becomes
 * the final state. Many methods use BrowserApp.getAppContext() instead of a passed context, so the
 * application object must exist before they run. All fields are static final constants, so there
 * is no shared mutable state between calls.
 */
package com.tm.uone.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.tm.sdk.utils.UoneUtil;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.BaseURLListItem;
import com.tm.uone.image.BitmapBlur;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.download.AppLoadInfo;
import com.tm.uone.ordercenter.entity.AttributionMapping;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xwalk.core.XWalkView;

/**
 * 工具类
 */
public final class BrowserUtils {

	/**
	 * LEVEL_ONE 一级提示
	 */
	public static final int LEVEL_ONE = 1;
	/**
	 * LEVEL_TWO 二级提示
	 */
	public static final int LEVEL_TWO = 2;
	/**
	 * LEVEL_NONE 无提示
	 */
	public static final int LEVEL_NONE = 0;
	 /** 进程类型 */
	public static final int TYPE_NONE = 0;
	/**
	 * getProcessType returns TYPE_ONE for a process whose name contains ":bdservice", TYPE_TWO for
	 * any other process name containing ":", and TYPE_NONE for the main process or when the name
	 * cannot be found.
	 */
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	
	
	private static final String ATTRIBUTION_MAPPING_NAME = "attribution_mapping";
	
	/**
	 * Fully qualified class name that checkProxyLoadable looks up inside another app's APK;
	 * finding it gives that app state 1.
	 */
	private static final String PROXY_CLASS_NAME = "com.tm.sdk.proxy.Proxy";
	
	/**
	 * Looked up instead of PROXY_CLASS_NAME only for the single package name that
	 * checkProxyLoadable tests by string equality.
	 */
	private static final String WSPX_PROXY_CLASS_NAME = "com.wspx.sdk.proxy.Proxy";

	/**
	 * 写邮件
	 * 
	 * @param body
	 *            内容
	 * @return Intent
	 */
	public static Intent createEmailIntent(Context fromContext,
			final String emailAddress, final String subject,
			final String body, final String cc) {
		// ACTION_SEND with type message/rfc822 makes the chooser offer apps that handle e-mail.
		// EXTRA_EMAIL and EXTRA_CC expect String arrays, so each single address is wrapped in a
		// one-element array.
		final Intent intent = new Intent(
				android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { emailAddress });
		intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		// A null cc stores a null extra rather than an empty array, so the CC field stays empty.
		intent.putExtra(android.content.Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
		intent.setType("message/rfc822");
		return intent;
	}

	/**
	 * 显示AlertDialog
	 * 
	 * @param context
	 *            上下文对象
	 * @param title
	 *            标题
	 * @param content
	 *            内容信息
	 */
	public static void showAlertDialog(Context context, String title,
			String content) {
		AlertDialog.Builder builder = null;
		// Night mode selects the NightDialog theme through the two-argument Builder constructor;
		// otherwise the default dialog theme is used.
		if (AppPreferences.isNightModeEnabled()) {
			builder = new AlertDialog.Builder(context,
					R.style.NightDialog);
		} else {
			builder = new AlertDialog.Builder(context);
		}

		builder.setTitle(title);
		builder.setMessage(content)
				.setCancelable(true)
				.setPositiveButton(context.getResources().getString(R.string.action_ok),
						new DialogInterface.OnClickListener() {
							// Empty on purpose: an AlertDialog button dismisses its dialog by
							// itself, so OK only closes it. setCancelable(true) also lets Back
							// close it.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Toast 消息
	 * 
	 * @param sourceString
	 *            消息字符串资源ID
	 */
	public static void showToast(Context context, int sourceString) {
		// Resolves the string resource and delegates to showToast(Context, String). Nothing is
		// shown when getResources() returns null; an unknown id throws from getString before any
		// toast is built.
		if (context.getResources() != null)
			showToast(
					context,
					context.getResources().getString(
							sourceString));
	}

	/**
	 * Toast 消息
	 * 
	 * @param context
	 *            上下文对象
	 * @param sourceString
	 *            消息字符串
	 */
	public static void showToast(Context context, String sourceString) {
		// Builds a toast from the custom toast_layout instead of Toast.makeText. Any exception
		// while inflating or showing is printed and swallowed, so callers never get an error back.
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					R.layout.toast_layout, null);
			TextView textView = (TextView) view
					.findViewById(R.id.text_toast);
			textView.setText(sourceString);
			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(view);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Toast 成功消息
	 * @param context
	 * @param sourceString
	 */
	public static void showSuccessToast(Context context, String sourceString) {
		// Unlike showToast there is no try/catch here, so inflation or resource errors reach the
		// caller. The icon comes from the application context while the toast itself uses the
		// given context.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.toast_layout, null);
		TextView textView = (TextView) view
				.findViewById(R.id.text_toast);
		//设置Toast 的图案
		Drawable img=BrowserApp.getAppContext().getResources().getDrawable(R.mipmap.ic_success);
		// The icon goes in the top slot, so it sits above the message text.
		textView.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
		//设置文字和图案之间的间隔
		textView.setCompoundDrawablePadding(20);
		textView.setText(sourceString);
		//设置文字边框
		textView.setPadding(20, 20, 20, 20);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		// Centred on screen with no offset, unlike showToast, which keeps the default toast
		// position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 转换dip尺寸至真实系统尺寸
	 * 
	 * @param context
	 *            上下文对象
	 * @param dipValue
	 *            转换尺寸
	 * @return 真实系统尺寸
	 */
	public static int dipToPx(Context context, int dipValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values: at
		// density 1.5, 3 dip gives 4.5 + 0.5 = 5 px and 10 dip gives 15.5 → 15 px.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 过滤链接的域名
	 * 
	 * @param url
	 *            链接地址
	 * @return 链接的域名
	 */
	public static String getHostName(String url) {
		URI uri;
		try {
			// Input that is not a valid URI is returned unchanged.
			uri = new URI(url);
		} catch (URISyntaxException e) {
			return url;
		}

		// getHost() is null for input without a host, such as a bare word, so that input is also
		// returned unchanged.
		String hostName = uri.getHost();
		if (hostName != null) {
			if (hostName.startsWith("www.")) {
				hostName = hostName.substring(4);
			}
		} else {
			hostName = url;
		}
		return hostName;
	}

	/**
	 * 取书签
	 * 
	 * @return 书签列表
	 */
	public static List<BaseURLListItem> loadBookmarks(Context context) {
		// Bookmarks live in two parallel text files in the app's files directory. Line i of
		// "bookurl" is the first constructor argument and line i of "bookmarks" the second, and
		// reading stops at the end of the shorter file.
		List<BaseURLListItem> retData = new ArrayList<BaseURLListItem>();
		File fileBookurl = new File(context.getFilesDir(), "bookurl");
		File fileBookmark = new File(context.getFilesDir(), "bookmarks");
		BufferedReader readUrl = null;
		BufferedReader readBookmark = null;
		// A missing file or a read error ends reading quietly; the items read so far, often none,
		// are returned.
		try {
			readUrl = new BufferedReader(new FileReader(
					fileBookurl));
			readBookmark = new BufferedReader(new FileReader(
					fileBookmark));
			String line;
			while ((line = readUrl.readLine()) != null) {
				String book = readBookmark.readLine();
				if (book == null) {
					break;
				}
				BaseURLListItem item = new BaseURLListItem(line, book);
				retData.add(item);
			}
			// These readers are closed again in finally; a second close on a BufferedReader has no
			// effect.
			readBookmark.close();
			readUrl.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (readBookmark != null) {
					readBookmark.close();
				}
			} catch (IOException e) {
			}
			try {
				if (readUrl != null) {
					readUrl.close();
				}
			} catch (IOException e) {
			}
		}
		return retData;
	}

	/**
	 * 根据指定分隔符分隔字符串
	 * 
	 * @param s
	 *            字符串
	 * @return 分割的字符串
	 */
	public static String[] splitBySeparator(String s) {
		// Splits on the literal marker |$|SEPARATOR|$|. The | and $ characters are escaped because
		// split takes a regular expression, and trailing empty pieces are dropped by String.split.
		return s.split("\\|\\$\\|SEPARATOR\\|\\$\\|");
	}

	/**
	 * 清除缓存数据
	 * 
	 * @param context
	 *            上下文对象
	 */
	public static void clearCache(Context context) {
		// deleteRecursively removes the cache directory itself as well as its contents;
		// getCacheDir() creates it again on its next call. Any exception is ignored.
		try {
			File cache = context.getCacheDir();
			if ((cache != null) && (cache.isDirectory())) {
				BrowserUtils.deleteRecursively(cache);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param text
	 *            字符串
	 * @return 是否为空
	 */
	public static boolean isBlank(String text) {
		// Whitespace-only text counts as blank: "  " gives true, as do null and "".
		return (text == null) || text.trim().isEmpty();
	}

	/**
	 * 递归删除文件
	 * 
	 * @param f
	 * @return
	 */
	public static boolean deleteRecursively(File f) {
		// Depth-first: every child must be deleted before the directory can be. The first child
		// that fails stops the walk and returns false, which leaves the directory and any children
		// not yet visited in place. A plain file skips the loop and is simply deleted, while null
		// or an exception gives false.
		boolean result = false;
		try {
			if ((f != null) && (f.isDirectory())) {
				String[] contents = f.list();
				if (contents != null) {
					for (String content : contents) {
						if (deleteRecursively(new File(f, content)))
							continue;
						return result;
					}
				}
			}
		} catch (Exception e) {
			return result;
		}
		if ((f != null) && (f.delete()))
			result = true;
		return result;
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @param activity
	 * @return
	 */
	public static int getStatusBarHeight(Activity activity) {
		int result = 0;

		Rect frame = new Rect();
		// The top of the visible display frame equals the status bar height once the window is
		// laid out. It reads 0 before layout or when the bar is hidden, which triggers the
		// reflection fallback below.
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		result = frame.top;

		if (result == 0) {
			try {
				// The fallback reads the framework's internal status_bar_height dimension id
				// through reflection and resolves it to pixels. A reflection failure is printed
				// and 0 is returned.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				result = activity.getResources().getDimensionPixelSize(x);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取屏幕的原始尺寸高度，即包含状态栏
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		// Comes from the resources' DisplayMetrics, so width and height swap when the orientation
		// changes.
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取应用可使用高度，即不包含状态栏
	 * 
	 * @param activity
	 * @return
	 */
	public static int getDisplayHeight(Activity activity) {
		return activity.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	/**
	 * 获取屏幕原始尺寸宽度，即包含状态栏
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕宽高
	 * 
	 * @param context
	 * @return
	 */
	public static int[] getScreenSize(Context context) {
		// Returns {width, height} in pixels for the current orientation: index 0 is the width and
		// index 1 the height.
		int[] size = new int[2];
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;
		return size;
	}

	/**
	 * 获取应用可使用宽度
	 * 
	 * @param activity
	 * @return
	 */
	public static int getDisplayWidth(Activity activity) {
		return activity.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	/**
	 * 获取屏幕短边尺寸
	 * 
	 * @param activity
	 * @return
	 */
	public static int getShortSide(Activity activity) {
		Display display = activity.getWindow().getWindowManager()
				.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		// Independent of orientation: a 1080x1920 display gives 1080 here and 1920 from
		// getLongSide in either rotation.
		return w > h ? h : w;
	}

	/**
	 * 获取屏幕长边尺寸
	 * 
	 * @param activity
	 * @return
	 */
	public static int getLongSide(Activity activity) {
		Display display = activity.getWindow().getWindowManager()
				.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		return w > h ? w : h;
	}

	/**
	 * 判断当前屏幕是否为竖屏
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isPortrait(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * 读取assets中的文本
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String readAssetAsString(Context context, String fileName) {
		// Null arguments give null, while a missing asset or a read failure gives "" (see the end
		// of the method), so callers must handle both.
		if ((context == null) || (fileName == null)) {
			return null;
		}
		try {
			InputStream input = context.getAssets().open(fileName);

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int size = 0;
			while ((size = input.read(buffer)) != -1) {
				output.write(buffer, 0, size);
			}
			output.close();
			input.close();
			// ByteArrayOutputStream.toString() decodes the bytes with the platform default
			// charset, which is UTF-8 on Android.
			return output.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获得代理地址
	 * 
	 * @param url
	 * @return
	 */
	public static String toProxiedUrl(String url) {
		return UoneUtil.getProxifiedUrl(url);
	}

	/**
	 * 获取已安装的app的intent
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static Intent getLaunchIntent(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity.
		return pm.getLaunchIntentForPackage(packageName);
	}

	/**
	 * 获得ua
	 * 
	 * @param origiUa
	 * @return
	 */
	public static String appendUoneSuffix(String origiUa) {
		// Appends " UONE" to the second-to-last "/"-separated piece and rejoins the pieces with
		// "/": "A/1 B/2" splits into ["A", "1 B", "2"] and becomes "A/1 B UONE/2".
		if ((origiUa == null) || (origiUa.length() == 0)) {
			return origiUa;
		}
		String[] uaList = origiUa.split("/");
		if ((uaList == null) || (uaList.length == 0)) {
			return origiUa;
		}
		int length = uaList.length;
		// A string with no "/" splits into one piece and comes back unchanged. Trailing empty
		// pieces are dropped by split, so "a/b/" becomes "a UONE/b".
		if (length > 1) {
			uaList[length - 2] = uaList[(length - 2)] + " UONE";
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length - 1; i++) {
			sb.append(uaList[i]);
			sb.append("/");
		}
		sb.append(uaList[(length - 1)]);
		return sb.toString();
	}

	/**
	 * 使用下载管理器下载
	 * 
	 * @param request
	 * @return
	 */
	public static boolean enqueueDownload(
			final DownloadManager.Request request) {
		final Context context = BrowserApp.getAppContext();
		final PackageManager pm = context.getPackageManager();
		boolean success = false;
		try {
			// Checks the system downloads provider first. Disabled by the system, by the user or
			// until used all mean the user gets a toast and false is returned without enqueuing.
			// If that package is absent this call throws, and the outer catch gives the same toast
			// and false.
			final int state = pm.getApplicationEnabledSetting("com.android.providers.downloads");
			if ((state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
					|| (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
					|| (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)) {
				showToast(context, R.string.download_failed_as_manager_disable);
				return success;
			}
			final DownloadManager downloadService = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			if ((downloadService != null) && (request != null)) {
				// enqueue runs on its own thread and its exceptions are swallowed. A true result
				// therefore means the request was handed off and the pending toast shown, not that
				// DownloadManager accepted it.
				Thread t = new Thread("Browser download") {
					@Override
					public void run() {
						try {
							downloadService.enqueue(request);
						} catch (Exception e) {
						}
					}
				};
				t.start();
				showToast(context, R.string.download_pending);
				success = true;
			}
		} catch (Exception e) {
			showToast(context, R.string.download_failed_as_manager_disable);
			return success;
		}
		return success;
	}

	/**
	 * 打印当前进程内存占用日志
	 * 
	 * @param callSite
	 */
	public static void logMemoryUsage(String callSite) {
		ActivityManager activityManager = (ActivityManager) BrowserApp
				.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		int pid = android.os.Process.myPid();
		android.os.Debug.MemoryInfo[] memInfos = activityManager
				.getProcessMemoryInfo(new int[] { pid });
		if ((memInfos != null) && (memInfos.length > 0)) {
			// Total PSS in kilobytes, logged at error level under the tag "memory" together with
			// the call site and a millisecond timestamp, so separate calls can be lined up in the
			// log.
			long pss = memInfos[0].getTotalPss();
			Log.e("memory",
					"memory:" + callSite + " pss:" + pss + " stamp:"
							+ java.lang.System.currentTimeMillis());
		}
	}

	/**
	 * Returns 0 for equal ids and 1 otherwise. Callers only test for 0, so this works as an
	 * equality check.
	 */
	private static int compareIconIds(int oldIconId, int newIconId) {
		if (oldIconId == newIconId) {
			return 0;
		}
		return 1;
	}

	/**
	 * 检查安装状态
	 * 
	 * @param appInfo
	 * @return
	 */
	public static int checkInstallState(AppLoadInfo appInfo) {
		final String logTag = "check";
		final String packageName = appInfo.getPackageName();
		PackageManager pm = BrowserApp.getAppContext()
				.getPackageManager();

		// -1 is only a starting value: when checkProxyLoadable returns normally it replaces it
		// with 0, 1 or 2.
		int state = -1;

		int classState = checkProxyLoadable(pm, packageName, state);
		CrashLogger.logDebug(logTag, "checkClassPathLoad: ", packageName,
				classState);
		state = classState;

		// Only a loadable app (1) goes on to the version and icon comparison; 0 and 2 are returned
		// as they are.
		if (classState == 1) {
			int versionState = checkVersionChanged(pm, packageName, state,
					appInfo);
			state = versionState;
		}

		CrashLogger.logDebug(logTag, "final: ", packageName, state);
		return state;
	}

	/**
	 * 检查含有icon的安装状态
	 * 
	 * @param appInfo
	 * @param iconId
	 * @return
	 */
	public static int checkInstallStateWithIcon(AppLoadInfo appInfo, int iconId) {
		final String logTag = "check";
		final String packageName = appInfo.getPackageName();
		PackageManager pm = BrowserApp.getAppContext()
				.getPackageManager();

		int state = -1;

		// Same chain as checkInstallState, but the second step is checkIconChanged. That step
		// ignores versions and can only give 1 when the iconId argument is 0.
		int classState = checkProxyLoadable(pm, packageName, state);
		CrashLogger.logDebug(logTag, "checkClassPathLoad: ", packageName,
				classState);
		state = classState;

		if (classState == 1) {
			int versionState = checkIconChanged(pm, packageName, iconId, state,
					appInfo);
			state = versionState;
		}

		CrashLogger.logDebug(logTag, "final: ", packageName, state);
		return state;
	}

	/**
	 * 查找类包是否加载
	 * @param pm
	 * @param packageName
	 * @param state
	 * @return
	 */
	private static int checkProxyLoadable(PackageManager pm,
			final String packageName, int state) {
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(packageName, 0);
			String sourceDir = ai.sourceDir;
			// The PathClassLoader covers the other app's APK and has the system class loader as
			// parent. The lookup therefore sees only that APK and the framework, not this app's
			// own classes.
			PathClassLoader pathLoader = new PathClassLoader(sourceDir,
					ClassLoader.getSystemClassLoader());

			if (packageName.equals("cn.emoney.pf")) {
				// initialize=false only looks the class up in the other app's APK; its static
				// initializer is not run.
				Class.forName(WSPX_PROXY_CLASS_NAME, false, pathLoader);
				
			} else {
				Class.forName(PROXY_CLASS_NAME, false, pathLoader);
			}
			
			CrashLogger.logError("check apps", (Object) "Find Class classProxyPath ");
			state = 1;
		} catch (final PackageManager.NameNotFoundException e) {
			CrashLogger.logDebug("check", "NameNotFoundException");
			state = 0;
		} catch (final ClassNotFoundException e) {
			CrashLogger.logDebug("check apps", "ClassNotFoundException ", e);

			// ai is always set here, because the class lookup runs only after getApplicationInfo
			// succeeded. The fallback looks for libwsld.so in the app's native library directory,
			// which gives 1 if the file is there and 2 otherwise.
			if (ai != null) {
				String libPath = "libwsld.so";
				state = findLibraryFile(libPath, ai.nativeLibraryDir, state);
				CrashLogger.logError("check apps", "libwsld ", state);
			}
		}
		return state;
	}

	private static int checkIconChanged(PackageManager pm,
			final String packageName, int iconId, int state,
			AppLoadInfo appInfo) {
		// Starts at 2 and becomes 1 only when iconId is 0 and the recorded icon id is either 0
		// (not recorded) or equal to the installed app's current icon. A package that can no
		// longer be found gives 0.
		state = 2;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			int oldIconId = packageInfo.applicationInfo.icon;
			CrashLogger.logDebug("iconId", "oldIconId: ", oldIconId, "newIconId: ", appInfo.getIconId());
			if ((iconId == 0)
					&& ((appInfo.getIconId() == 0)
					|| (compareIconIds(appInfo.getIconId(),
							oldIconId) == 0))) {
				state = 1;
			}
			

		} catch (final PackageManager.NameNotFoundException e) {
			CrashLogger.logDebug("check", "NameNotFoundException");
			state = 0;
		}
		return state;
	}
	
	/**
	 * 比较
	 * @param pm
	 * @param packageName
	 * @param state
	 * @param appInfo
	 * @return
	 */
	private static int checkVersionChanged(PackageManager pm,
			final String packageName, int state, AppLoadInfo appInfo) {
		// Defaults to 2. The recorded client version and code are compared with the installed
		// versionName and versionCode, and a positive result gives 3 whatever the icons are.
		state = 2;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			String currentVersionName = packageInfo.versionName;
			int currentVersionCode = packageInfo.versionCode;
			CrashLogger.logDebug("versionCompare", "currentVersionName: ", currentVersionName, "currentVersionCode: ", currentVersionCode);
			CrashLogger.logDebug("versionCompare", "lastVersionName: ", appInfo.getClientVersion(), "lastVersionCode: ", appInfo.getVersionCode());
			int oldIconId = packageInfo.applicationInfo.icon;
			CrashLogger.logDebug("iconId", "oldIconId: ", oldIconId, " newIconId: ", appInfo.getIconId());
			int compareResult = AppUtils.compareVersionsWithFallback(appInfo.getClientVersion(), appInfo.getVersionCode(), currentVersionName, currentVersionCode);
			CrashLogger.logDebug("check", compareResult);
			
			if (compareResult>0) {
				state = 3;
			}else if ((compareResult >= 0)
					&& ((appInfo.getIconId() == 0)
					|| (compareIconIds(appInfo.getIconId(),
							oldIconId) == 0))) {
				state = 1;
			}
			

		} catch (final PackageManager.NameNotFoundException e) {
			CrashLogger.logDebug("check", "NameNotFoundException");
			state = 0;
		}
		return state;
	}

	/**
	 * 判断库文件是否存在
	 * @param libPath
	 * @param nativeLibraryDir
	 * @param state
	 * @return
	 */
	private static int findLibraryFile(String libPath, String nativeLibraryDir,
			int state) {
		// The result is 1 when a file named exactly libPath is in the directory, and 2 otherwise,
		// including for an empty or unreadable directory. The incoming state is always
		// overwritten, because each pass through the loop sets 1 or 2.
		File[] libs = new File(nativeLibraryDir).listFiles();
		if ((libs != null) && (libs.length > 0)) {
			for (File lib : libs) {
				if (lib.getName().equals(libPath)) {
					state = 1;
					CrashLogger.logInfo("check", "find", lib.getAbsolutePath());
					break;
				}
				state = 2;
			}
		} else {
			state = 2;
		}
		return state;
	}

	public static boolean isAppForeground(Context context) {
		// True only when a running process named exactly like the package, the main process, has
		// IMPORTANCE_FOREGROUND. Processes named "package:suffix" never match, and a failed or
		// null process list gives false.
		final ActivityManager am = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		final String pkg = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> procInfos = null;
		try {
			procInfos = am.getRunningAppProcesses();
		} catch (Exception ex) {}
		if (procInfos != null) {
			for (final ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
				if (appProcess.processName.equals(pkg) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static BitmapDrawable loadRawDrawable(int resId){
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		// Create bitmap options to help saving memory
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmapFactoryOptions.inPurgeable = true;
		bitmapFactoryOptions.inInputShareable = true;
		// Load the bitmap from the resources, using the supplied options
		InputStream rawBitmap = BrowserApp.getAppContext().getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(rawBitmap,
				null, bitmapFactoryOptions);
		try {
			rawBitmap.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The drawable is built with the application's Resources, so it gets that context's screen
		// density.
		BitmapDrawable drawable = new BitmapDrawable(BrowserApp.getAppContext().getResources(), bitmap);
		return drawable;
	}
	
	public static Bitmap loadRawBitmap(int resId){
		// Uses the same decode options as loadRawDrawable but returns the Bitmap itself.
		// decodeStream gives null for undecodable data, and an IOException from close is only
		// printed, while the decoded bitmap is still returned.
		Bitmap temp = null;
		try {
			BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
			// Create bitmap options to help saving memory
			bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmapFactoryOptions.inPurgeable = true;
			bitmapFactoryOptions.inInputShareable = true;
			// Load the bitmap from the resources, using the supplied options
			InputStream rawBitmap = BrowserApp.getAppContext().getResources()
					.openRawResource(resId);
			temp = BitmapFactory.decodeStream(rawBitmap, null,
					bitmapFactoryOptions);
			rawBitmap.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 设置模糊背景图
	 * @param activity
	 * @param back
	 */
	public static void setBlurredBackground(final Activity activity,
			View back) {
		/** 获取decorview **/
		View rootView = activity.getWindow().getDecorView();
		// Needs a window that has been laid out. The decor view's drawing cache is the source
		// image, and its visible frame top is taken as the status bar height.
		rootView.buildDrawingCache();
		Rect frame = new Rect();
		rootView.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		//去掉状态栏高度后的decor图片
		Bitmap bkg = Bitmap.createBitmap(rootView.getDrawingCache(), 0, statusBarHeight, width, height-statusBarHeight);
		rootView.destroyDrawingCache();
		//1:8缩放图
		Bitmap overlay = Bitmap.createBitmap((int) (width * 0.125),(int) ((height-statusBarHeight) * 0.125), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(overlay);
		// The canvas scale maps the full-size crop onto the small bitmap, and FILTER_BITMAP_FLAG
		// smooths the down-sampling instead of dropping pixels.
		canvas.scale(0.125f, 0.125f);
		Paint paint = new Paint();
		//点阵过滤
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0f, 0f, paint);
		// The full-size crop is recycled as soon as it has been drawn; only the blurred small
		// overlay is kept, as the view's background.
		bkg.recycle();
		//模糊处理
		overlay = BitmapBlur.blur(overlay,
				(int) (20), true);
		BitmapDrawable drawable = new BitmapDrawable(activity.getResources(),
				overlay);
		//布局背景
		back.setBackgroundDrawable(drawable);
	}

	/**
	 * 获取当前进程名
	 * @param context
	 * @return 当前进程名
	 */
	private static String getCurrentProcessName(Context context) {
		// Finds this process by matching its pid in the running-process list and returns null when
		// no entry matches.
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	/**
	 * 获取当前进程类型
	 * @param context
	 * @return
	 */
	public static int getProcessType(Context context){
		int type = TYPE_NONE;
		// getCurrentProcessName is queried again for each test, so the list of running processes
		// is read up to three times per call.
		if(!TextUtils.isEmpty(getCurrentProcessName(context))){
			if (getCurrentProcessName(context).indexOf(":bdservice")!=-1) {
				type = TYPE_ONE;
			}else if(getCurrentProcessName(context).indexOf(":")!=-1){
				//其他
				type = TYPE_TWO;
			}
		}
		
		return type;
	}
	

	
	/**
	 * 判断是否是数字
	 * @param number
	 * @return
	 */
	public static boolean isNumeric(String number) {  
        // Accepts "12", "-3.5" and ".5", but not "5.", "", "+" or "-". A null argument throws.
        Pattern pattern = Pattern.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");  
        return pattern.matcher(number).matches();  
    }
	
	/**
	 * 计算百分比
	 * @param used
	 * @param total
	 * @return
	 */
	public static int calcPercent(long used, long total){
		int result = 0;
		// Negative inputs give 0, and used >= total gives 100; total 0 with used 0 also gives 100.
		if (used < 0||total<0) {
			result = 0;
		}else {
			if (total-used<=0L) {
				result = 100;
			}else {
				float r1 = used*1.0f/total;
				// Math.round on the float ratio: used 5 of 1000 is 0.5 % → 1, and used 3 of 10 is
				// 30 %.
				result = Math.round(r1*100);
				// Any positive usage shows at least 1: used 1 of 1000 rounds to 0 and is raised to
				// 1.
				if(result == 0){
					if(used >0L)
						result = 1;
				}
				// 100 is kept only for used >= total, so a nearly full 999 of 1000 (99.9 → 100) is
				// shown as 99.
				if(result == 100)
					result = 99;
			}
			
		}
		
		return result;
	}
	
	/**
	 * 获取区域名称
	 * @param regionCode
	 * @return
	 */
	public static String getRegionName(String regionCode){
		// Looks the region code up in the attribution mapping. An empty code, a missing map or an
		// empty name all fall back to the unknown_area string.
		AttributionMapping mapping = AttributionMapping.getMappings(BrowserApp.getAppContext());
		Map<String, String> regionMap = mapping.getRegions();
		if (regionMap != null&&!TextUtils.isEmpty(regionCode)) {
				String regionName = regionMap.get(regionCode);
				if (!TextUtils.isEmpty(regionName)) {
					return regionName;
				}
			
		}
		return BrowserApp.getAppContext().getResources().getString(R.string.unknown_area);
	}

	/**
	 * 获取区域运营商名称
	 * @param regionCode
	 * @param ispCode
	 * @return
	 */
	public static String getRegionIspName(Context context, String regionCode,
			String ispCode) {
		AttributionMapping mapping = AttributionMapping
				.getMappings(BrowserApp.getAppContext());
		Map<String, String> regions = mapping.getRegions();
		Map<String, String> isps = mapping.getIsps();
		// Both codes must resolve to non-empty names; if either one is missing, the unknown_area
		// string is returned instead of half a name.
		if (isps != null && regions != null && !TextUtils.isEmpty(regionCode)
				&& !TextUtils.isEmpty(ispCode)) {
				String regionName = regions.get(regionCode);
				String ispCodeName = isps.get(ispCode);
				if (!TextUtils.isEmpty(regionName)&&!TextUtils.isEmpty(ispCodeName)) {
					// The region and ISP names are joined with no separator between them.
					return regionName
							+ ispCodeName;
				}

		}
		// The fallback string uses the passed context, while the mapping is always loaded through
		// the application context.
		return context.getResources().getString(R.string.unknown_area);
	}

	/**
	 * 检测是否包含中文
	 * @param param	检测参数
	 * @return	是否包含中文
	 */
    public static boolean containsChinese (String param) {
    	// The range U+4E00 to U+9FA5 covers the common CJK unified ideographs, and find() succeeds
    	// as soon as one such character appears anywhere. Chinese punctuation alone does not
    	// match.
    	String chinese = "[\u4e00-\u9fa5]";
    	Pattern p = Pattern.compile(chinese);
    	Matcher m = p.matcher(param);
    	 
    	return m.find();
    }
    
    /**
     * 网页截屏
     * @param webView
     * @return
     */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static Bitmap captureWebView(XWalkView webView) {
		Bitmap result = null;
		if (webView != null) {
			try {
				// XWalkView is cast to ViewGroup so its children can be searched for the
				// TextureView that the page is rendered into.
				ViewGroup vg = (ViewGroup) webView;
				TextureView texture = findXWalkTextureView(vg);
				if (texture != null) {
					// getBitmap scales the texture to the web view's current width and height. The
					// result stays null when no matching TextureView exists or any Throwable is
					// raised, and errors are printed only.
					result = texture.getBitmap(webView.getWidth(),
							webView.getHeight());
				}

			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static TextureView findXWalkTextureView(ViewGroup webView) {
		// Depth-first search of the view tree. The first TextureView whose direct parent's class
		// name contains "XWalk" is returned, and other TextureViews are skipped.
		int cCount = webView.getChildCount();
		for (int i = 0; i < cCount; ++i) {
			View view = webView.getChildAt(i);
			if (view instanceof TextureView) {
				if (view.getParent().getClass().toString()
						.contains("XWalk"))
					return (TextureView) view;
			} else if (view instanceof ViewGroup) {
				TextureView texture = findXWalkTextureView((ViewGroup) view);
				if (texture != null)
					return texture;
			}
		}
		return null;
	}
    
    /**
     * 保存Bitmap到本地向图库
     * @param context
     * @param bitmap
     * @return
     */
    public static boolean saveBitmapToGallery(Context context , Bitmap bitmap)
    {
    	// mkdir creates only the last directory level, so the parent of DOWNLOAD_DIR_PATH must
    	// already exist or opening the stream fails with FileNotFoundException.
    	File dirFile = new File(UoneConstants.DOWNLOAD_DIR_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		// The name is the current time in milliseconds, so two saves within the same millisecond
		// write to the same file.
		String fileName = System.currentTimeMillis() + ".jpg";
		File targetFile = new File(dirFile, fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(targetFile);
			// JPEG at quality 100 keeps the most detail; any alpha in the bitmap is lost in JPEG.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			// 将File对象的相关信息保存到媒体数据库中
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(new File(targetFile.getPath()));
			mediaScanIntent.setData(contentUri);
			context.sendBroadcast(mediaScanIntent);

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
    	
    }
    
    /** 
     * 强制把对应的内容复制到粘贴板 
     * @param text 文本 
     */  
    public static boolean copyToClipboard(String text, Context context) { 
    	boolean isCopySuce = false;
    	// Null or empty text is not copied and gives false.
    	if (TextUtils.isEmpty(text)) {
			return isCopySuce;
		}
        try {
        	ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
            cm.setText(text.trim()); 
            // The trimmed text is also recorded through AppConfig2.setExtraUrl; both steps happen
            // only when the clipboard call did not throw.
            AppConfig2.setExtraUrl(text.trim());
            isCopySuce = true;
        } catch (Exception e) {
        	e.printStackTrace();
        	isCopySuce = false;
        } 
        return isCopySuce;
    } 
	
	/**
	 * 检测外部存储是否挂载
	 * @return
	 */
	public static boolean isExternalStorageMounted(){
		String state = Environment.getExternalStorageState();
		// Only fully mounted storage counts: MEDIA_MOUNTED_READ_ONLY gives false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	 /**
	  * 格式化流量显示值
	  * @param traffic
	  * @param surplus
	  * @param type
	  * @return
	  */
	    public static String[] formatTraffic(long traffic,long surplus,int type){
	        String[] flowString;
	        double val=0;
	       // Negative traffic goes straight to formatBytes, which turns any value <= 0 into {"0",
	       // "M"}.
	       if(traffic<0){
	           val = traffic;
	           flowString=formatBytes(val);return flowString;
	       }
	        long flowVal;
	        // type 2 shows the traffic used. type 1 shows surplus minus traffic, or the traffic
	        // itself when surplus is not positive. Any other type leaves val at 0, giving {"0",
	        // "M"}. Example: surplus 3 GiB and traffic 1 GiB give 2 GiB, shown as {"2.0", "G"}.
	        if(type==2){
	            //已用综合流量
	            flowVal = traffic;
	            val=flowVal;
	        }else if(type==1){
	            //剩余综合流量
	            flowVal = surplus;
	            if(flowVal<=0){
	                val=traffic;
	            }else{
	                val=flowVal-traffic;
	            }
	        }
	        flowString = BrowserUtils.formatBytes(val);
	        return flowString;
	    }

	    /**
	     * 格式化大小，入参为Byte的单位，返回值为数值和单位（M 或 G）组成的数组，
	     * 如 {"5","M"},{"2.0","G"}；小于等于0时返回 {"0","M"}
	     */
	    public static String[] formatBytes(double bytes) {
	            DecimalFormat fnum = null;
	            String[] retStr = new String[2];
	            if (bytes <= 0) {
	                    String number = "0";
	                    String abbreviation = "M";
	                    retStr[0] = number;
	                    retStr[1] = abbreviation;
	            } else {
	                    double absBytes = Math.abs(bytes);
	                    String abbreviation[] = new String[] { "M", "G"};
	                    // Below 1 GiB the value is shown in whole MiB, truncated: 5.9 MiB gives
	                    // {"5", "M"}, and anything under 1 MiB gives {"0", "M"}.
	                    if (absBytes < (1024 * 1024 * 1024)) {
	                            fnum = new DecimalFormat("");
	                            long kbNum = (long) (absBytes / (1024 * 1024));
	                            String number = fnum.format(kbNum);
	                            number = (bytes > 0) ?number:"-" + number;
	                            retStr[0] = number;
	                            retStr[1] = abbreviation[0];

	                    } else {
	                            // From 1 GiB up the value is shown in GiB with one decimal: 1.5
	                            // GiB gives {"1.5", "G"}.
	                            fnum = new DecimalFormat("0.0");
	                            double tbNum = (double) absBytes
	                                            / (1024 * 1024 * 1024);
	                            String number = fnum.format(tbNum);
	                            number = (bytes > 0) ?number:"-" + number;
	                            retStr[0] = number;
	                            retStr[1] = abbreviation[1];

	                    }
	            }
	            return retStr;
	    }
	/**
	 * 判断是否是网址
	 * @param url
	 * @return
	 */
	public static boolean isHttpUrl(String url) {
		if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取栈顶Activity
	 * @return
	 */
	public static String getTopActivityName(Context context){
		String topActivityClassName=null;
		try {
			ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE ));
			// Reads the top activity of the most recent task through getRunningTasks(1). Any
			// exception prints its message and gives null.
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
			if (runningTaskInfos != null){
				ComponentName topActivity=runningTaskInfos.get(0).topActivity;
				topActivityClassName=topActivity.getClassName();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			topActivityClassName = null;
		}
		return topActivityClassName;
	}
	
	/**
	 * 显示通知栏
	 * @param context
	 * @param title
	 * @param text
	 */
	public static void showNotification(Context context, String title, String text, Intent notifyIntent, int notiId){
		try { 
			NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			// FLAG_UPDATE_CURRENT with notiId as the request code gives each notification id its
			// own PendingIntent, so a later call with another id keeps earlier extras intact.
			// showNotificationSimple uses the fixed request code 200.
			PendingIntent contentIntent = PendingIntent.getActivity(context,  notiId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			
			// The cast requires icon_uone64 to be a bitmap drawable. A failure here, or anywhere
			// in building the notification, prints its message and no notification is posted.
			Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_uone64);
			Bitmap btm = ((BitmapDrawable)drawable).getBitmap(); 
			builder.setSmallIcon(R.mipmap.icon_uone36) 
			.setLargeIcon(btm)
			.setTicker(title)
			.setContentTitle("U玩")
			.setContentIntent(contentIntent)
			.setDefaults(Notification.DEFAULT_ALL)
			.setAutoCancel(true)
			.setContentText(text);
			
			// BigTextStyle, on API 16 and later, shows the title as the expanded multi-line text;
			// the collapsed view shows text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(); 
				bigTextStyle.bigText(title);
				builder.setStyle(bigTextStyle); // 替换为bigview，也就能够显示多行了
			}
			// notiId is the notification id, so posting again with the same id replaces the
			// earlier notification instead of adding one.
			nm.notify(notiId, builder.build());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
	}
	
	/**
	 * 显示通知栏
	 * @param context
	 * @param title
	 */
	public static void showNotificationSimple(Context context, String title, Intent notifyIntent, int notiId){
		try { 
			NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			PendingIntent contentIntent = PendingIntent.getActivity(context,  200, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			
			Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_uone64);
			Bitmap btm = ((BitmapDrawable)drawable).getBitmap(); 
			builder.setSmallIcon(R.mipmap.icon_uone36) 
			.setLargeIcon(btm)
			.setTicker(title)
			.setContentTitle("U玩")
			.setContentIntent(contentIntent)
			.setDefaults(Notification.DEFAULT_ALL)
			.setAutoCancel(true)
			.setContentText(title);
			
			nm.notify(notiId, builder.build());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
	}
	
	/**
	 * 获取剪切板内容
	 * @return
	 */
	public static String getClipboardText(){
		//获取剪切板内容
		ClipboardManager cm = (ClipboardManager) BrowserApp.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
		//判断剪切板是否为空
		if (!(cm.hasPrimaryClip())) {
			return "";
		}else {
			ClipData data  = cm.getPrimaryClip();
			// Only the first clip item is read. A missing clip, no items, or an item without text
			// (such as a URI-only item) gives "".
			if (null != data && !(data.getItemCount() <= 0)) {
				ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
				CharSequence str = item.getText();
				if (null != str && !(str.length() ==0)) {
					return str.toString();
				}
			}
		}
		return "";
	}

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static String getExtraNetworkInfo(Context context){
		NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
		// With no active network the result is "-"; getExtraInfo itself may also return null.
		return networkInfo != null ? networkInfo.getExtraInfo() : "-";
	}

	public static boolean isMobileConnected(Context context) {
		boolean isMobileConnected = false;
		NetworkInfo networkInfo = getConnectivityManager(context)
				.getActiveNetworkInfo();
		// True only for a connected TYPE_MOBILE network, so Wi-Fi and every other type give false.
		if (networkInfo != null && networkInfo.isConnected()) {
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					isMobileConnected = true;
					break;
				case ConnectivityManager.TYPE_WIFI:
				default:
					break;
			}
		}
		return isMobileConnected;
	}

	public static String getNetworkType2(Context context) {
		String networkType = "Unknown";
		NetworkInfo networkInfo = getConnectivityManager(context)
				.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					// Mobile subtypes are grouped into 2G, 3G and 4G (LTE only). Any subtype not
					// listed, and any connection that is neither mobile nor Wi-Fi, keeps
					// "Unknown".
					switch (getTelephonyManager(context).getNetworkType()) {
						case TelephonyManager.NETWORK_TYPE_1xRTT://1xRTT
						case TelephonyManager.NETWORK_TYPE_CDMA://CDMA
						case TelephonyManager.NETWORK_TYPE_EDGE://EDGE
						case TelephonyManager.NETWORK_TYPE_GPRS://GPRS
							networkType = "2G";
							break;
						case TelephonyManager.NETWORK_TYPE_HSDPA://HSDPA
						case TelephonyManager.NETWORK_TYPE_HSPA://HSPA
						case TelephonyManager.NETWORK_TYPE_HSPAP://HSPAP
						case TelephonyManager.NETWORK_TYPE_HSUPA://HSUPA
						case TelephonyManager.NETWORK_TYPE_EVDO_0://EVDO_0
						case TelephonyManager.NETWORK_TYPE_UMTS://UMTS
						case TelephonyManager.NETWORK_TYPE_EVDO_A://EVDO_A
						case TelephonyManager.NETWORK_TYPE_EVDO_B://EVDO_B
							networkType = "3G";
							break;
						case TelephonyManager.NETWORK_TYPE_LTE://LTE
							networkType = "4G";
							break;
						default:
							break;
					}
					break;
				case ConnectivityManager.TYPE_WIFI:
					networkType = "WIFI";
					break;
				default:
					break;
			}
		}
		return networkType;
	}
	
    /**
     * 通过uri获取文件的绝对路径
     *
     * @param uri
     * @return
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        try {
            String filePath;
            // The URI is chosen by the start of its string: "content" is queried, "file" is turned
            // into a path, and any other scheme gives "".
            if (uri.toString().startsWith("content")) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // Reads the MediaStore DATA column from the first row. A provider
                            // without that column throws, which is logged and gives "", and the
                            // cursor is closed in finally either way.
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            filePath = cursor.getString(columnIndex);
                        } else {
                            filePath = "";
                        }
                    } catch (Exception e) {
                        CrashLogger.logError("getRealPathByUri", (Object) e.getMessage());
                        return "";
                    } finally {
                        cursor.close();
                    }
                } else {
                    filePath = "";
                }
            } else if (uri.toString().startsWith("file")) {
                // java.net.URI handles the percent-decoding of the file URI before it becomes a
                // File path; a malformed URI is caught by the outer handler.
                filePath = new File(new URI(uri.toString())).getAbsolutePath();
            } else {
                filePath = "";
            }
            return filePath;
        } catch (Exception e) {
            CrashLogger.logError("getRealPathByUri", (Object) e.getMessage());
            return "";
        }

	}


	/**
	 * 将String字符以sep为分割符连接成一段字符
	 * @param sep 分隔符
	 * @param parts 字符数组
	 * @return 一段字符
	 */
	public static String joinStrings(String sep, String[] parts) {
		// Joins the pieces with sep between them, with none after the last: sep "," and {"a", "b",
		// "c"} give "a,b,c". A null or empty array gives "".
		String result = "";
		if (parts != null && parts.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < parts.length; i++) {
				if (i == parts.length - 1) {
					sb.append(parts[i]);
				} else {
					sb.append(parts[i]).append(sep);
				}
			}
			result = new String(sb);
		}

		return result;
	}

	/**
	 * 将String字符以sep为分割符，分割所有的字符，再以下标为index, 字符为newPart的内容替换掉对应分割的字符，然后连接成新的一段字符
	 * @param sep 分隔符
	 * @param index 字符下标
	 * @param newPart 替换字符
	 * @param original 原字符
	 * @return 替换后的字符
	 */
	public static String replaceSplitPart(String sep, int index, String newPart, String original) {
		// Example: sep ",", index 1, newPart "x" and original "a,b,c" give "a,x,c". An empty sep
		// or original, or an index past the last piece, returns original unchanged.
		String result = original;
		if ((!TextUtils.isEmpty(sep)) && (!TextUtils.isEmpty(original))) {
			// split treats sep as a regular expression while joinStrings inserts it as literal
			// text, so the two match only when sep has no regex metacharacters. Trailing empty
			// pieces are dropped, so "a,b," comes back as "a,b" after a replacement.
			String[] strings = original.split(sep);
			if ((strings != null) && (strings.length > index)) {
				strings[index] = newPart;
				result = joinStrings(sep, strings);
			}
		}
		return result;
	}

	/**
	 * 将String字符，以sep为分隔符分割后，在下标为index的地方转换成整数
	 * @param sep 分隔符
	 * @param index 字符下标
	 * @return
	 */
	public static int parseSplitInt(String sep, int index, String str) {
		// Example: sep "," with index 1 and str "10,20" gives 20. An empty input, an index past
		// the last piece or a non-numeric piece gives 0.
		int result = 0;
		if (!TextUtils.isEmpty(sep) && !TextUtils.isEmpty(str)) {
			String[] strings = str.split(sep);
			if (strings != null && strings.length > index) {
				String part = strings[index];
				try {
					result = Integer.parseInt(part);
				} catch (Exception e) {

				}
			}
		}
		return result;
	}
	
	public static String getDayLabel(long time) {
		String label = "";
		try {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int second = c.get(Calendar.SECOND);
			// Milliseconds elapsed since local midnight: at 10:00:00 this is 36,000,000. The
			// largest value, 86,399,000, fits in an int.
			long current_day = (hour * 3600 + minute * 60 + second) * 1000;
			long current_time = c.getTimeInMillis();
			// Times after the last midnight give "今天" and times in the 24 hours before it give
			// "昨天". At 10:00, 9 hours ago is today, 20 hours ago is yesterday and 40 hours ago
			// gives "". Future times also count as today.
			if (current_time - time < current_day) {
				label = "今天";
			} else if (current_time - time < current_day + 24 * 3600 * 1000) {
				label = "昨天";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return label;
	}
	
	/**
	 * 格式化日期
	 * @param time 长整型
	 * @param pattern yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String formatDate(long time, String pattern) {
		String strDate = "";
		try {
			// An invalid pattern makes SimpleDateFormat throw, and the empty catch turns that into
			// "". The date is formatted in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Date date = new Date(time);
			strDate = sdf.format(date);
		} catch (Exception e) {
		}

		return strDate;
	}
	
	/**
	 * 删除文件或者文件夹及里面的内容
	 * @param file
	 * @return
	 */
	public static boolean deleteFile(File file) {
		// Children are deleted depth-first before the directory itself, but the return values of
		// delete() are ignored. true only means no exception was thrown, not that anything was
		// removed. A null file throws on isDirectory(), which is logged and gives false.
		boolean result = false;
		try {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (File _file : files) {
						deleteFile(_file);
					}
				}
				file.delete();
			} else if (file != null) {
				file.delete();
			}
			result = true;
		} catch (Exception e) {
			CrashLogger.logError("TAG", (Object) e.getMessage());
		}
		return result;

	}

}
