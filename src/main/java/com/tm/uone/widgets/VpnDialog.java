/*
 * Shows, on construction, an untitled dialog from the vpn layout, with the netset_dialog_message
 * string as its message. The caller attaches the OK action through setOkListener and closes the
 * dialog with dismiss; the OK button does not dismiss on its own.
 */
package com.tm.uone.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tm.uone.R;

public class VpnDialog {
	private final AlertDialog dialog;
	private TextView okButton;
	
	public VpnDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_vpn);

		TextView tv=(TextView) window.findViewById(R.id.dialog_content);
		// Html.fromHtml turns markup in the string resource into styled text.
		tv.setText(Html.fromHtml(context.getResources().getString(R.string.netset_dialog_message)));
		okButton = (TextView) window.findViewById(R.id.txt_ok);
	}
	
	public void setOkListener(View.OnClickListener listener) {
		if(okButton != null) {
			okButton.setOnClickListener(listener);
		}
	}
	
	public void dismiss() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
