/*
 * Builds and shows, on construction, an untitled dialog that cannot be cancelled. It fills the
 * shared tip layout with a fixed confirm message, a cancel button that only dismisses, and a clear
 * button whose action the caller attaches through setClearListener.
 */
package com.tm.uone.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.util.NightModeUtils;

public class ClearConfirmDialog {
	private AlertDialog dialog;
	private TextView cancelButton;
	private TextView clearButton;

	@SuppressWarnings("deprecation")
	public ClearConfirmDialog(final Context context) {
		// The dialog is shown before its content is set; setContentView then replaces the
		// AlertDialog's own layout with the inflated tip layout.
		dialog = new AlertDialog.Builder(context, R.style.dialog_style)
				.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.show();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_tip, null);
		dialog.setContentView(layout);

		// add text
		TextView tv = (TextView) layout.findViewById(R.id.txt_tip_dialog_msg);
		String message = "确定清除所选数据？";
		tv.setText(message);
		tv.setTextColor(context.getResources().getColor(R.color.titlebar_textcolor_normal));

		// In this layout the view with the enter id serves as cancel, and the one with the cancel
		// id serves as clear.
		cancelButton = (TextView) layout
				.findViewById(R.id.txt_tip_dialog_enter);
		cancelButton.setText("取消");
		cancelButton.setTextColor(context.getResources().getColor(R.color.applist_cpitem_desccolor));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		clearButton = (TextView) layout
				.findViewById(R.id.txt_tip_dialog_cancel);
		clearButton.setText("清除");

		NightModeUtils.addNightModeView(context, layout,
				R.id.ll_dialog_content);

	}

	/**
	 * The clear listener is not wrapped with a dismiss, so it has to call dismiss() itself to
	 * close the dialog.
	 */
	public void setClearListener(View.OnClickListener listener) {
		clearButton.setOnClickListener(listener);
	}

	/**
	 * Does nothing when the dialog is already closed, so it can be called more than once.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
