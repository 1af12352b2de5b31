/*
 * Runs as a started, unbound Android service that forwards download commands to one
 * DownloadTaskManager created in onCreate. Each start intent carries an integer "type" extra that
 * selects start, pause, cancel or stop-all, with the task or package name read from further
 * extras.
 */
package com.tm.uone.ordercenter.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppDownloadService extends Service {

    private DownloadTaskManager taskManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so commands arrive only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taskManager = new DownloadTaskManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // This is -1 when the extra is absent, which matches no case, so such an intent does
            // nothing.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 0:
                    if (taskManager == null) taskManager = new DownloadTaskManager(AppDownloadService.this);
                    break;
                case 1:
                    DownloadTaskInfo taskInfo = intent.getParcelableExtra("taskInfo");
                    taskManager.startDownload(taskInfo);
                    break;
                case 9:
                    String packageName = intent.getStringExtra("packageName");
                    taskManager.pauseDownload(packageName);
                    break;
                case 13:
                    packageName = intent.getStringExtra("packageName");
                    taskManager.cancelDownload(packageName);
                    break;
                case 10:
                    taskManager.stopAllDownloads();
                    // Once every task is stopped, the service ends itself.
                    stopSelf();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
