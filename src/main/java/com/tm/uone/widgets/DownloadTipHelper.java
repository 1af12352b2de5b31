/*
 * Decides whether a download looks like an Android package and, if so, builds a tip dialog that
 * lets the user continue, cancel or stop future tips. shouldShowTip reads two stored preferences,
 * and each way of leaving the dialog writes the reminder preference back, so ticking the checkbox
 * makes later shouldShowTip calls return false.
 */
package com.tm.uone.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.util.NightModeUtils;

public class DownloadTipHelper {
	
	private ContinueCallback listener;
	
	public static interface ContinueCallback {
		public void onContinue();
	}
	
	public void setListener(ContinueCallback listener) {
		this.listener = listener;
	}

	public static boolean shouldShowTip(String url, String contentType, String contentDisposition) {

		int apkPopupMode = AppPreferences.getApkPopupMode();
		Boolean reminder = AppPreferences.isReminderForDownload();

		return apkPopupMode == 1 && reminder && ((url != null && url.trim().endsWith(".apk"))
				|| "application/vnd.android.package-archive".equalsIgnoreCase(contentType)
				|| (contentDisposition != null && contentDisposition.contains(".apk")));
	}

	public Dialog createTipDialog(Context context) {
		View dialogContainer = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_download_tip, null);
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(dialogContainer);

		TextView yesButton = (TextView) dialogContainer.findViewById(R.id.continue_download);
		TextView noButton = (TextView) dialogContainer.findViewById(R.id.cancel);
		final CheckBox noMoreReminder = (CheckBox) dialogContainer.findViewById(R.id.no_more_reminder);

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppPreferences.setReminderForDownload(!noMoreReminder.isChecked());
				// The listener is read at click time, so setListener may be called after the
				// dialog is built; without one, continuing only dismisses.
				if (listener != null) {
					listener.onContinue();
				}
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppPreferences.setReminderForDownload(!noMoreReminder.isChecked());
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					AppPreferences.setReminderForDownload(!noMoreReminder.isChecked());
				}
				// Returning false leaves the back key to the dialog's default handling, so it
				// still cancels after the preference is saved.
				return false;
			}
		});
		NightModeUtils.addNightModeView(context, dialogContainer, R.id.ll_dialog_content);
		return dialog;
	}

}
