/*
 * Builds a non-cancelable exit dialog and shows it as soon as it is constructed, using a custom
 * layout. The setters then change the confirm and cancel TextViews and the message. Each setter
 * skips a view whose id was not found in the layout.
 */
package com.tm.uone.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.util.NightModeUtils;

public  class ExitDialog2  {

    private TextView confirmButton;
    private TextView cancelButton;
    private TextView messageView;
    private final AlertDialog dialog;

    public ExitDialog2(final Context context) {
        dialog = new AlertDialog.Builder(context).create();
        // The feature must be requested before any content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = dialog.getWindow();
        dialog.setCancelable(false);
        // show() comes before setContentView because the dialog installs its own content when it
        // is first shown, which would replace a layout set earlier.
        dialog.show();
        window.setContentView(R.layout.dialog_exit);

        confirmButton = (TextView)window.findViewById(R.id.txt_exit_dialog_exit);
        cancelButton = (TextView)window.findViewById(R.id.txt_exit_dialog_cancel);
        messageView = (TextView) window.findViewById(R.id.textView2);

        // The night-mode overlay is attached to the parent of the content container, with that
        // container's id.
        NightModeUtils.addNightModeView(context,(View) window.findViewById(R.id.ll_dialog_content).getParent(),R.id.ll_dialog_content);

    }

    public void setConfirmListener(View.OnClickListener listener) {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(listener);
        }
    }

    public void setCancelListener(View.OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(listener);
        }
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setConfirmText(int resId) {
        if (confirmButton != null) {
            confirmButton.setText(resId);
        }
    }

    public void setConfirmTextColor(int color) {
        if (confirmButton != null) {
            confirmButton.setTextColor(color);
        }
    }

    public void setCancelText(int resId) {
        if (cancelButton != null) {
            cancelButton.setText(resId);
        }
    }

    public void setCancelTextColor(int color) {
        if (cancelButton != null) {
            cancelButton.setTextColor(color);
        }
    }

    public void dismiss() {
        // Dismisses only while the dialog is showing, so calling this twice is harmless.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
