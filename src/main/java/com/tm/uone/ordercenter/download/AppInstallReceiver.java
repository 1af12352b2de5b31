/*
 * Relays the system's package add, replace and remove broadcasts as app-level broadcasts, each
 * carrying the package name under "PACKAGE_NAME". An install or an upgrade both become
 * ACTION_APP_INSTALLED. A removal first deletes the matching DownloadDatabase record, unless that
 * record's state is 2 or 3, and then sends ACTION_APP_UNINSTALLED.
 */
package com.tm.uone.ordercenter.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.log.CrashLogger;

public class AppInstallReceiver extends BroadcastReceiver {

    public AppInstallReceiver() {
        Class<Hack> hackClass = Hack.class;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The data Uri has the form "package:<name>", so the scheme-specific part is the bare
        // package name. That name is also the key used to look up records in DownloadDatabase.
        String packageName = intent.getData().getSchemeSpecificPart();
        CrashLogger.logDebug("tag","action received : ",action,", packageName = ",packageName);
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // 应用安装后，发起广播
            Intent broadcast = new Intent("ACTION_APP_INSTALLED");
            broadcast.putExtra("PACKAGE_NAME", packageName);
            context.sendBroadcast(broadcast);
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // 应用升级后，发起广播
            Intent broadcast = new Intent("ACTION_APP_INSTALLED");
            broadcast.putExtra("PACKAGE_NAME", packageName);
            context.sendBroadcast(broadcast);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // 应用卸载后，发起广播
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            if (DownloadDatabase.getInstance(context).hasLoadInfo(packageName)) {
                int state = DownloadDatabase.getInstance(context).getLoadInfoByUrl(packageName).getState();
                // A record in state 2 or 3 is kept, and the method returns without sending the
                // uninstall broadcast.
                if (state == 3 || state == 2) {
                    CrashLogger.logDebug("tag",(Object) "hasLoadInfo, but in task ");
                    return;
                }
                DownloadDatabase.getInstance(context).deleteByUrl(packageName);
                CrashLogger.logDebug("tag",(Object) "hasLoadInfo, deleted ");
            }

            Intent broadcast = new Intent("ACTION_APP_UNINSTALLED");
            broadcast.putExtra("PACKAGE_NAME", packageName);
            context.sendBroadcast(broadcast);
        }
    }

}
