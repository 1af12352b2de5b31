/*
 * Wraps an AlertDialog that asks whether to exit. The constructor shows it at once, installs the
 * layout and wires the cancel button, and the setters then adjust texts, colour and button
 * listeners. A static list tracks each instance from show until dismiss or window detach, so
 * dismissAll can close them all from anywhere.
 */
package com.tm.uone.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.util.NightModeUtils;

import java.util.ArrayList;
import java.util.List;

public class ExitDialog {
	/** The dialogs shown and not yet dismissed or detached, for dismissAll. */
	private static final List<AlertDialog> openDialogs = new ArrayList<AlertDialog>();

	private final AlertDialog dialog;
	private TextView exitButton, cancelButton;
	private TextView messageView;

	public ExitDialog(Context context) {
		// The context must be able to host a dialog window, since show() runs inside the
		// constructor; a failing show is only printed and setup continues.
		dialog = new AlertDialog.Builder(context).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				openDialogs.remove(dialog);
			}
		});
		final Window window = dialog.getWindow();
		try {
			dialog.show();
			openDialogs.add(dialog);
			// A window removed without dismiss (its activity destroyed) also leaves the list. The
			// decor view is fetched only after show(): fetched before, older releases fail the show.
			window.getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					openDialogs.remove(dialog);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The layout is set after show(), because AlertDialog installs its own content when first
		// shown and would replace anything set earlier.
		window.setContentView(R.layout.dialog_exit);
		exitButton = (TextView) window.findViewById(R.id.txt_exit_dialog_exit);
		cancelButton = (TextView) window.findViewById(R.id.txt_exit_dialog_cancel);
		messageView = (TextView) window.findViewById(R.id.textView2);
		// setCancelListener replaces this default dismiss outright; the exit button has no
		// listener until setExitListener is called.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		NightModeUtils.addNightModeView(context, (View)window.findViewById(R.id.ll_dialog_content).getParent(), R.id.ll_dialog_content);
	}

	public void setExitListener(final View.OnClickListener listener) {
		exitButton.setOnClickListener(listener);
	}

	public void setCancelListener(final View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	public void setMessage(int resID) {
		if (messageView != null) {
			messageView.setText(resID);
		}
	}
	
	public void setExitText(int resId) {
		if (exitButton != null) {
			exitButton.setText(resId);
		}
	}
	
	public void setExitTextColor(int color) {
		if (exitButton != null) {
			exitButton.setTextColor(color);
		}
	}
	
	public void setCancelText(int resId) {
		if (cancelButton != null) {
			cancelButton.setText(resId);
		}
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Dismisses every exit dialog still open, as after a logout done elsewhere.
	 */
	public static void dismissAll() {
		// Iterating over a copy is required: each dismiss runs the dismiss listener, which removes
		// from openDialogs and would break iteration over the live list.
		for (AlertDialog open : new ArrayList<AlertDialog>(openDialogs)) {
			open.dismiss();
		}
	}

}
