/*
 * Shows a message dialog with a title, a description, an optional close icon, and either a
 * cancel/commit button row or a single button. It is built and shown in the constructor at 80% of
 * the display width and stays non-cancelable until setCancelable is called. The button setters
 * switch modes: cancel and commit text setters show twoButtonLayout and hide oneButtonView, and
 * the one-button setters do the reverse, so the last of these calls decides which buttons appear.
 * Title and description setters hide their view for empty text or resource id 0. The setContent
 * and setSingleButton methods run these setters in a fixed order.
 */
package com.tm.uone.ordercenter.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.R;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NightModeUtils;

public class SmsOrderDialog {
	
	/**
	 * Not final; show() can display this same dialog again after dismiss.
	 */
	private Dialog dialog;
	
	private TextView titleView, descriptionView, cancelView, 
			commitView, oneButtonView;
	
	private ImageView closeView;
	
	private View twoButtonLayout;
	
	public SmsOrderDialog(Context context) {
		dialog = new Dialog(context, R.style.dialog_style);
		View contentView = ((Activity) context).getLayoutInflater()
				.inflate(R.layout.dialog_smsorder, null, false);
		titleView = (TextView) contentView.findViewById(R.id.tv_title);
		descriptionView = (TextView) contentView.findViewById(R.id.tv_description);
		cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
		commitView = (TextView) contentView.findViewById(R.id.tv_commit);
		oneButtonView = (TextView) contentView.findViewById(R.id.tv_onebtn);
		closeView = (ImageView) contentView.findViewById(R.id.iv_close);
		twoButtonLayout = contentView.findViewById(R.id.twobtn_layout);
        NightModeUtils.addNightModeView(context, contentView, R.id.ll_dialog_content);
		dialog.setContentView(contentView);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		int width = BrowserUtils.getDisplayWidth((Activity) context);
		// Width is 80% of the display width, truncated; for example, 1080 pixels gives 864.
		lp.width = (int) (width*0.8);
		dialogWindow.setAttributes(lp);
		// Back presses are ignored until setCancelable(true) is called.
		dialog.setCancelable(false);
		dialog.show();
		// reference to the patch library's Hack class
		Class<Hack> hackClass = Hack.class;
	}
	
	public void setCancelListener(View.OnClickListener listener) {
		if (cancelView != null) {
			cancelView.setOnClickListener(listener);
		}
	}
	
	public void setCancelText(String text) {
		if (cancelView != null) {
			// Any cancel or commit text switches the dialog to two-button mode.
			twoButtonLayout.setVisibility(View.VISIBLE);
			oneButtonView.setVisibility(View.GONE);
			cancelView.setText(text);
		}
	}
	
	public void setCancelText(int textId) {
		if (cancelView != null) {
			twoButtonLayout.setVisibility(View.VISIBLE);
			oneButtonView.setVisibility(View.GONE);
			cancelView.setText(textId);
		}
	}

	public void setCancelTextColor(int color) {
		if (cancelView != null) {
			cancelView.setTextColor(color);
		}
	}
	
	public void setCommitListener(View.OnClickListener listener) {
		if (commitView != null) {
			commitView.setOnClickListener(listener);
		}
	}
	
	public void setCommitText(String text) {
		if (commitView != null) {
			twoButtonLayout.setVisibility(View.VISIBLE);
			oneButtonView.setVisibility(View.GONE);
			commitView.setText(text);
		}
	}

	public void setCommitText(int textId) {
		// A resource id of 0 is skipped, leaving both the commit text and the button mode
		// unchanged; setCancelText(int) has no such check.
		if (commitView != null && textId != 0) {
			twoButtonLayout.setVisibility(View.VISIBLE);
			oneButtonView.setVisibility(View.GONE);
			commitView.setText(textId);
		}
	}
	
	public void setCommitTextColor(int color) {
		// A color of 0 is skipped here, so 0 means "keep the current color"; setCancelTextColor
		// applies 0 as given.
		if (commitView != null && color != 0) {
			commitView.setTextColor(color);
		}
	}
	
