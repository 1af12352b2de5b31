/*
 * Builds and shows, in its constructor, a dialog that warns a download was deleted and offers to
 * download it again. Cancel dismisses it; confirm only forwards the click to the listener from
 * setConfirmListener and leaves dismissal to the caller through dismissDialog.
 */
package com.tm.uone.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NightModeUtils;

public class SmsOrderDialog2 {

	private Dialog dialog;
	private Context context;
	private View.OnClickListener confirmListener;

	/**
	 * The context must be an Activity, and the dialog is visible as soon as construction ends.
	 */
	public SmsOrderDialog2(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog_style);
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_smsorder, null, false);
		dialog.setContentView(view);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is 80% of the display width, truncated: a 1080-pixel display gives 864.
		lp.width = (int) (BrowserUtils.getDisplayWidth((Activity) context) * 0.8);
		window.setAttributes(lp);
		dialog.show();

		TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tv_commit);
		tvDescription.setVisibility(View.VISIBLE);
		tvDescription.setText(context.getResources().getString(R.string.download_deleted_warn));
		tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvCancel.setText(context.getResources().getString(R.string.cancel));
		tvConfirm.setText(context.getResources().getString(R.string.download_deleted_redownload));
		// clickListener is already set here because field initializers run before the constructor
		// body.
		tvCancel.setOnClickListener(clickListener);
		tvConfirm.setOnClickListener(clickListener);

		NightModeUtils.addNightModeView(context, (View)view.findViewById(R.id.ll_dialog_content).getParent(), R.id.ll_dialog_content);
	}
	
	public void setConfirmListener(View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}
	
	/**
	 * Does nothing if the dialog was already dismissed.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				dismissDialog();
				break;
			case R.id.tv_commit:
				// Without a confirm listener the click does nothing and the dialog stays open.
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
				break;

			default:
				break;
			}

		}
	};
	

}
