/*
 * Checks the server for an app upgrade, decides whether to offer it from the manual flag, the
 * forced flag, an ignored version and a remind strategy, then downloads the package behind a
 * progress dialog and hands it to the system installer. Control runs show2, checkVersion, the
 * query callback, then showUpdateDialog directly or through handleRemindStrategy, then
 * downloadApk, showDownloadDialog, DownloadTask, the handler messages and installApk. fileSize
 * must be set by the callback before selectStorage picks saveDir, and both must be set before the
 * download starts. Whenever this step ends or declines to show and showOnComplete is set, it
 * passes control on through next.show2.
 */
package com.tm.uone.popwindow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.BrowserApp;
import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.AppUpgrade;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.request.AppUpdateQueryTask;
import com.tm.uone.request.PooledAsyncTask;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.FileUtil;
import com.tm.uone.util.NightModeUtils;
import com.tm.uone.util.UoneConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 应用升级弹出
 */
public class AppUpdateDialog extends PopWindowHandler {

	/**
	 * Used for dialogs, preferences and resources; on the forced-update exit paths it is cast to
	 * BrowserActivity, so any other Context there throws ClassCastException.
	 */
	private Context context;

	/**
	 * The download is written under this name and renamed to APK_NAME only when its byte count
	 * matches fileSize, so a short download keeps the temporary name.
	 */
	private static final String TMP_NAME = "Uone.tmp";

	private static final String APK_NAME = "Uone.apk";

	/**
	 * Set only by selectStorage; the download, the rename and installApk all build their paths
	 * from it.
	 */
	private String saveDir;

	/**
	 * Package size from the server reply, -1 until one arrives; used for the space check, the
	 * progress percentage and the completeness test.
	 */
	private long fileSize = -1;

	private Dialog checkingDialog;

	private LinearLayout twoButtonLayout; // 下载对话框，下载成功后的两个按钮的容器

	private TextView commitButton; // 下载成功后的第二个按钮

	private TextView cancelButton; // 下载成功后的第一个按钮

	private TextView oneButton; // 下载过程中显示的单个按钮

	private Dialog updateDialog; // 升级弹出列表对话框

	private ProgressBar progressBar; // 下载进度条

	private TextView percentText; // 下载百分比

	private TextView tipText; // 下载提示

	private DownloadTask downloadTask; // 下载任务

	private boolean manualCheck = false; // 是否是手工操作

	private boolean showOnComplete = false; // 当本次升级检查完成后是否通知下一个

	/**
	 * Static, so it is shared by every instance in the process; once true, a later show2 with
	 * isShow true skips the check and goes straight to next.
	 */
	private static boolean updateHandled = false;

	/**
	 * True only for an automatic check whose upgrade has forcedUpdate == 1; a manual check never
	 * forces.
	 */
	private boolean forcedUpdate;

	/**
	 * A manual check shows a progress dialog, toasts the "latest" and failure results, and does
	 * not continue the chain after the user dismisses the offer.
	 */
	public AppUpdateDialog(Context context, boolean manualCheck) {
		this.context = context;
		this.manualCheck = manualCheck;
	}

	/**
	 * isShow is stored before branching because every later exit path reads showOnComplete to
	 * decide whether to call next.
	 */
	@Override
	public void show2(Context context, boolean isShow) {
		showOnComplete = isShow;
		if (updateHandled && isShow) {
			if (next != null) {
				next.show2(context, isShow);
			}
		} else {
			checkVersion();
		}
	}