	public void setTitle(String text) {
		if (titleView != null) {
			// TextUtils.isEmpty treats both null and "" as empty, so either one hides the title.
			if (!TextUtils.isEmpty(text)) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(text);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
	}
	
	public void setTitle(int textId) {
		if (titleView != null) {
			if (textId != 0) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(textId);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
	}

	public void setDescription(String text) {
		if (descriptionView != null) {
			if (!TextUtils.isEmpty(text)) {
				descriptionView.setVisibility(View.VISIBLE);
				descriptionView.setText(text);
			} else {
				descriptionView.setVisibility(View.GONE);
			}
		}
	}

	public void setDescription(String text, int gravity) {
		if (descriptionView != null) {
			if (!TextUtils.isEmpty(text)) {
				descriptionView.setVisibility(View.VISIBLE);
				descriptionView.setText(text);
				descriptionView.setGravity(gravity);
			} else {
				descriptionView.setVisibility(View.GONE);
			}
		}
	}

	public void setDescription(int textId) {
		if (descriptionView != null) {
			if (textId != 0) {
				descriptionView.setVisibility(View.VISIBLE);
				descriptionView.setText(textId);
			} else {
				descriptionView.setVisibility(View.GONE);
			}
		}
	}

	public void setTitlePadding(int left, int top, int right, int bottom) {
		if (titleView != null) {
			titleView.setPadding(left, top, right, bottom);
		}
	}
	
	public void setTitlePadding(int padding) {
		if (titleView != null) {
			titleView.setPadding(padding, padding, padding, padding);
		}
	}
	
	public void ellipsizeTitle() {
		if (titleView != null) {
			titleView.setSingleLine(true);
			// Keeps the title on one line and cuts off overflow with an ellipsis at the end;
			// valueOf("END") gives TruncateAt.END.
			titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		}
	}
	
	public void setOneButtonText(String text) {
		if (oneButtonView != null) {
			twoButtonLayout.setVisibility(View.GONE);
			oneButtonView.setVisibility(View.VISIBLE);
			oneButtonView.setText(text);
		}
	}

	public void setOneButtonText(int textId) {
		if (oneButtonView != null) {
			twoButtonLayout.setVisibility(View.GONE);
			oneButtonView.setVisibility(View.VISIBLE);
			oneButtonView.setText(textId);
		}
	}

	/**
	 * Setting the color also switches to single-button mode, just as the text setters do.
	 */
	public void setOneButtonTextColor(int color) {
		if (oneButtonView != null) {
			twoButtonLayout.setVisibility(View.GONE);
			oneButtonView.setVisibility(View.VISIBLE);
			oneButtonView.setTextColor(color);
		}
	}

	public void setOneButtonListener(View.OnClickListener listener) {
		if (oneButtonView != null) {
			oneButtonView.setOnClickListener(listener);
		}
	}

	/**
	 * Giving a close listener is what makes the close icon visible; hideClose hides it again.
	 */
	public void setCloseListener(View.OnClickListener listener) {
		if (closeView != null) {
			closeView.setVisibility(View.VISIBLE);
			closeView.setOnClickListener(listener);
		}
	}
	
	public void dismiss() {
		// Any exception from dismiss is caught and printed to standard output.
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
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		if (dialog != null) {
			dialog.setOnDismissListener(listener);
		}
	}
	
	public void setCancelable(boolean cancelable) {
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}
	
	public void hideClose() {
		// The check is on the dialog, not on closeView.
		if (dialog != null) {
			closeView.setVisibility(View.GONE);
		}
	}
	
	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}
	
	/**
	 * Runs in this order: title, title padding reset to 0, description, then cancel and commit
	 * texts (which switch to two-button mode), then the two colors. Because of the check in
	 * setCommitTextColor, a commitTextColor of 0 keeps the existing commit color.
	 */
	public void setContent(String title, String description, String cancel, int cancelTextColor, String commit, int commitTextColor) {
		setTitle(title);
		setTitlePadding(0);
		setDescription(description);
		setCancelText(cancel);
		setCommitText(commit);
		setCancelTextColor(cancelTextColor);
		setCommitTextColor(commitTextColor);
	}
	
	public void setContent(String title, String description, String cancel, String commit) {
		setTitle(title);
		setTitlePadding(0);
		setDescription(description);
		setCancelText(cancel);
		setCommitText(commit);
	}
	
	/**
	 * Uses resource ids; setCommitText(int) skips id 0, while setTitle and setDescription hide
	 * their views for id 0.
	 */
	public void setContent(int title, int description, int cancel, int cancelTextColor, int commit, int commitTextColor) {
		setTitle(title);
		setTitlePadding(0);
		setDescription(description);
		setCancelText(cancel);
		setCommitText(commit);
		setCancelTextColor(cancelTextColor);
		setCommitTextColor(commitTextColor);
	}
	
	/**
	 * Same sequence as setContent, but it ends in single-button mode with the given text and
	 * color.
	 */
	public void setSingleButton(String title, String description, String btn, int btnTextColor) {
		setTitle(title);
		setTitlePadding(0);
		setDescription(description);
		setOneButtonText(btn);
		setOneButtonTextColor(btnTextColor);
	}
	
	public void setSingleButton(int title, int description, int btn, int btnTextColor) {
		setTitle(title);
		setTitlePadding(0);
		setDescription(description);
		setOneButtonText(btn);
		setOneButtonTextColor(btnTextColor);
	}
}
