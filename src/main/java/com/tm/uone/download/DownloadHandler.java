/*
 * Handles a download request from the XWalk web view by asking the user to confirm it, then
 * passing it on to the download flow. onDownloadStart works out a file name and rejects an empty
 * one. It shows a restriction toast when the download-list preference is off and DownloadTipHelper
 * asks for a tip. Otherwise it chooses between an "already exists" dialog and a normal download
 * dialog, depending on whether DownloadDatabase already holds the URL. Both dialogs confirm the
 * same way: on mobile data, for a user that UserInfo.isInBussinessUnOrder matches, a
 * NetworkChangeDialog is built whose continue button starts the download; otherwise
 * startDownloadService runs at once. The two dialogs are kept in fields and reused across
 * requests.
 */
package com.tm.uone.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.DownloadNotifier;
import com.tm.uone.widgets.DownloadTipHelper;
import com.tm.uone.widgets.NetworkChangeDialog;

import org.xwalk.core.XWalkDownloadListener;

/**
 * download listener.
 */
public class DownloadHandler extends XWalkDownloadListener {

    /**
     * Hosts the dialogs and is cast to Activity for toasts, so it must be an Activity.
     */
    private Context context;
    /**
     * Created on first use and reused afterwards; its listeners are replaced on every call, so
     * they capture the latest URL, file name and type.
     */
    private SmsOrderDialog existDialog;
    private SmsOrderDialog downloadDialog;

    /**
     * Instantiates a new download handler.
     *
     * @param context the context
     */
    public DownloadHandler(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {
        // guessFileName combines the URL, the Content-Disposition header and the MIME type; an
        // empty result ends the request here with a toast.
        final String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        if (TextUtils.isEmpty(fileName)) {
            BrowserUtils.showToast((Activity) context, "文件有误");
            return;
        }

        // The restriction toast appears only when the preference is false (also its default) and
        // the tip helper matches; with the preference true, a dialog is always reached.
        if (!AppPreferences.getBoolean("download_list_is_open", context, false)
                && DownloadTipHelper.shouldShowTip(url, mimetype, contentDisposition)) {
            BrowserUtils.showToast((Activity) context, R.string.download_restriction);
        } else {
            // An existing record for the same URL means it was stored before, so the user is asked
            // before it is fetched again.
            boolean hasLoadInfo = DownloadDatabase.getInstance(context).hasLoadInfo(url);
            if (hasLoadInfo) {
                showExistDialog(url, fileName, mimetype);
            } else {
                showDownloadDialog(url, fileName, mimetype);
            }
        }

        Log.i("Lightning", "Downloading" + fileName);

    }

    /**
     * The MIME type comes from the URL extension first, and falls back to the page-supplied
     * mimetype when there is no extension or no mapping. For example, ".../a.apk" gets whatever
     * MimeTypeMap maps "apk" to, while a URL without an extension keeps mimetype. When
     * OrderCenterPrefs.getHasDownload() is 0, the request goes to StatementActivity with state 0
     * instead of the service; otherwise AppDownloadService is started with type 1 and a start tip
     * is shown.
     */
    private void startDownloadService(String url, String fileName, String mimetype) {
        String typeCode;

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(extension))
            typeCode = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        else
            typeCode = mimetype;

        if (TextUtils.isEmpty(typeCode))
            typeCode = mimetype;

        if (OrderCenterPrefs.getHasDownload() == 0) {
            Intent intent = new Intent(context, StatementActivity.class);
            intent.putExtra("state", 0);
            intent.putExtra("url", url);
            intent.putExtra("fileName", fileName);
            intent.putExtra("typeCode", typeCode);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            // Uses the application context, so starting the service does not depend on the calling
            // Activity.
            intent.setClass(BrowserApp.getAppContext(), AppDownloadService.class);
            intent.putExtra("type", 1);
            intent.putExtra("url", url);
            intent.putExtra("fileName", fileName);
            intent.putExtra("typeCode", typeCode);
            BrowserApp.getAppContext().startService(intent);
            DownloadNotifier.showStartTip(context);
        }
    }

