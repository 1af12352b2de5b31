/*
 * Shows a non-cancelable progress dialog as soon as it is constructed, anchored to the bottom
 * center of the screen with a partly transparent background. Callers change its tip text with
 * setTip, check isShowing, and close it with dismiss, which prints any exception instead of
 * throwing it. The Context must be an Activity for the inflater cast.
 */
package com.tm.uone.ordercenter.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.R;

public class LoadingDialog {
	
	private final Dialog dialog;
	
	private TextView tipView;
	
	public LoadingDialog(Context context) {
		dialog = new Dialog(context, R.style.dialog_style);
		View contentView = ((Activity) context).getLayoutInflater()
				.inflate(R.layout.dialog_progress, null, false);
		ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(contentParams);
		// An alpha of 150 out of 255 makes the content background about 59% opaque.
		contentView.getBackground().setAlpha(150);
		Window mWindow = dialog.getWindow(); 
		WindowManager.LayoutParams params = mWindow.getAttributes();
		mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// With BOTTOM gravity, y is measured from the bottom edge, so the window sits 100 pixels
		// above the bottom of the screen.
		params.y = 100;
		mWindow.setAttributes(params);
		tipView = (TextView)contentView.findViewById(R.id.tipTextView);
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		dialog.show();
		// reference to the patch library's Hack class
		Class<Hack> hackClass = Hack.class;
	}

	public void dismiss() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			System.out.print(e.toString());
		}
	}
	
	public boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}
	
	public void setTip(String tip) {
		if (tipView != null) {
			tipView.setText(tip);
		}
	}
}
