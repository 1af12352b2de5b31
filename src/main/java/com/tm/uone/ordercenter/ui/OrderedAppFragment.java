/*
 * Shows the apps of one ordered package as a list with a header row and one row per app, and
 * drives their download, install, launch and uninstall. Loading runs two sources in parallel: a
 * PackageInfoRequest whose callback stores packageInfos, and a PackageLoadTask that reports
 * through loadHandler. checkLoadComplete builds the list only after both have reported. Download
 * state comes from the bound AppDownloadService, whose DownloadListener arrives through
 * onTaskUpdated and is kept in downloadManager, which the adapter, click handlers and uiHandler
 * all read. Download callbacks and install or uninstall broadcasts are turned into messages on
 * uiHandler, which recomputes an app's flag and task state and rebinds the visible row for that
 * app.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.download.AppDownloadService;
import com.tm.uone.download.DebouncedClickListener;
import com.tm.uone.download.DownloadListener;
import com.tm.uone.download.DownloadListener2;
import com.tm.uone.download.DownloadTask;
import com.tm.uone.download.DownloaderFactory;
import com.tm.uone.image.ImageCache;
import com.tm.uone.image.ImageFetcher;
import com.tm.uone.image.ImageResizer;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.download.ApkUtils;
import com.tm.uone.ordercenter.download.AppLoadInfo;
import com.tm.uone.ordercenter.download.PackageLoadTask;
import com.tm.uone.ordercenter.download.UninstallTipDialog;
import com.tm.uone.ordercenter.entity.AppInfo;
import com.tm.uone.ordercenter.entity.OrderPackage;
import com.tm.uone.ordercenter.entity.PackageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.OrderCheckRequest;
import com.tm.uone.ordercenter.request.OrderCheckRequest.OrderCheckCallback;
import com.tm.uone.ordercenter.request.PackageInfoRequest;
import com.tm.uone.ordercenter.request.PackageInfoRequest.PackageInfoCallback;
import com.tm.uone.ordercenter.widgets.PinnedSectionListView;
import com.tm.uone.ordercenter.widgets.PinnedSectionListView.PinnedSectionAdapter;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.usercenter.FeedBackActivity;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.JsonUtils;
import com.tm.uone.util.NightModeUtils;
import com.tm.uone.util.UoneConstants;
import com.tm.uone.widgets.DataLoadFailureLayout;
import com.tm.uone.widgets.DataLoadFailureLayout.OnRefreshListener;
import com.tm.uone.widgets.SmsOrderDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderedAppFragment extends Fragment implements DownloadListener2 {
	private AppPageActivity activity;
	PinnedSectionListView listView;
	private OrderedAppAdapter adapter;
	private List<PackageInfo> packageInfos;
	private PackageInfo currentPackage;
	private RelativeLayout progressLayout;
	private DataLoadFailureLayout failureLayout;
	private OrderCheckRequest userInfoTask;
	private PackageLoadTask orderTask;
	private PackageInfoRequest packageTask;
	/**
	 * Set only by onTaskUpdated. Until then rows hide their icon and action views, and updateView
	 * shows a load error instead of the list.
	 */
	private DownloadListener downloadManager;
	private int scrollState;
	private final int STATE_DEFAULT = 1;
	/**
	 * Matches the what value 15 that downloadReceiver posts after an install or removal of a
	 * listed package.
	 */
	private final int MSG_PROGRESS = 15;
	/**
	 * Same value as the case 200 in uiHandler, which refreshes the whole adapter.
	 */
	private final int MSG_REFRESH = 200;
	/**
	 * Change status of the first stored ordered package, read in loadPackageList.
	 * showIncompatibleDialog offers a package change for 0 and feedback for 1.
	 */
	private int appChangeStatus;
	private LayoutInflater inflater;
	/**
	 * Detail records from the first stored package, matched to rows by position only: list
	 * position p reads appInfos[p - 1], independently of currentApps.
	 */
	List<AppInfo> appInfos = new ArrayList<AppInfo>();
	/**
	 * Package id to its apps, replaced wholesale by the map that PackageLoadTask sends to
	 * loadHandler.
	 */
	private Map<String, List<AppLoadInfo>> packageAppMap = new HashMap<String, List<AppLoadInfo>>();
	/**
	 * Apps picked for a batch download, keyed by a 1-based number. downloadSelected reads only the
	 * values, so the keys just keep entries apart. installAll keys by list position, while
	 * checkUninstall keys by place in uninstallApps.
	 */
	private Map<Integer, AppLoadInfo> indexedApps = new HashMap<Integer, AppLoadInfo>();
	/**
	 * Apps from the "unusablePackageList" bundle entry. When this is non-empty, updateView shows
	 * the incompatible dialog before the uninstall check.
	 */
	private List<AppLoadInfo> unusableApps = new ArrayList<AppLoadInfo>();
	/**
	 * Queue of apps with status 1 waiting to be uninstalled. The receiver removes each one as its
	 * removal broadcast arrives, then starts the next uninstall from the head.
	 */
	private List<AppLoadInfo> uninstallApps = new ArrayList<AppLoadInfo>();
	/**
	 * Package name to list position (app index + 1), filled when the adapter is built so the
	 * broadcast receiver can find the row of an installed or removed package.
	 */
	private Map<String, Integer> packageIndexMap = new HashMap<String, Integer>();
	/**
	 * Counts the two load sources that have reported, whether they succeeded or not. The list is
	 * built when the count reaches 2, so every reload must reset it to 0 first.
	 */
	private int loadCount = 0;// 加载数量
	private boolean forceOrderCheck = false; /* 是否强制调用orderCheck */
	private boolean useBriefHeader = true; /* 是否使用简短header */
	private boolean autoDownload; /* 是否自动下载 **/
	private List<AppLoadInfo> currentApps; // 当前套餐的应用列表
	private String currentPackageId; // 当前套餐id

	public OrderedAppFragment() {
		Hack.class.getClass();
	}

	/**
	 * 重置数据状态
	 */
	private void resetAllStates() {
		// Needs currentApps to be set; loadHandler calls this right after assigning it.
		for (AppLoadInfo item : currentApps) {
			applyInstallState(item);
		}
	}

	/**
	 * Maps BrowserUtils.checkInstallState to the item flag that the row click reads: 0 gives 3, 1
	 * gives 1 (a click then launches the app), 2 gives 2 and 3 gives 4. Any other result leaves
	 * the flag unchanged. uiHandler repeats the same mapping for MSG_PROGRESS.
	 */
	private void applyInstallState(AppLoadInfo item) {
		switch (BrowserUtils.checkInstallState(item)) {
		case 0:
			item.setFlag(3);
			break;
		case 1:
			item.setFlag(1);
			break;
		case 2:
			item.setFlag(2);
			break;
		case 3:
			item.setFlag(4);
			break;
		}
	}

	/**
	 * 根据下载地址获取项目下标，未找到返回-1
	 */
	private int indexOfPackage(String url) {
		// Compares urls ignoring case and returns the 0-based place of the first match in
		// currentApps. Also returns -1 when currentApps is null or empty.
		int idx = 0;
		if (currentApps != null && currentApps.size() > 0) {
			for (AppLoadInfo item : currentApps) {
				if (item.getUrl().equalsIgnoreCase(url)) {
					return idx;
				}
				idx++;
			}
		}
		return -1;
	}

	/**
	 * 获取可视View
	 */
	private View getViewAt(int index) {
		// Callers pass the 0-based app index from indexOfPackage, and the +1 skips the header
		// child. A -1 (not found) yields null. Example: firstPos 0
		// and index 2 give child 3.
		int firstPos = listView.getFirstVisiblePosition();
		int lastPos = listView.getLastVisiblePosition();
		if (index < 0 || index + 1 < firstPos || index + 1 > lastPos) {
			return null;
		}
		// 列表第0项为header
		return listView.getChildAt(index - firstPos + 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The hosting activity must be an AppPageActivity, or this cast throws.
		activity = (AppPageActivity) getActivity();
		// Every load path starts from 0, because checkLoadComplete builds the list exactly when
		// the count hits 2.
		loadCount = 0;
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Missing keys read as false. So without a bundle, forceOrderCheck and autoDownload
			// stay false and useBriefHeader stays true, but a bundle that lacks "useBriefHeader"
			// turns it false.
			forceOrderCheck = bundle.getBoolean("ForceOrderCheck");
			useBriefHeader = bundle.getBoolean("useBriefHeader");
			autoDownload = bundle.getBoolean("autoDownload");
		}
		this.inflater = inflater;
		View view = this.inflater.inflate(R.layout.fragment_ordered, null);
		progressLayout = (RelativeLayout) view.findViewById(R.id.frame_progress);
		progressLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		progressLayout.setVisibility(View.VISIBLE);
		listView = (PinnedSectionListView) view.findViewById(R.id.ordered_app_list);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}
		});
		failureLayout = (DataLoadFailureLayout) view
				.findViewById(R.id.data_load_failure_layout);
		// A retry repeats the original load path. A forced check reruns the order check, which
		// resets loadCount itself; otherwise the counter is reset here before reloading.
		failureLayout.setOnClickListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				failureLayout.reset();
				progressLayout.setVisibility(View.VISIBLE);
				if (forceOrderCheck) {
					loadUserInfo();
				} else {
					loadCount = 0;
					loadOrder();
				}
			}
		});
		String userInfoString = OrderCenterPrefs.getUserInfo();
		// Without stored user info there are no package ids to request, so the order check runs
		// first and loadOrder follows only on its success.
		if (forceOrderCheck || TextUtils.isEmpty(userInfoString)) {
			loadUserInfo();
		} else {
			loadOrder();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_APP_INSTALLED");/* 安装应用广播接收 */
		filter.addAction("ACTION_APP_UNINSTALLED");/* 应用卸载广播接收 */
		// Registered here and unregistered in onDestroyView, so install and uninstall broadcasts
		// reach the fragment only while its view exists.
		activity.registerReceiver(downloadReceiver, filter);
		Intent intent = new Intent();
		intent.setClass(activity, AppDownloadService.class);
		// The service binding outlives the view: it is released in onDestroy, not onDestroyView.
		activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		return view;
	}

	private AppDownloadService.DownloadBinder downloadBinder;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		{
			Hack.class.getClass();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is kept so onDestroy can call stopAll on it before unbinding.
			downloadBinder = (AppDownloadService.DownloadBinder) service;
			downloadBinder.startDownload2();
			downloadBinder.registerObserver(OrderedAppFragment.this);
		}
	};

	private void loadUserInfo() {
		// Resets the counter because a successful check goes on to loadOrder, which starts both
		// counted sources again.
		loadCount = 0;
		userInfoTask = new OrderCheckRequest(OrderCenterPrefs.getPhoneNum());
		userInfoTask.setCallback(new OrderCheckCallback() {
			
			{
				Hack.class.getClass();
			}

			@Override
			public void onUserInfo(UserInfo userInfo) {
				loadOrder();
			}

			@Override
			public void onFailure(int code, String msg) {
				// A failure here ends the load without touching loadCount; the retry layout
				// restarts it.
				progressLayout.setVisibility(View.GONE);
				failureLayout.showError(activity);
			}
		});
		userInfoTask.execute();
	}

	/**
	 * 分别加载packageList和orderInfo
	 */
	public void loadOrder() {
		loadPackageList();
		orderTask = new PackageLoadTask(activity, loadHandler);
		orderTask.executeTask();
	}

	public void loadPackageList() {
		// Region and carrier codes plus the ids of every stored ordered package go into the
		// request. packageIds stays null when no user info or no packages are stored.
		String prov = OrderCenterPrefs.getRegionCode();
		String isp = OrderCenterPrefs.getIspCode();
		UserInfo userInfo = JsonUtils.parseObject(
				OrderCenterPrefs.getUserInfo(), UserInfo.class);
		String[] packageIds = null;
		if (userInfo != null) {
			List<OrderPackage> packages = userInfo.getPackages();
			if (packages != null && packages.size() > 0) {
				// Only the first package supplies the change status and the detail list used by
				// getAppInfo.
				appChangeStatus = packages.get(0).getAppChangeStatus();
				appInfos = packages.get(0).getApps();
				packageIds = new String[packages.size()];
				int count = packages.size();
				for (int i = 0; i < count; i++) {
					packageIds[i] = packages.get(i).getPackageId();
				}
			}
		}
		packageTask = new PackageInfoRequest(prov, isp, packageIds);
		packageTask.setCallback(new PackageInfoCallback() {
			
			{
				Hack.class.getClass();
			}

			@Override
			public void onPackagesLoaded(List<PackageInfo> packages) {
				// Both outcomes count toward loadCount, so a failed package request still lets the
				// list appear once PackageLoadTask reports. In that case packageInfos keeps its
				// earlier value.
				setPackageInfos(packages);
				checkLoadComplete();
			}

			@Override
			public void onFailure(int code, String msg) {
				checkLoadComplete();
			}
		});
		packageTask.execute();
	}

	private void checkLoadComplete() {
		synchronized (OrderedAppFragment.this) {
			loadCount++;
		}
		// Fires once, on the second report. Further reports push the count past 2 and do nothing
		// until a reload resets it.
		if (loadCount == 2) {
			// Picks the PackageInfo whose key equals currentPackageId, ignoring case. If several
			// match, the last one wins; if none match, currentPackage keeps its earlier value,
			// which is null on a first load.
			if (packageInfos != null && packageInfos.size() > 0 && currentPackageId != null) {
				int size = packageInfos.size();
				for (int i = 0; i < size; i++) {
					if (packageInfos.get(i).getKey().equalsIgnoreCase(currentPackageId)) {
						currentPackage = packageInfos.get(i);
					}
				}
			}
			progressLayout.setVisibility(View.GONE);
			updateView();
		}
	}

	public void updateView() {
		// The list is built only if the service has already supplied downloadManager. Otherwise
		// the error layout appears, and onResume later builds the adapter if both loads have
		// finished.
		if (downloadManager == null) {
			failureLayout.showError(5, "数据获取失败，请刷新重试");
		} else {
			adapter = new OrderedAppAdapter(BrowserApp.getAppContext());
			listView.setAdapter(adapter);
			// An empty or missing app list shows the no-apps message over a list that holds only
			// the header.
			if (currentApps == null || currentApps.size() == 0) {
				failureLayout.showError(5, "暂无专版app，更多惊喜正在酝酿中哦！");
			} else {
				failureLayout.reset();
				// autoDownload queues every app that is neither launchable (flag 1) nor in task
				// state 2 or 10, as soon as the list is shown.
				if (autoDownload) {
					installAll();
				}
				if (currentPackage == null) {
					activity.setRightVisibility(View.GONE);
				}
				// With no unusable apps the uninstall check runs now; otherwise it runs when the
				// incompatible dialog is dismissed.
				if (unusableApps == null || unusableApps.size() <= 0) {
					checkUninstall();
				} else {
					failureLayout.reset();
					showIncompatibleDialog(appChangeStatus);
				}
			}
		}
	}

	public void setPackageInfos(List<PackageInfo> packageInfos) {
		this.packageInfos = packageInfos;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to the page refreshes the rows so that install changes made elsewhere show. If
		// the list was never built, it is built now, provided both loads have finished.
		if (adapter != null) {
			progressLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			if (loadCount >= 2) {
				adapter = new OrderedAppAdapter(activity);
				listView.setAdapter(adapter);
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Queued uiHandler messages are dropped because they bind rows of the view being
		// destroyed. The three requests are cancelled with interruption allowed.
		activity.unregisterReceiver(downloadReceiver);
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		cancelTasks();
	}

	public void cancelTasks() {
		if (userInfoTask != null) {
			userInfoTask.cancel(true);
		}
		if (packageTask != null) {
			packageTask.cancel(true);
		}
		if (orderTask != null) {
			orderTask.cancel(true);
		}
	}

	private View getViewForPackage(String url) {
		// An empty url has no row; otherwise the row is found through the app's place in
		// currentApps.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		int idx = indexOfPackage(url);
		View view = getViewAt(idx);
		return view;
	}

	private View getViewForTask(DownloadTask task) {
		if (task == null) {
			return null;
		}
		// Uses the task's own url, so a task whose url is not listed yields no view.
		String url = task.getLoadInfo().getUrl();
		return getViewAt(indexOfPackage(url));
	}

	private void pauseActiveDownloads() {
		if (currentApps != null && downloadManager != null) {
			for (int i = 0; i < currentApps.size(); i++) {
				AppLoadInfo item = currentApps.get(i);
				DownloadTask task = downloadManager.getTask(item.getUrl());
				// Stops tasks in state 2 (the state a row click pauses) or 7 (the state given to
				// newly queued tasks), before onDestroy stops the service.
				if (task != null && (task.getLoadInfo().getState() == 2
								|| task.getLoadInfo().getState() == 7)) {
					task.stopTask();
				}
			}
		}
	}

	// 列表第0项为header，应用下标从1开始
	private AppLoadInfo getAppItem(int position) {
		// App positions are 1-based because row 0 is the header. Every caller passes a position of
		// 1 or more: getView skips 0, the receiver checks it, and onFileReady adds 1.
		return currentApps.get(position - 1);
	}

	private AppInfo getAppInfo(int position) {
		// Returns the detail for position p only when appInfos has more than p - 1 entries. For
		// example, position 3 needs at least 3 entries; otherwise the result is null and the icon
		// popup does nothing.
		if (appInfos != null && appInfos.size() > position - 1) {
			return appInfos.get(position - 1);
		} else {
			return null;
		}
	}

	private void installAll() {
		// Selects apps whose flag is not 1 and whose task is absent or not in state 2 or 10.
		// Example: A (pay item), B, and C with flag 1 give indexedApps {1: A, 2: B} and the names
		// "A". The paid-content confirm then starts both A and B.
		int count = currentApps.size();
		StringBuffer appNames = new StringBuffer();
		indexedApps.clear();
		for (int i = 0; i < count; i++) {
			AppLoadInfo item = currentApps.get(i);
			DownloadTask task = downloadManager.getTask(item.getUrl());
			if (item.getFlag() != 1 && (task == null || (task.getLoadInfo().getState() != 2
					&& task.getLoadInfo().getState() != 10))) {
				// Keyed by list position (i + 1), counting the header.
				indexedApps.put(i + 1, item);
				if (item.getContainPayItem() == 1) {
					appNames.append(item.getTitle()).append("、");
				}
			}
		}
		// Only pay items go into the names. If there are none, the downloads start without asking.
		if (appNames.length() > 0) {
			// Drops the trailing "、" separator before building the dialog. The url and name
			// arguments are unused for a list download.
			showDownloadConfirm(appNames.deleteCharAt(appNames.length() - 1).toString(), "", "", true);
		} else {
			downloadSelected();
		}
	}

	/**
	 * 确定下载
	 */
	private void downloadSelected() {
		if (indexedApps != null && indexedApps.size() > 0) {
			for (Integer key : indexedApps.keySet()) {
				String url = indexedApps.get(key).getUrl();
				String appName = indexedApps.get(key).getAppName();
				DownloadTask task = downloadManager.getTask(url);
				// A paused or queued task (state 3 or 7) resumes. Any other task, or no task at
				// all, is replaced by a fresh one marked 7.
				if (task != null && (task.getLoadInfo().getState() == 3
								|| task.getLoadInfo().getState() == 7)) {
					task.startTask();
				} else {
					downloadManager.replaceTask(url, appName, 100);
					downloadManager.getTask(url).setState(7);
				}
				// The row is rebound through message 16, which carries the app's 0-based index;
				// getViewAt maps that index past the header.
				int idx = indexOfPackage(url);
				Message msg = new Message();
				msg.what = 16;
				msg.arg1 = idx;
				msg.obj = url;
				uiHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 付费内容下载确认弹框
	 */
	private void showDownloadConfirm(String appNames, final String url,
			final String appName, final boolean isListDownload) {
		final SmsOrderDialog dialog = new SmsOrderDialog(activity);
		dialog.setCancelText("取消");
		dialog.setCancelListener(new OnClickListener() {

			{
				Hack.class.getClass();
			}

			@Override
			public void onClick(View v) {
				ThirdPartyStats.report(activity, "RemindPop1", "Needpay", "取消");
				dialog.dismiss();
			}
		});
		dialog.setCommitText("下载");
		dialog.setCommitListener(new OnClickListener() {

			{
				Hack.class.getClass();
			}

			@Override
			public void onClick(View v) {
				ThirdPartyStats.report(activity, "RemindPop1", "Needpay", "下载");
				dialog.dismiss();
				// A list download starts every entry in indexedApps, not only the pay items named
				// in the prompt.
				if (isListDownload) {
					downloadSelected();
				} else {
					// A single app gets a fresh task marked 7, and its row is rebound via message
					// 14.
					downloadManager.replaceTask(url, appName, 100);
					downloadManager.getTask(url).setState(7);
					Message msg = new Message();
					msg.what = 14;
					msg.obj = url;
					uiHandler.sendMessage(msg);
				}
			}
		});
		dialog.setCloseListener(new OnClickListener() {

			{
				Hack.class.getClass();
			}

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		StringBuffer sb = new StringBuffer();
		// The given names are placed inside the quoted prompt. The cancel and close buttons only
		// dismiss the dialog, and cancel also reports the choice.
		sb.append("亲，「 ").append(appNames).append("」中可能含有VIP/付费订阅内容，但不会影响您的定向流量套餐使用，确定下载吗？");
		dialog.setDescription(sb.toString());
	}

	/**
	 * 安装应用
	 */
	private void installLocal(final AppLoadInfo appItem, final String location) {
		final String appName = appItem.getTitle();
		final String versionName = appItem.getClientVersion();
		final int versionCode = appItem.getVersionCode();
		CrashLogger.logDebug("tag", ", versionName = ", versionName, ", versionCode = ", versionCode);
		CrashLogger.logDebug("tag", "localFile = ", location, ", appName = ", appName);
		// ApkUtils decides from the file path, package name and version whether the apk is
		// installed. When it declines, an uninstall tip for that package is offered instead, and
		// any exception while building that dialog is ignored.
		if (ApkUtils.shouldInstall(activity, location, appItem.getPackageName(), versionName, versionCode)) {
			ApkUtils.installApk(activity, location);
		} else {
			try {
				UninstallTipDialog uninstallDialog = new UninstallTipDialog();
				uninstallDialog.createUninstallDialog(activity, appItem.getPackageName(), appName).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 应用图标点击事件，显示对应详情
	 */
	private void showAppDetail(View view) {
		// The icon's tag holds the AppInfo set in getView. A null tag, meaning no detail exists
		// for that row, shows nothing.
		AppInfo app = (AppInfo) view.getTag();
		if (app != null) {
			int screenHeight = BrowserUtils.getDisplayHeight(activity);
			final ImageResizer fetcher = new ImageFetcher(activity, 0, 0);
			fetcher.loadLoadingBitmap(R.mipmap.popview_appimage);
			fetcher.setCache(ImageCache.getInstance());
			View popView = inflater.inflate(R.layout.layout_popview_appinfo, null);
			// A width of -1 is MATCH_PARENT. The height is the screen height minus the status bar,
			// and the popup is placed at the bottom.
			final PopupWindow popupWindow = new PopupWindow(popView, -1, screenHeight - BrowserUtils.getStatusBarHeight(activity), false);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			ImageView closeBtn = (ImageView) popView.findViewById(R.id.btn_close);
			closeBtn.setOnClickListener(new OnClickListener() {

				{
					Hack.class.getClass();
				}

				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
				}
			});
			ImageView icon = (ImageView) popView.findViewById(R.id.appdetail_icon);
			TextView appname = (TextView) popView.findViewById(R.id.appdetail_name);
			TextView size = (TextView) popView.findViewById(R.id.appdetail_size);
			TextView detail = (TextView) popView.findViewById(R.id.appdetail_detail);
			LinearLayout detailicon = (LinearLayout) popView.findViewById(R.id.appdetailicon);
			fetcher.loadImage(app.getIcon(), icon);
			appname.setText(app.getTitle());
			size.setText(AppUtils.formatFileSize(app.getSize()));
			detail.setText(app.getDesc());
			// Detail images are sized from h, which is 30% of the screen height: each image is h /
			// 2 wide and h - 30 tall. Example: a 1920 px screen gives h = 576, so each image is
			// 288 x 546, with 5 px side margins and 10 px top and bottom margins.
			int h = screenHeight * 3 / 10;
			String[] imgs = app.getDetailIcons();

			if (imgs != null && imgs.length > 0) {
				int count = imgs.length;
				for (int i = 0; i < count; i++) {
					ImageView logo = new ImageView(activity);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							h / 2, h - 30);
					layoutParams.gravity = Gravity.CENTER;
					layoutParams.bottomMargin = 10;
					layoutParams.rightMargin = 5;
					layoutParams.topMargin = 10;
					layoutParams.leftMargin = 5;
					logo.setLayoutParams(layoutParams);
					fetcher.loadImage(imgs[i], logo);
					detailicon.addView(logo);
				}
			}
			NightModeUtils.addNightModeView(activity, popView);
		}
	}

	/**
	 * Holds the view type of one list entry; the adapter keeps one per row.
	 */
	static class ListItemType {
		public final int viewType;
		public static final int TYPE_HEADER = 0;
		public static final int TYPE_APP = 1;

		public ListItemType(int viewType) {
			this.viewType = viewType;
			Hack.class.getClass();
		}
	}

	class OrderedAppAdapter extends BaseAdapter implements PinnedSectionAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ImageResizer imageLoader;
		/**
		 * One entry for the header plus one per app, so getCount is currentApps.size() + 1, or 1
		 * when currentApps is null.
		 */
		private List<ListItemType> items = new ArrayList<ListItemType>();

		public OrderedAppAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			imageLoader = new ImageFetcher(this.context, 104, 104);
			imageLoader.setLoadingBitmap(UoneConstants.getAppIcon());
			imageLoader.setCache(ImageCache.getInstance());
			populateItems();
			Hack.class.getClass();
		}

		private void populateItems() {
			ListItemType headerType = new ListItemType(ListItemType.TYPE_HEADER);
			items.add(headerType);
			if (currentApps != null) {
				int appCount = currentApps.size();
				for (int i = 0; i < appCount; i++) {
					// Each entry, app rows included, is created with TYPE_HEADER. So
					// getItemViewType returns 0 for every position, and isItemViewTypePinned is
					// false for all of them.
					ListItemType plainAppType = new ListItemType(ListItemType.TYPE_HEADER);
					items.add(plainAppType);
					// Records position i + 1, the row after the header, for the app's package
					// name. A repeated package name keeps the last position.
					packageIndexMap.put(currentApps.get(i).getDownloadInfo().getPackageName(), i + 1);
				}
			}
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The passed view is not reused, since a new header is inflated on each call. needChange
		 * picks which usage string the header shows.
		 */
		private View createHeaderView(View convertView, boolean needChange) {
			convertView = inflater.inflate(R.layout.ordered_header_info, null);
			TextView info = (TextView) convertView.findViewById(R.id.info);
			if (needChange) {
				info.setText(context.getResources().getString(R.string.ordered_usage_info_change_enabled));
			} else {
				info.setText(context.getResources().getString(R.string.ordered_usage_info_change_disabled));
			}
			info.setOnClickListener(new OnClickListener() {

				{
					Hack.class.getClass();
				}

				@Override
				public void onClick(View v) {
					showUsageInfo();
				}
			});
			TextView installAllBtn = (TextView) convertView.findViewById(R.id.btn_install_all);
			installAllBtn.setOnClickListener(new OnClickListener() {

				{
					Hack.class.getClass();
				}

				@Override
				public void onClick(View v) {
					installAll();
				}
			});
			return convertView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CrashLogger.logInfo("tag", "getView, position = ", position);
			// Position 0 is the header; every other position maps to currentApps[position - 1].
			if (position == 0) {
				return createHeaderView(convertView, useBriefHeader);
			} else {
				final int index = position;
				final AppLoadInfo item = getAppItem(index);
				// Rows are inflated fresh on every call rather than recycled, so the tags and
				// listeners below are set on a new view each time.
				convertView = inflater.inflate(R.layout.ordered_app_list_item, null);
				TextView title = (TextView) convertView.findViewById(R.id.tv_app_title);
				ImageView icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
				ImageView actionIcon = (ImageView) convertView.findViewById(R.id.btn_action);
				TextView size = (TextView) convertView.findViewById(R.id.tv_total_size);
				TextView btnAction = (TextView) convertView.findViewById(R.id.btn_action_text);
				// Before the service supplies downloadManager, the icon and action views are
				// hidden and the title and size are left unset.
				if (downloadManager == null) {
					icon.setVisibility(View.GONE);
					btnAction.setVisibility(View.GONE);
					actionIcon.setVisibility(View.GONE);
				} else {
					icon.setVisibility(View.VISIBLE);
					btnAction.setVisibility(View.VISIBLE);
					actionIcon.setVisibility(View.VISIBLE);
					imageLoader.loadImage(item.getIcon(), icon);
					icon.setTag(getAppInfo(index));
					icon.setOnClickListener(new OnClickListener() {

						{
							Hack.class.getClass();
						}

						@Override
						public void onClick(View v) {
							showAppDetail(v);
						}
					});
					StringBuffer sb = new StringBuffer();
					sb.append("版本").append(item.getClientVersion()).append(" , ")
					  .append(AppUtils.formatFileSize(item.getSize()));
					size.setText(sb.toString());
					// Downloader 1 binds rows that have no task yet and downloader 0 binds rows
					// that have one. Both receive the same view, item and task.
					DownloadTask task = downloadManager.getTask(item.getUrl());
					if (task == null) {
						DownloaderFactory
								.getDownloader(1)
								.bindViewWithItem(convertView, item, task);
					} else {
						DownloaderFactory
								.getDownloader(0)
								.bindViewWithItem(convertView, item, task);
					}
					title.setText(item.getTitle());
					// The position tag lets the click listener find the item again at click time.
					actionIcon.setTag(position);
					actionIcon.setOnClickListener(new DebouncedClickListener() {

						{
							Hack.class.getClass();
						}

						@Override
						public void onViewClick(View v) {
							// Reads the position back from the tag and maps it to
							// currentApps[position - 1].
							int idx = ((Integer) v.getTag()).intValue();
							final AppLoadInfo clickedItem = getAppItem(idx);
							DownloadTask clickedTask = downloadManager.getTask(clickedItem.getUrl());
							// Flag 1 launches the installed app. Flags 2, 3 and 4 start, pause,
							// resume or install the download. Any other flag does nothing.
							switch (clickedItem.getFlag()) {
							case 1:
								// If the package has no launch intent, the app is downloaded again
								// as a fresh task marked 7.
								Intent intent = context.getPackageManager()
										.getLaunchIntentForPackage(clickedItem.getPackageName());
								if (intent != null) {
									context.startActivity(intent);
								} else {
									downloadManager.replaceTask(clickedItem.getUrl(),
											clickedItem.getAppName(), 100);
									downloadManager.getTask(clickedItem.getUrl()).setState(7);
									Message msg1 = new Message();
									msg1.what = 14;
									msg1.obj = clickedItem.getUrl();
									uiHandler.sendMessage(msg1);
								}
								break;
							case 2:
							case 3:
							case 4:
								if (clickedTask == null) {
									// Without a task, a pay item asks for confirmation first and
									// the dialog starts the download; otherwise a new task marked
									// 7 starts at once. Both paths return early, skipping the
									// shared message 14 below.
									if (clickedItem.getContainPayItem() == 1) {
										showDownloadConfirm(clickedItem.getTitle(), clickedItem
														.getUrl(), clickedItem.getAppName(), false);
										return;
									}
									downloadManager.replaceTask(clickedItem.getUrl(), clickedItem
											.getAppName(), 100);
									downloadManager.getTask(clickedItem.getUrl()).setState(7);
									Message msg = new Message();
									msg.what = 14;
									msg.obj = clickedItem.getUrl();
									uiHandler.sendMessage(msg);
									return;
								}
								// The task state decides the action. 1 or 10 restart; 2 pauses.
								// 3/7/8/9 resume unless the download has expired, otherwise
								// they restart. 5 installs from disk if the file is
								// still there.
								switch (clickedTask.getLoadInfo().getState()) {
								case 1:
								case 10:
									downloadManager.replaceTask(clickedItem.getUrl(), clickedItem
											.getAppName(), 100);
									downloadManager.getTask(clickedItem.getUrl()).setState(7);
									break;
								case 2:
									clickedTask.stopTask();
									break;
								case 3:
								case 7:
								case 8:
								case 9:
									if (clickedTask.isExpired()) {
										downloadManager.replaceTask(clickedItem
												.getUrl(), clickedItem.getAppName(), 100);
										downloadManager.getTask(clickedItem.getUrl()).setState(7);
									} else {
										clickedTask.startTask();
									}
									break;
								case 5:
									final File installedFile = new File(clickedTask.getLoadInfo().getLocalFile());
									// A finished task whose file still exists is installed through
									// onFileReady, after that method's 500 ms delay. A missing
									// file gets a dialog whose confirm button resets the task and
									// marks it 7.
									if (installedFile != null && installedFile.exists()) {
										onFileReady(clickedTask.getLoadInfo().getUrl());
									} else {
										final SmsOrderDialog2 dialog = new SmsOrderDialog2(activity);
										dialog.setConfirmListener(new OnClickListener() {

											{
												Hack.class.getClass();
											}

											@Override
											public void onClick(View v) {
												dialog.dismissDialog();
												downloadManager.resetTask(clickedItem
														.getUrl(), 100);
												downloadManager.getTask(
														clickedItem.getUrl())
														.setState(7);
											}
										});
									}
									break;
								}
								// Every task-state branch ends here with message 14, which rebinds
								// this row from its task.
								Message msg = new Message();
								msg.what = 14;
								msg.obj = clickedItem.getUrl();
								uiHandler.sendMessage(msg);
								break;
							}
						}
					});
				}
			}

			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			ListItemType className = (ListItemType) getItem(position);
			return className.viewType;
		}

		@Override
		public int getViewTypeCount() {
			// Two types are declared: header (0) and app (1).
			return 2;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only type 1 would be pinned.
			return viewType == 1;
		}
	}

	public PackageInfo getCurrentPackage() {
		return currentPackage;
	}

	Handler uiHandler = new Handler() {

		{
			Hack.class.getClass();
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Handles a receiver update for one app: the flag is recomputed from the install
			// state, then the task's stored state is aligned with it. arg2 holds the task state
			// the receiver saw; it is 5 when there was no task, when the task was already 5, or
			// when the package was removed.
			case MSG_PROGRESS: {
				AppLoadInfo item = (AppLoadInfo) msg.obj;
				int state = BrowserUtils.checkInstallState(item);
				DownloadTask task = downloadManager.getTask(item.getUrl());
				switch (state) {
				case 0:
					item.setFlag(3);
					break;
				case 1:
					item.setFlag(1);
					break;
				case 2:
					item.setFlag(2);
					break;
				case 3:
					item.setFlag(4);
					break;
				}
				// With no task, only the row is rebound and nothing is written to the database.
				if (task == null) {
					View localView = getViewForPackage(item.getUrl());
					if (localView != null) {
						DownloaderFactory
								.getDownloader(1)
								.bindViewWithItem(localView, item, task);
					}
					break;
				}
				// Each branch persists the changed task info through DownloadDatabase. Install
				// state 0 resets the task to state 1; install state 1 stops the task unless arg2
				// is 5, then marks it 10.
				switch (state) {
				case 0:
					task.setState(1);
					DownloadDatabase.getInstance(
							activity).updateLoadInfo(
							task.getLoadInfo());
					break;
				// Example: an install broadcast while the task is in state 2 gives arg2 = 2.
				// Install state 1 then sets flag 1, stops the task and stores state 10.
				case 1:
					if (msg.arg2 != 5) {
						task.stopTask();
					}
					task.setState(10);
					DownloadDatabase.getInstance(
							activity).updateLoadInfo(
							task.getLoadInfo());
					break;
				// For install state 2 or 3, an arg2 of 3 or 2 is written back as the task state.
				// Otherwise install state 3 gives task state 0 and install state 2 gives task
				// state 1.
				case 2:
				case 3:
					if (msg.arg2 == 3) {
						task.setState(3);
						DownloadDatabase
								.getInstance(activity)
								.updateLoadInfo(
										task.getLoadInfo());
					} else if (msg.arg2 == 2) {
						task.setState(2);
						DownloadDatabase
								.getInstance(activity)
								.updateLoadInfo(
										task.getLoadInfo());
					} else if (state == 3) {
						task.setState(0);
						DownloadDatabase
								.getInstance(activity)
								.updateLoadInfo(
										task.getLoadInfo());
					} else {
						task.setState(1);
						DownloadDatabase
								.getInstance(activity)
								.updateLoadInfo(
										task.getLoadInfo());
					}
					break;
				}
				// The row is rebound last, so it shows both the new flag and the new task state.
				View localView = getViewForTask(task);
				if (localView != null) {
					DownloaderFactory.getDownloader(0)
							.bindViewWithItem(localView, item, task);
				}
				break;
			}
			// MSG_REFRESH from onTaskUpdated; it does nothing until the adapter exists.
			case 200:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 5:
			// Handles progress (5) and completion or click updates (14). msg.obj is the url, and
			// the row is rebound from the task alone, with no item passed.
			case 14: {
				if (downloadManager == null) {
					break;
				}
				String loadPagUrl = (String) msg.obj;
				DownloadTask loadTask = downloadManager.getTask(loadPagUrl);
				View localTaskView = getViewForTask(loadTask);
				if (localTaskView != null) {
					DownloaderFactory.getDownloader(0)
							.bindViewWithItem(localTaskView, null, loadTask);
				}
				break;
			}
			case 16: {
				// Batch start from downloadSelected: arg1 is the 0-based app index and obj is the
				// url.
				int indexView = msg.arg1;
				View view = getViewAt(indexView);
				if (downloadManager == null) {
					break;
				}
				String loadlistUrl = (String) msg.obj;
				DownloadTask listTask = downloadManager.getTask(loadlistUrl);
				if (view != null) {
					DownloaderFactory.getDownloader(0)
							.bindViewWithItem(view, null, listTask);
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		{
			Hack.class.getClass();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The default value carried in arg2 is 5, which tells the MSG_PROGRESS handler not to
			// stop the task when the install state is 1.
			int arg2 = 5;
			String action = intent.getAction();
			String apkName = intent.getStringExtra("PACKAGE_NAME");
			CrashLogger.logDebug("tag", "myReceiver, action = ", action, ", packageName = ", apkName);
			// Only packages that the adapter listed are handled, and the index is their row
			// position, from 1 to currentApps.size().
			if (packageIndexMap != null && packageIndexMap.size() > 0 && packageIndexMap.containsKey(apkName)) {
				int index = packageIndexMap.get(apkName);
				CrashLogger.logInfo("tag", "found index in map = ", index);
				if (index >= 1 && index < currentApps.size() + 1) {
					AppLoadInfo clickedItem;
					clickedItem = getAppItem(index);
					if (action.equals("ACTION_APP_INSTALLED")) {
						DownloadTask task = downloadManager.getTask(clickedItem.getUrl());
						// For an install, arg2 carries the task's current state, unless there is
						// no task or the task is already in state 5.
						if (task != null && task.getLoadInfo().getState() != 5) {
							arg2 = task.getLoadInfo().getState();
						} else {
							arg2 = 5;
						}
					} else if (action.equals("ACTION_APP_UNINSTALLED")) {
						// For a removal, the removed package leaves the uninstall queue. If more
						// packages remain, the system uninstall screen opens for the next one, so
						// a multi-app uninstall proceeds one package per broadcast.
						downloadManager.getTask(clickedItem.getUrl());
						if (uninstallApps != null && uninstallApps.size() > 0) {
							for (AppLoadInfo item : uninstallApps) {
								if (item.getPackageName().equalsIgnoreCase(apkName)) {
									uninstallApps.remove(item);
									break;
								}
							}
							if (uninstallApps.size() > 0) {
								String pkg = "package:" + uninstallApps.get(0).getPackageName();
								Uri packageURI = Uri.parse(pkg);
								Intent uninstallintent = new Intent("android.intent.action.DELETE", packageURI);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(uninstallintent);
							}
						}
					}
					CrashLogger.logDebug("tag", "index = ", index, ", receiver state !!! = ", getAppItem(index).getDownloadInfo().getState());
					// Both actions then post MSG_PROGRESS with the row position and the item,
					// which uiHandler handles.
					Message msg = new Message();
					msg.what = 15;
					msg.arg1 = index;
					msg.arg2 = arg2;
					msg.obj = getAppItem(index);
					uiHandler.sendMessage(msg);
				}
			}
		}
	};

	@Override
	public void onProgress(String url, int progress) {
		// The progress value itself is not forwarded; message 5 only rebinds the row from its
		// task.
		Message msg = Message.obtain();
		msg.obj = url;
		msg.what = 5;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void onFileReady(String url) {
		int index = indexOfPackage(url);
		// getAppItem subtracts 1, so index + 1 yields the item for url itself; a url that is not
		// listed has no item.
		final AppLoadInfo nextItem = index < 0 ? null : getAppItem(index + 1);
		final DownloadTask task = downloadManager.getTask(url);
		if (nextItem != null) {
			// Waits 500 ms on a separate thread, then calls installLocal on the UI thread, which
			// is where its dialog must be built. A url not in currentApps installs nothing.
			Runnable r = new Runnable() {

				{
					Hack.class.getClass();
				}

				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					activity.runOnUiThread(new Runnable() {

						{
							Hack.class.getClass();
						}

						@Override
						public void run() {
							installLocal(nextItem, task.getLoadInfo().getLocalFile());
						}
					});
				}
			};
			new Thread(r).start();
		}
	}

	@Override
	public void onPaused(String url) {
	}

	@Override
	public void onResumed(String url) {
	}

	@Override
	public void onCompleted(final String url) {
		// Completion rebinds the row via message 14.
		Message msg = Message.obtain();
		msg.obj = url;
		msg.what = 14;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void onTaskUpdated(DownloadListener observer) {
		// Keeps the service's DownloadListener for every later task lookup, then asks uiHandler to
		// refresh the list.
		downloadManager = observer;
		Message msg = Message.obtain();
		msg.what = MSG_REFRESH;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void onFailed(final String url) {
		if (!TextUtils.isEmpty(url)) {
			// For a failed download with a non-empty url, a dialog is built whose confirm button
			// resets the task at that url and marks it 7.
			final SmsOrderDialog2 dialog = new SmsOrderDialog2(activity);
			dialog.setConfirmListener(new OnClickListener() {

				{
					Hack.class.getClass();
				}

				@Override
				public void onClick(View v) {
					dialog.dismissDialog();
					DownloadTask task = downloadManager.getTask(url);
					downloadManager.resetTask(task.getLoadInfo().getUrl(), 100);
					downloadManager.getTask(task.getLoadInfo().getUrl()).setState(7);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tasks are stopped while downloadManager and the binder can still be used; only then is
		// the binding made in onCreateView released.
		pauseActiveDownloads();
		if (downloadBinder != null) {
			downloadBinder.stopAll();
		}
		activity.unbindService(serviceConnection);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	private Handler loadHandler = new Handler() {

		{
			Hack.class.getClass();
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				// On success, msg.obj is the package-to-apps map and the message data bundle holds
				// the unusable list.
				packageAppMap = (Map<String, List<AppLoadInfo>>) msg.obj;
				// The current package is whichever key the map iterates first. An empty map would
				// throw NoSuchElementException here.
				currentPackageId = packageAppMap.keySet().iterator().next();
				currentApps = packageAppMap.get(currentPackageId);
				unusableApps = (ArrayList<AppLoadInfo>) bundle.getSerializable("unusablePackageList");
				CrashLogger.logInfo("tag", "mCurrentPackageId = ", currentPackageId);
				// Flags are set before counting, so the rows built by updateView show the matching
				// actions.
				resetAllStates();
				checkLoadComplete();
				break;
			case 1:
				// This report also counts as done and leaves currentApps as it was.
				checkLoadComplete();
				break;
			default:
				break;
			}
		}
	};

	private void showUsageInfo() {
		StringBuffer info = new StringBuffer();
		info.append("订购用户可通过U玩应用中心领取套餐指定数量的U玩合作专版APP，下载与使用专版APP产生的流量，均涵括在套餐内定向流量中（定向流量有剩余的情况下，不消耗通用流量）。")
			.append("\n\r ").append("\n\r").append("使用须知：").append("\n\r")
			.append("1、必须使用U玩内下载的专版APP，从第三方应用市场下载或更新的同名APP不在定向流量范围，请勿通过其他途径安装与升级专版APP；").append("\n\r")
			.append("2、所领取专版APP，支持每月变更1次。");
		// Builds and shows a one-button dialog with the usage text.
		final SmsOrderDialog dialog = new SmsOrderDialog(activity);
		dialog.setTitle("APP定向流量使用说明");
		dialog.setDescription(info.toString(), 3);
		dialog.setOneButtonText(R.string.iknow);
		dialog.setOneButtonTextColor(activity.getResources().getColor(R.color.titlebar_textcolor_press));
		dialog.setOneButtonListener(new OnClickListener() {

			{
				Hack.class.getClass();
			}

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * 显示当前套餐已失效的app列表弹框
	 */
	private void showIncompatibleDialog(final int status) {
		final SmsOrderDialog dialog = new SmsOrderDialog(activity);
		StringBuffer sb = new StringBuffer();
		sb.append("亲，检测到您已领取的「");
		// Titles are joined with "/" and the trailing slash is removed. updateView calls this only
		// when the list is non-empty.
		for (AppLoadInfo item : unusableApps) {
			sb.append(item.getTitle()).append("/");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append("」在当前系统尚未兼容免流，请先暂停使用，");
		// Status 0 with a known package offers a package change, passing currentPackage to
		// ChangeOrderActivity. Status 1 offers feedback instead. Any other status sets neither the
		// description nor any buttons.
		if (status == 0 && currentPackage != null) {
			sb.append("可重新领取其他APP使用哦 (๑´ω`๑) ");
			String message = sb.toString();
			dialog.setDescription(message);
			dialog.setCancelText(getResources().getString(R.string.action_cancel));
			dialog.setCancelListener(new OnClickListener() {

				{
					Hack.class.getClass();
				}

				@Override
				public void onClick(View v) {
					ThirdPartyStats.report(activity, "RemindPop1", "Incompatible",
							"取消");
					dialog.dismiss();
				}
			});
			dialog.setCommitText(getResources().getString(R.string.changeorder));
			dialog.setCommitListener(new OnClickListener() {

				{
					Hack.class.getClass();
				}

				@Override
				public void onClick(View v) {
					ThirdPartyStats.report(activity, "RemindPop1", "Incompatible",
							"变更");
					dialog.dismiss();
					Intent intent = new Intent(activity, ChangeOrderActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("packageInfo", currentPackage);
					activity.startActivity(intent);
				}
			});
		} else if (status == 1) {
			sb.append("搞定即重新上线哦  (๑´ω`๑) ");
			final String msgStr = sb.toString();
			dialog.setDescription(msgStr);
			dialog.setDescription(msgStr);
			dialog.setCancelText(getResources().getString(R.string.iknow2));
			dialog.setCancelListener(new OnClickListener() {

				{
					Hack.class.getClass();
				}

				@Override
				public void onClick(View v) {
					ThirdPartyStats.report(activity, "RemindPop1", "Incompatible",
							"知道了");
					dialog.dismiss();
				}
			});
			dialog.setCommitText(getResources().getString(R.string.contact_uone));
			dialog.setCommitListener(new OnClickListener() {

				{
					Hack.class.getClass();
				}

				@Override
				public void onClick(View v) {
					ThirdPartyStats.report(activity, "RemindPop1", "Incompatible",
							"联系小U");
					dialog.dismiss();
					Intent intent = new Intent(activity,
							FeedBackActivity.class);
					activity.startActivity(intent);
				}
			});
		}
		// Dismissing the dialog continues with the uninstall check, so the two prompts appear one
		// after the other.
		dialog.setOnDismissListener(new OnDismissListener() {

			{
				Hack.class.getClass();
			}

			@Override
			public void onDismiss(DialogInterface arg0) {
				checkUninstall();
			}
		});
	}

	/**
	 * 检测本地存在的需要卸载的专版
	 */
	private void checkUninstall() {
		// Queues every current app with status 1. When none are queued, there is nothing to ask.
		for (AppLoadInfo item : currentApps) {
			if (item.getStatus() == 1) {
				uninstallApps.add(item);
			}
		}
		if (uninstallApps.size() < 1) {
			return;
		}
		try {
			final SmsOrderDialog dialog = new SmsOrderDialog(activity);
			StringBuffer brandNames = new StringBuffer();
			brandNames.append("亲，检测「");
			// Joins the queued titles with "/" and then drops the trailing slash.
			for (AppLoadInfo item : uninstallApps) {
				if (item.getStatus() == 1) {
					brandNames.append(item.getTitle()).append("/");
				}
			}
			brandNames.deleteCharAt(brandNames.length() - 1);
			brandNames.append("」已被更新为市场版，继续使用将产生套餐外流量，是否将其卸载？");
			dialog.setDescription(brandNames.toString());
			dialog.setCancelText(getResources().getString(R.string.ordered_app_save));
			dialog.setCancelListener(new OnClickListener() {

				{
					Hack.class.getClass();
				}

				@Override
				public void onClick(View v) {
					ThirdPartyStats.report(activity, "RemindPop1", "Uninstall",
							"取消");
					dialog.dismiss();
				}
			});
			dialog.setCommitText(getResources().getString(R.string.ordered_app_uninstall));
			dialog.setCommitListener(new OnClickListener() {

				{
					Hack.class.getClass();
				}

				@Override
				public void onClick(View v) {
					ThirdPartyStats.report(activity, "RemindPop1", "Uninstall",
							"好哒");
					dialog.dismiss();
					// Starts the system uninstall screen for the first queued package; the
					// receiver continues with the rest as each removal is broadcast.
					if (uninstallApps.size() > 0) {
						String pkg = "package:" + uninstallApps.get(0).getPackageName();
						Uri packageURI = Uri.parse(pkg);
						Intent intent = new Intent("android.intent.action.DELETE", packageURI);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
					StringBuffer appNames = new StringBuffer();
					// Among the queued apps, pay items go into indexedApps, keyed by queue
					// position + 1, and download after confirmation. With no pay items,
					// downloadSelected runs on an empty selection and starts nothing.
					indexedApps.clear();
					for (int i = 0; i < uninstallApps.size(); i++) {
						AppLoadInfo item = uninstallApps.get(i);
						if (item.getContainPayItem() == 1) {
							appNames.append(item.getTitle()).append("、");
							indexedApps.put(i + 1, item);
						}
					}
					if (appNames.length() > 0) {
						showDownloadConfirm(appNames.deleteCharAt(appNames.length() - 1).toString(), "", "", true);
					} else {
						downloadSelected();
					}
				}
			});
		} catch (Exception e) {
			// Exceptions while building the dialog are only logged.
			CrashLogger.logError("uninstallPop", (Object) e.getMessage());
		}
	}
}
