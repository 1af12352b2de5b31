/*
 * Builds and shows, on construction, a dialog with cancel, commit and close controls and a
 * never-remind toggle. The caller attaches cancel and commit actions through setters and may set
 * the texts and a description. The close icon logs an event and dismisses. The toggle state is
 * saved as the pop_in_no_wifi_remind preference only when the dialog is dismissed, whatever path
 * dismisses it.
 */
package com.tm.uone.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.NightModeUtils;

public class SmsOrderDialog {

	/**
	 * Flipped by the check image and read only in the dismiss listener.
	 */
	private boolean neverRemindChecked = false;
	private final AlertDialog dialog;
	private TextView cancelButton;
	private TextView commitButton;
	private TextView descriptionView;
	private ImageView closeButton;
	private RelativeLayout neverRemindLayout;
	private ImageView checkBox;

	public SmsOrderDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		dialog = builder.create();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Shown first so the window exists; views are then looked up through the window after its
		// content is set.
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_smsorder);

		cancelButton = (TextView) window.findViewById(R.id.tv_cancel);
		commitButton = (TextView) window.findViewById(R.id.tv_commit);
		descriptionView = (TextView) window.findViewById(R.id.tv_description);
		LinearLayout.LayoutParams descParams = (LinearLayout.LayoutParams) descriptionView
				.getLayoutParams();
		// Sets a 5 dp bottom margin under the description, converted to pixels for this device.
		descParams.bottomMargin = AppUtils.dpToPx(context, 5);
		descriptionView.setLayoutParams(descParams);

		cancelButton.setTextColor(context.getResources().getColor(
				R.color.titlebar_textcolor_press));
		closeButton = (ImageView) window.findViewById(R.id.iv_close);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ThirdPartyStats.trackEvent(context, "RemindPop1", "Use_in_234g", "关闭");
				dismiss();
			}
		});
		neverRemindLayout = (RelativeLayout) window
				.findViewById(R.id.rl_never_remind);
		neverRemindLayout.setVisibility(View.VISIBLE);
		checkBox = (ImageView) window.findViewById(R.id.iv_check);
		// Each tap flips the state and swaps the background to the matching image. The event is
		// logged on every tap, whether checking or unchecking.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThirdPartyStats.trackEvent(context, "RemindPop1", "Use_in_234g",
						"我已了解，不再提醒");
				neverRemindChecked = !neverRemindChecked;
				if (neverRemindChecked) {
					((ImageView) v).setBackgroundDrawable(context
							.getResources().getDrawable(
									R.mipmap.check_square));
				} else {
					((ImageView) v).setBackgroundDrawable(context
							.getResources().getDrawable(
									R.mipmap.uncheck_square));
				}
			}

		});
		// Night mode is applied to the parent of the content container, not to the container
		// alone.
		NightModeUtils.addNightModeView(context,(View) window.findViewById(R.id.ll_dialog_content).getParent(),
				R.id.ll_dialog_content);
		// Because saving happens on dismiss, a checked box counts even when the user closes rather
		// than commits. Unchecking before dismiss writes nothing, and this code never sets the
		// preference back to false.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (neverRemindChecked) {
					AppPreferences.putBoolean("pop_in_no_wifi_remind",
							true, context);
				}
			}
		});
	}

	/**
	 * The listener only receives the click; it must call dismiss() itself to close the dialog.
	 */
	public void setCancelListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	public void setCommitListener(View.OnClickListener listener) {
		commitButton.setOnClickListener(listener);
	}

	/**
	 * Also makes the description view visible.
	 */
	public void setDescription(String description) {
		if (descriptionView != null) {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
		}
	}

	public void setCancelText(String text) {
		if (cancelButton != null) {
			cancelButton.setText(text);
		}
	}

	public void setCommitText(String text) {
		if (commitButton != null) {
			commitButton.setText(text);
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
