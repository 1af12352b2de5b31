package com.tm.uone.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.tm.uone.R;
import com.tm.uone.download.DownloadManagementActivity;
import com.tm.uone.util.BrowserUtils;

/**
 * Tells the user that a download has been handed to the download service: a short tip when it
 * starts straight away, or, after the download statement was agreed to, a dialog that also leads
 * to the downloads screen.
 */
public class DownloadNotifier {

    public static void showStartTip(Context context) {
        BrowserUtils.showToast(context, R.string.download_pending);
    }

    public static Dialog showDownloadDialog(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.download_started_message)
                .setNegativeButton(R.string.iknow, null)
                .setPositiveButton(R.string.goimmediately, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, DownloadManagementActivity.class));
                    }
                })
                .show();
    }
}
