/*
 * Shows a logout notice as a system-alert dialog built on the application context, so it can
 * appear without an activity. The dialog shows as soon as it is constructed. Both buttons share
 * one listener. That listener records a stats event whose label is the button's caption, then
 * either just closes the dialog, or opens BusinessActivity with userType 1 and then closes it.
 */
package com.tm.uone.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.ordercenter.ui.BusinessActivity;
import com.tm.uone.thirdparty.ThirdPartyStats;

public class ForceLogoutDialog {

    private Dialog dialog;
    /**
     * Picks the action by view id, so only tv_cancel and tv_commit do anything.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    ThirdPartyStats.onEvent(BrowserApp.getAppContext(), "RemindPop2", "forcelogout", "取消");
                    dismiss();
                    break;
                case R.id.tv_commit:
                    ThirdPartyStats.onEvent(BrowserApp.getAppContext(), "RemindPop2", "forcelogout", "重新登录");
                Intent intent = new Intent(BrowserApp.getAppContext(), BusinessActivity.class);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("userType", 1);
                BrowserApp.getAppContext().startActivity(intent);

                dismiss();
                break;
                default:
                    break;
            }
        }
    };

    public ForceLogoutDialog() {
        dialog = new AlertDialog.Builder(BrowserApp.getAppContext()).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window type is set to TYPE_SYSTEM_ALERT before show(), which lets a dialog built on
        // the application context display without an activity window.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        final Window window = dialog.getWindow();
        // The transparent window background lets the layout draw its own shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // The layout is set after show(), so the dialog does not replace it with its own default
        // content.
        window.setContentView(R.layout.dialog_smsorder);

        TextView titleView = (TextView)window.findViewById(R.id.tv_title);
        TextView descriptionView = (TextView)window.findViewById(R.id.tv_description);
        TextView confirmButton = (TextView)window.findViewById(R.id.tv_commit);
        TextView cancelButton = (TextView)window.findViewById(R.id.tv_cancel);

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(BrowserApp.getAppContext().getResources().getString(R.string.logout_nofity));
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(BrowserApp.getAppContext().getResources().getString(R.string.logout_warning));
        // The description is forced to 16 sp, whatever size the layout gives it.
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        confirmButton.setText(BrowserApp.getAppContext().getResources().getString(R.string.logout_relogin));
        confirmButton.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.titlebar_textcolor_press));
        cancelButton.setText(BrowserApp.getAppContext().getResources().getString(R.string.cancel));
        cancelButton.setTextColor(BrowserApp.getAppContext().getResources().getColor(R.color.download_grey_color));

        confirmButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
    }

    public void dismiss() {
        // Any exception from dismiss is swallowed, and the dialog is dismissed only while it is
        // showing.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {

        }
    }
}
