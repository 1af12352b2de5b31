package com.tm.uone.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.util.NightModeUtils;

/**
 * Asks the user to sign in first: "sign in now" or "not now". Shown as soon as it is made.
 */
public class LoginDialog {
    private final AlertDialog dialog;
    private final TextView loginButton;
    private final TextView cancelButton;

    public LoginDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity, R.style.dialog_style).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_tip, null);
        dialog.setContentView(layout);
        ((TextView) layout.findViewById(R.id.txt_tip_dialog_msg)).setText("登录后才能参与推荐有奖，是否立即登录？");
        loginButton = (TextView) layout.findViewById(R.id.txt_tip_dialog_enter);
        loginButton.setText("立即登录");
        cancelButton = (TextView) layout.findViewById(R.id.txt_tip_dialog_cancel);
        cancelButton.setText(R.string.cancel_login);
        NightModeUtils.addNightModeView(activity, layout, R.id.ll_dialog_content);
    }

    public void setOnLoginClickListener(View.OnClickListener listener) {
        loginButton.setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