	/**
	 * Replies arrive in the callback below; the "latest" (271) and failure (4) results are routed
	 * through handler rather than handled inline.
	 */
	public void checkVersion() {
		// 从服务器获取升级数据
		if (manualCheck) {
			checkingDialog = new Dialog(context, R.style.bright_dialog_style);
			checkingDialog.setCanceledOnTouchOutside(false);
			checkingDialog.setContentView(R.layout.dialog_check_version_in_progress);
			checkingDialog.show();
		}
		AppUpdateQueryTask appUpdQuery = new AppUpdateQueryTask();
		appUpdQuery.setCallback(new AppUpdateQueryTask.AppUpdateCallback() {
			@Override
			public void onUpgradeReceived(AppUpgrade upgrade) {
				// 服务器无升级包返回
				if (null == upgrade) {
					// 当前为手动检查状态时，展示最新版提示
					if (null != checkingDialog) {
						checkingDialog.dismiss();
					}
					handler.sendEmptyMessage(271);
					return;
				} else {
					// Stored before any dialog is built, because selectStorage and the download
					// both read it.
					fileSize = upgrade.getSize();
					// Example: a manual check of an upgrade marked forced yields false here, so it
					// falls to the manual branch and is offered with a cancel option.
					forcedUpdate = manualCheck ? false : (upgrade.getForcedUpdate() == 1 ? true : false);
					if (forcedUpdate) {
						showUpdateDialog(upgrade);
					} else if (manualCheck) {
						if (null != checkingDialog) {
							checkingDialog.dismiss();
						}
						String version = upgrade.getVersion();
						int smallVersion = upgrade.getSmallVersion();
						// Server version against the installed one; only a positive result counts
						// as newer, otherwise the "latest" message is sent.
						int compare = AppUtils.compareVersionsWithFallback(version, smallVersion, BrowserApp.getVersionName(),
								BrowserApp.getVersionCode());
						if (compare > 0) {
							showUpdateDialog(upgrade);
						} else {
							handler.sendEmptyMessage(271);
						}
					} else {
						// Automatic checks compare against the version the user chose not to be
						// reminded of; if either stored part is still its default, the installed
						// version is used instead.
						String smallVersion = AppPreferences.getString("ignore_update_version", context, "0");
						int smallVersionCode = AppPreferences.getInt("ignore_update_version_code", context, 0);
						if (TextUtils.equals(smallVersion, "0") || smallVersionCode == 0) {
							smallVersion = BrowserApp.getVersionName();
							smallVersionCode = BrowserApp.getVersionCode();
						}
						String version = upgrade.getVersion();
						int newSmallVersion = upgrade.getSmallVersion();
						int compare = AppUtils
								.compareVersionsWithFallback(version, newSmallVersion, smallVersion, smallVersionCode);
						// Example: ignored version "2.1" with code 5 and a server offer of "2.1"
						// code 5 does not compare as newer, so the offer stays silent.
						if (compare > 0) {
							handleRemindStrategy(upgrade);
						} else {
							handler.sendEmptyMessage(271);
						}
					}
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// 请求失败
				if (manualCheck && null != checkingDialog) {
					checkingDialog.dismiss();
				}
				handler.sendEmptyMessage(4);
			}

		});
		appUpdQuery.startQuery();
	}

	/**
	 * 检查不同的策略
	 */
	private void handleRemindStrategy(AppUpgrade upgrade) {
		boolean handled = false;
		int remindStrategy = upgrade.getRemindStrategy();
		final boolean strategyChanged = (AppPreferences.getInt("app_update_strategy_type", context, -1) != upgrade
				.getRemindStrategy()) ? true : false;
		switch (remindStrategy) {
			case 0:
				CrashLogger.logInfo("StrategyType", "0");
				if (showOnComplete && next != null) {
					next.show2(context, showOnComplete);
				}
				handled = true;
				break;
			case 1:
				CrashLogger.logInfo("StrategyType", "1");
				// Example: strategy 1, dialog already shown and stored strategy still 1, so it is
				// skipped; if the server switches to 1 from 2, it shows again.
				if (AppPreferences.getBoolean("app_update_dialog_has_shown", context, false) && !strategyChanged) {
					if (showOnComplete && next != null) {
						next.show2(context, showOnComplete);
					}
					handled = true;
				} else {
					showUpdateDialog(upgrade);
					AppPreferences.putBoolean("app_update_dialog_has_shown", true, context);
					handled = false;
				}
				break;
			case 2:
				CrashLogger.logInfo("StrategyType", "2");
				showUpdateDialog(upgrade);
				handled = false;
				break;
			case 3:
				CrashLogger.logInfo("StrategyType", "3");
				if (!TextUtils.isEmpty(upgrade.getRemindTimes())) {
					// Example: remindTimes "1;3;10" with a startup count of 3 shows the dialog; a
					// count of 4 matches nothing and passes on to next.
					String[] remindTime = upgrade.getRemindTimes().split(";");
					String startTime = AppPreferences.getAppStartUpTimes() + "";
					for (int i = 0; i < remindTime.length; i++) {
						if (TextUtils.equals(remindTime[i], startTime)) {
							showUpdateDialog(upgrade);
							handled = true;
							break;
						}
					}
				}
				if (!handled && showOnComplete && next != null) {
					next.show2(context, showOnComplete);
				}
				break;
			default:
				if (showOnComplete && next != null) {
					next.show2(context, showOnComplete);
				}
				break;
		}
		if (strategyChanged) {
			AppPreferences.putInt("app_update_strategy_type", remindStrategy, context);
		}
	}

	/**
	 * Prefers the external download directory, then the app's private files directory; returns
	 * false when neither has fileSize bytes free.
	 */
	private boolean selectStorage(long fileSize) {
		if (FileUtil.getExternalFreeSpace() >= fileSize) {
			saveDir = UoneConstants.UONE_DOWNLOAD_DIR;
			return true;
		} else if (FileUtil.getDataFreeSpace() >= fileSize) {
			saveDir = context.getFilesDir().toString();
			return true;
		} else {
			return false;
		}
	}

	private void showUpdateDialog(final AppUpgrade upgrade) {
		// With no room, the chain continues without marking the update handled, so a later show2
		// checks again.
		if (!selectStorage(fileSize)) {
			BrowserUtils.showToast(context, R.string.upgrade_failure_as_no_enough_space);
			if (showOnComplete && next != null) {
				next.show2(context, showOnComplete);
			}
			return;
		}		
		// 展示升级列表对话框
		updateHandled = true;
		forcedUpdate = manualCheck ? false : (upgrade.getForcedUpdate() == 1 ? true : false);
		updateDialog = new Dialog(context, R.style.dialog_style);
		// Not cancelable, so only the buttons or the key listener below can close it.
		updateDialog.setCancelable(false);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_version_update, null);
		updateDialog.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(upgrade.getCopiesTitle());
		setTextAlign(title, upgrade.getCopiesTitleAlign());

		TextView description = (TextView) view.findViewById(R.id.tv_description);
		description.setText(upgrade.getCopiesContent());
		setTextAlign(description, upgrade.getCopiesContentAlign());
		TextView dividerVer = (TextView) view.findViewById(R.id.tv_divider_ver);
		TextView bottomLeft = (TextView) view.findViewById(R.id.tv_cancel);
		TextView bottomRight = (TextView) view.findViewById(R.id.tv_commit);
		NightModeUtils.addNightModeView(context, view, R.id.ll_dialog_content);
		if (forcedUpdate) { // 强制更新，只提供更新按钮，无取消按钮
			bottomLeft.setVisibility(View.GONE);
			dividerVer.setVisibility(View.GONE);
			bottomRight.setBackgroundResource(R.drawable.btngray_round_bottom_bg);
			bottomRight.setTextColor(context.getResources().getColor(R.color.titlebar_textcolor_press));
			// The URL rides on the view tag and is read back in the click handler.
			bottomRight.setTag(upgrade.getPackageUrl());
			bottomRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppPreferences.setNeedUpdateVersion(false);
					ThirdPartyStats.onEvent(context, "UpdateEvent", "Force", "立即升级");
					updateDialog.dismiss();
					String downloadUrl = (String) v.getTag();
					downloadApk(downloadUrl);
				}
			});
		} else {
			// With remindAgain == 1 the buttons stack vertically: the left one becomes "update",
			// the right one "cancel", and a third "don't remind again" entry appears.
			if (upgrade.getRemindAgain() == 1) {
				LinearLayout llBtn = (LinearLayout) view.findViewById(R.id.ll_btn);
				llBtn.setOrientation(LinearLayout.VERTICAL);
				dividerVer.setVisibility(View.GONE);
				TextView dividerHor1 = (TextView) view.findViewById(R.id.tv_divider_hor1);
				TextView dividerHor2 = (TextView) view.findViewById(R.id.tv_divider_hor2);
				TextView alwaysTxv = (TextView) view.findViewById(R.id.tv_always);
				dividerHor1.setVisibility(View.VISIBLE);
				dividerHor2.setVisibility(View.VISIBLE);
				alwaysTxv.setVisibility(View.VISIBLE);
				alwaysTxv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 上报事件
						ThirdPartyStats.onEvent(context, "UpdateEvent", "Optional_3", "不再提醒");
						updateDialog.dismiss();
						AppPreferences.setNeedUpdateVersion(true);
						// Storing the offered version makes later automatic checks compare against
						// it, so they stay quiet until a newer version is published.
						AppPreferences.putString("ignore_update_version", upgrade.getVersion(), context);
						AppPreferences.putInt("ignore_update_version_code", upgrade.getSmallVersion(), context);
						// A manual check leaves the chain alone on dismissal; only automatic
						// checks continue to next.
						if (!manualCheck && showOnComplete && next != null) {
							next.show2(context, showOnComplete);
						}
					}
				});
				bottomLeft.setText(R.string.version_update_commit);
				bottomLeft.setTextColor(context.getResources().getColor(R.color.common_btncolor_normal));
				// 立即更新
				bottomLeft.setTag(upgrade.getPackageUrl());
				bottomLeft.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppPreferences.setNeedUpdateVersion(false);
						ThirdPartyStats.onEvent(context, "UpdateEvent", "Optional_3", "立即升级");
						updateDialog.dismiss();
						String downloadUrl = (String) v.getTag();
						downloadApk(downloadUrl);
					}
				});
				bottomRight.setText(R.string.version_update_cancel);
				bottomRight.setTextColor(context.getResources().getColor(R.color.download_grey_color));
				// 取消
				bottomRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ThirdPartyStats.onEvent(context, "UpdateEvent", "Optional_3", "下次提醒");
						AppPreferences.setNeedUpdateVersion(true);
						updateDialog.dismiss();
						if (!manualCheck && showOnComplete && next != null) {
							next.show2(context, showOnComplete);
						}
					}
				});

			} else {
				// 取消
				bottomLeft.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppPreferences.setNeedUpdateVersion(true);
						// 上报事件
						ThirdPartyStats.onEvent(context, "UpdateEvent", "Optional_2", "下次提醒");
						updateDialog.dismiss();
						if (!manualCheck && showOnComplete && next != null) {
							next.show2(context, showOnComplete);
						}
					}
				});
				// 立即更新
				bottomRight.setTag(upgrade.getPackageUrl());
				bottomRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppPreferences.setNeedUpdateVersion(false);
						// 上报事件
						ThirdPartyStats.onEvent(context, "UpdateEvent", "Optional_2", "立即升级");
						updateDialog.dismiss();
						String downloadUrl = (String) v.getTag();
						downloadApk(downloadUrl);
					}
				});
			}
		}

		// For a forced update, releasing the back key finishes the activity and kills the process;
		// returning false lets the key event go on as usual, and a non-cancelable dialog does not
		// close on it.
		updateDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (forcedUpdate) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// 强制更新时按返回键退出应用
						if(event.getAction() == KeyEvent.ACTION_UP) {
							((BrowserActivity) context).finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				}
				return false;
			}
		});
		updateDialog.show();
	}

	/**
	 * 0 means left and 1 means center; any other value keeps the gravity from the layout.
	 */
	private void setTextAlign(TextView title, int align) {
		switch (align) {
			case 0: // 左对齐
				title.setGravity(Gravity.LEFT);
				break;
			case 1: // 居中
				title.setGravity(Gravity.CENTER);
				break;
			default:
				break;
		}
	}

	/**
	 * 下载安装包
	 */
	private void downloadApk(String packageUrl) {
		// With an empty URL nothing further happens, and the update dialog has already been
		// dismissed.
		if (!TextUtils.isEmpty(packageUrl)) {
			showDownloadDialog(packageUrl);
		}
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog(String url) {
		// Content is set on the window after show() because an AlertDialog builds its own layout
		// when first shown, which would replace earlier content.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.show();
		Window w = dialog.getWindow();
		w.setContentView(R.layout.dialog_update_processing);
		progressBar = (ProgressBar) w.findViewById(R.id.pb_processing);
		percentText = (TextView) w.findViewById(R.id.tv_percent);
		tipText = (TextView) w.findViewById(R.id.tv_tip);
		twoButtonLayout = (LinearLayout) w.findViewById(R.id.twobtn_layout);
		oneButton = (TextView) w.findViewById(R.id.tv_onebtn);
		cancelButton = (TextView) w.findViewById(R.id.tv_cancel);
		commitButton = (TextView) w.findViewById(R.id.tv_commit);

		// Shared by the single in-progress button and the first post-download button: it stops the
		// download, then exits the app for a forced update or closes the dialog and continues the
		// chain.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != downloadTask) {
					downloadTask.cancel(true);
				}
				if (forcedUpdate) {
					((BrowserActivity) context).finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					dialog.dismiss();
					if (showOnComplete && next != null) {
						next.show2(context, showOnComplete);
					}
				}
			}
		};
		oneButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		commitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				installApk();
			}
		});
		View contentParent = (View) w.findViewById(R.id.ll_dialog_content).getParent();
		NightModeUtils.addNightModeView(context, contentParent, R.id.ll_dialog_content);

		// Kept in a field so the listener above can cancel it.
		downloadTask = new DownloadTask();
		downloadTask.executeTask(new String[]{url});
	}

	/**
	 * Removes the patch directory and clears the hot-update preferences before launching the
	 * installer on saveDir/APK_NAME, so it needs a successful download and rename first.
	 */
	private void installApk() {
		File dir = new File(UoneConstants.PATCH_DIR_PATH);
		FileUtil.deleteFileRecursive(dir);
		OrderCenterPrefs.setHotupdateMd5("");
		OrderCenterPrefs.setHotupdateFilename("");
		OrderCenterPrefs.setHotupdateFirstLoad(false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(saveDir, APK_NAME);
		try {
			// Grants other processes read access, which matters when saveDir is the app's private
			// files directory.
			Runtime.getRuntime().exec("chmod 755 " + file.getAbsolutePath());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * builds this object.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4: // 请求或下载失败
					if (manualCheck) {
						BrowserUtils.showToast(context, R.string.check_version_failed_network_issue);
					} else {
						// An automatic check that fails still counts as handled, so later show2
						// calls skip straight to next.
						updateHandled = true;
						if (showOnComplete && next != null) {
							next.show2(context, showOnComplete);
						}
					}

					break;
				case 3: // 下载完成
					// Non-forced downloads swap the single button for the install and close pair;
					// forced ones install at once, since their only button exits the app.
					if (!forcedUpdate) {
						if (oneButton != null) {
							oneButton.setVisibility(View.GONE);
						}
						if (twoButtonLayout != null) {
							twoButtonLayout.setVisibility(View.VISIBLE);
						}
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								installApk();
							}
						});
					}
					break;
				case 271: // 当前已是最新版
					if (manualCheck) {
						BrowserUtils.showToast(context, R.string.check_version_latest);
					} else {
						updateHandled = true;
						if (showOnComplete && next != null) {
							next.show2(context, showOnComplete);
						}
					}
					break;
			}
		}
	};

	/**
	 * Bridges PooledAsyncTask's Object-typed callbacks to the typed methods below.
	 */
	@Instrumented
	class DownloadTask extends PooledAsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadFile((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onDownloadResult((Boolean) result);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((Integer[]) values);
		}

		/**
		 * Runs on a background thread and streams the response into TMP_NAME in 4 KB chunks while
		 * publishing progress; it reports success only when the byte count equals fileSize and the
		 * rename succeeds.
		 */
		protected Boolean downloadFile(String... params) {
			String url = params[0];

			HttpClient client = null;
			InputStream is = null;
			FileOutputStream fos = null;
			int len = 0;
			int downloadProgress = 0;

			boolean downloadSuccess = false;
			client = new DefaultHttpClient();
			// Redirects are followed, so a package URL that redirects still downloads.
			client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
			File flag = new File(saveDir, TMP_NAME);
			try {
				HttpGet httpRequest = new HttpGet(url);
				HttpResponse httpResponse = (client instanceof HttpClient) ? HttpInstrumentation.execute((HttpClient) client, httpRequest)
						: client.execute(httpRequest);
				HttpEntity httpEntity = httpResponse.getEntity();
				int state = httpResponse.getStatusLine().getStatusCode();
				if (state == 200) {
					is = httpEntity.getContent();
					byte[] buffer = new byte[4096];
					File dir = new File(saveDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					fos = new FileOutputStream(flag);
					while ((len = is.read(buffer)) != -1) {
						// Cancellation is checked after each read; stopping leaves
						// downloadProgress below fileSize, so the file is not renamed.
						if (isCancelled()) {
							break;
						}
						fos.write(buffer, 0, len);
						downloadProgress += len;
						// Float division keeps the fraction: 2,048,000 of 4,096,000 bytes gives
						// 50; integer division would give 0 until the end.
						int progress = (int) ((float) downloadProgress / (float) fileSize * 100.0f);
						publishProgress(new Integer[]{progress});
					}
				} else {
					// On a non-200 status nothing is written, so no bytes count as downloaded.
					downloadProgress = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Streams and the connection manager are released whether the loop finished, was
				// cancelled or threw.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}

			// Exact equality with the server size is the completeness test; a read error
			// mid-stream leaves the count short and the result false.
			if (downloadProgress == fileSize) {
				File apk = new File(saveDir, APK_NAME);
				try {
					Runtime.getRuntime().exec("chmod 755 " + apk.getAbsolutePath());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The rename decides the result; if it fails, the temporary file stays and false
				// is returned.
				downloadSuccess = flag.renameTo(apk);
			}

			return downloadSuccess;
		}

		/**
		 * Runs on the UI thread. An automatic check that fails only shows the failure text,
		 * because message 4 is sent for manual checks alone.
		 */
		protected void onDownloadResult(Boolean result) {
			if (result) {
				tipText.setText(context.getResources().getText(R.string.download_success));
				// 下载完成，显示安装按钮或直接安装
				handler.sendEmptyMessage(3);
			} else {
				tipText.setText(context.getResources().getText(R.string.download_fail));
				if (manualCheck) {
					handler.sendEmptyMessage(4);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			percentText.setText("0%");
			tipText.setText(context.getResources().getText(R.string.download_in_progress));
		}

		/**
		 * values[0] is the whole percentage computed in downloadFile.
		 */
		protected void updateProgress(Integer... values) {
			progressBar.setProgress(values[0]);
			percentText.setText(values[0] + "%");
		}

	}

}
