/*
 * Runs the download service that owns a single DownloadListener and drives it from start-command
 * intents whose "type" extra selects the action: create the manager, add or re-add tasks, pause
 * running tasks, tear down, or swap the listener's observer. Bound clients reach the same manager
 * through DownloadBinder. Every branch except the create one (0) and teardown (10) does nothing
 * until a type-0 command has created downloadManager. hasPendingTip carries across calls, so a
 * pause without a tip can be followed by a later tip request.
 */
package com.tm.uone.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.tm.uone.BrowserApp;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.widgets.NetworkChangeDialog;

import java.util.List;

@SuppressLint("NewApi")
public class AppDownloadService extends Service {

	/**
	 * Returned unchanged by every onBind call, so all bound clients share one binder and therefore
	 * one downloadManager.
	 */
	private DownloadBinder binder = new DownloadBinder();
	/**
	 * Created lazily by a type-0 command or by registerObserver, and read by both the binder and
	 * onStartCommand.
	 */
	private DownloadListener downloadManager;

	public class DownloadBinder extends Binder {
		public void startDownload2() {
			CrashLogger.logDebug("Download", (Object) "startDownload() executed");
		}

		/**
		 * If downloadManager is still null, setListener throws a NullPointerException, which the
		 * catch turns into creating the manager and then attaching the observer.
		 */
		public void registerObserver(DownloadListener2 observer) {
			try {
				downloadManager.setListener(observer);
			} catch (Exception e) {
				downloadManager = new DownloadListener(AppDownloadService.this);
				downloadManager.setListener(observer);
			}
		}

		public void stopAll() {
			if (downloadManager != null) {
				downloadManager.stopAll();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing "type" extra yields -1, which matches no case, so the intent is ignored.
			switch (intent.getIntExtra("type", -1)) {
			case 0:
				if (downloadManager == null) {
					downloadManager = new DownloadListener(this);
				}
				break;

			case 1:
				if (downloadManager != null) {
					String url = intent.getStringExtra("url");
					String typeCode = intent.getStringExtra("typeCode");
					String fileName = intent.getStringExtra("fileName");
					int type = DownloadTask.detectType(typeCode, fileName);
					// Deleting first means a URL that is already queued is replaced instead of
					// duplicated.
					downloadManager.deleteDownloadTask(url);
					downloadManager.addTaskFromArgs(new Object[] {
							url, fileName, type });
				}
				break;

			case 9:

				if (downloadManager != null) {
					boolean isNew = false;
					int j = 0;
					// Stops every task in state 2 or 7 and counts them in j; a non-zero count sets
					// the tip flag.
					for (int i = 0; i < downloadManager.getTaskCount(); i++) {
						switch (downloadManager.getTaskList().get(i).getLoadInfo().getState()) {
						case 2:
						case 7:
							j++;
							downloadManager.getTaskList().get(i).stopTask();
							break;
						} 
					}
					if (j > 0) {
						hasPendingTip = true;
					}

					isNew = intent.getBooleanExtra("isNeedTip", false);

					// The tip only applies when the caller asked for it, an earlier pause left the
					// flag set, and the user check passes; the flag is then cleared so it is
					// consumed once.
					if (isNew && hasPendingTip && UserInfo.isInBussinessUnOrder()) {

						final NetworkChangeDialog dialog = new NetworkChangeDialog(this, true);
						dialog.setOnGoonClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// On confirmation, restarts every task currently in state 3 and
								// then closes the dialog.
								for (int i = 0; i < downloadManager.getTaskCount(); i++) {
									switch (downloadManager.getTaskList().get(i).getLoadInfo().getState()) {
									case 3:
										downloadManager.getTaskList().get(i).startTask();
										break;
									}
								}

								dialog.dismiss();
							}
						});

						hasPendingTip = false;

					}

				}
				break;
			case 10:
				if (downloadManager != null) {
					downloadManager.release();
				}
				// The database is closed and the service stopped even when no manager exists.
				DownloadDatabase.getInstance(BrowserApp.getAppContext()).close();
				stopSelf();
				DownloadUtil.cleanUp();
				break;
			case 100:
				if (downloadManager != null) {
					DownloadListener2 observer = (DownloadListener2) intent.getSerializableExtra("observer");
					downloadManager.setListener(observer);
				}
				break;
			case 101:
				if (downloadManager != null) {
					final List<String> urlList = intent.getStringArrayListExtra("urlList");
					final String originalUrl = intent.getStringExtra("orginalUrl");
					new Thread(new Runnable() {
						@Override
						public void run() {

							// Runs off the main thread. Each URL is saved as its list index plus
							// its URL extension, so index 3 of a ".jpg" URL becomes "3.jpg". The
							// MIME type stays null when the extension is empty.
							for (int i = 0; i < urlList.size(); i++) {
								String url = urlList.get(i);
								String contentDisposition = null;
								String mimetype = null;
								String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
								String extension = MimeTypeMap.getFileExtensionFromUrl(url);
								if (!TextUtils.isEmpty(extension)) {
									mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
								}

								String temp = i + "." +extension;
								int type = DownloadTask.detectType(mimetype, temp);

								downloadManager.deleteDownloadTask(url);

								downloadManager.addTaskFromArgs(url, temp, type, i, originalUrl);

							}

						}
					}).start();
				}

			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean hasPendingTip = false;

}