    private void showExistDialog(final String url, final String fileName, final String typeCode) {
        try {
            if (existDialog == null) {
                existDialog = new SmsOrderDialog(context);
            }

            // Passes no title and the "exists" message as body, with cancel and OK labels and
            // colours taken from resources.
            existDialog.setContent(null, this.context.getResources().getString(R.string.dialog_download_exist),
                    this.context.getResources().getString(R.string.action_cancel), this.context.getResources().getColor(R.color.history_undo_color),
                    this.context.getResources().getString(R.string.action_ok), this.context.getResources().getColor(R.color.history_title1_color));
            existDialog.setTitlePadding(0, AppUtils.dpToPx(context, 20), 0, AppUtils.dpToPx(context, 30));
            existDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    existDialog.dismiss();

                }
            });
            // This dialog is dismissed right after either branch runs, so when a
            // NetworkChangeDialog is built it carries the decision alone.
            existDialog.setCommitListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BrowserUtils.isMobileConnected(BrowserApp.getAppContext())
                            && UserInfo.isInBussinessUnOrder()) {
                        final NetworkChangeDialog dialog = new NetworkChangeDialog(context, false);
                        dialog.setOnGoonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startDownloadService(url, fileName, typeCode);

                                dialog.dismiss();
                            }
                        });
                    } else {
                        startDownloadService(url, fileName, typeCode);
                    }
                    existDialog.dismiss();
                }
            });

            // Any exception while building the dialog is logged under "CommonDialog" and
            // swallowed, so a failed prompt simply drops the request.
            showExistOrderPop();
        } catch (Exception e) {
            CrashLogger.logError("CommonDialog", e.getMessage());
        }

    }

    /**
     * Calls show only when the dialog is not already visible, so repeated requests reuse one
     * window; exceptions from show are logged, not thrown.
     */
    private void showExistOrderPop() {
        try {
            if (!existDialog.isShowing()) {
                existDialog.show();
            }
        } catch (Exception e) {
            CrashLogger.logError("orderPop", e.getMessage());
        }
    }


    private void showDownloadDialog(final String url, final String fileName, final String typeCode) {

        try {
            if (downloadDialog == null) {
                downloadDialog = new SmsOrderDialog(context);
            }

            // Unlike the exists dialog, the message goes in the title slot and the body is null.
            downloadDialog.setContent(this.context.getResources().getString(R.string.dialog_download), null,
                    this.context.getResources().getString(R.string.action_cancel), this.context.getResources().getColor(R.color.history_do_color),
                    this.context.getResources().getString(R.string.action_download), this.context.getResources().getColor(R.color.history_title1_color));
            downloadDialog.setTitlePadding(0, AppUtils.dpToPx(context, 20), 0, AppUtils.dpToPx(context, 30));
            downloadDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.dismiss();

                }
            });

            downloadDialog.setCommitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BrowserUtils.isMobileConnected(BrowserApp.getAppContext())
                            && UserInfo.isInBussinessUnOrder()) {
                        final NetworkChangeDialog dialog = new NetworkChangeDialog(context, false);
                        dialog.setOnGoonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownloadService(url, fileName, typeCode);

                                dialog.dismiss();
                            }
                        });
                    } else {
                        startDownloadService(url, fileName, typeCode);
                    }

                    downloadDialog.dismiss();
                }
            });

            showDownloadOrderPop();
        } catch (Exception e) {
            CrashLogger.logError("CommonDialog", e.getMessage());
        }

    }

    private void showDownloadOrderPop() {

        try {
            if (!downloadDialog.isShowing()) {
                downloadDialog.show();
            }
        } catch (Exception e) {
            CrashLogger.logError("orderPop", e.getMessage());
        }

    }

}
