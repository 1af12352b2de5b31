/*
 * Builds and shows, from its constructor, a title-less dialog with four clickable text views. One
 * shared click listener logs a ThirdPartyStats event for each, then opens BusinessActivity, hands
 * off to the caller's continue listener, or dismisses. With isOnService the window becomes a
 * system alert so it can appear without an activity window.
 */
package com.tm.uone.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.ui.BusinessActivity;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NightModeUtils;

public class NetworkChangeDialog{
    private Context context;
    private Dialog dialog;
    private View.OnClickListener goonListener;
    public NetworkChangeDialog(Context context, boolean isOnService) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window type is changed before show(); a system alert window needs the
        // system-alert-window permission but no activity token.
        if(isOnService)
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown and would replace content set earlier.
        dialog.show();
        window.setContentView(R.layout.dialog_network_change);
        TextView tvLogin = (TextView)window.findViewById(R.id.tv_login);
        TextView tvKnowtraffic = (TextView)window.findViewById(R.id.tv_knowtraffic);
        TextView tvGoon = (TextView)window.findViewById(R.id.tv_goon);
        TextView tvCancel = (TextView)window.findViewById(R.id.tv_cancel);

        // clickListener is a field initializer, so it is already set when the constructor body
        // reaches these calls.
        tvLogin.setOnClickListener(clickListener);
        tvKnowtraffic.setOnClickListener(clickListener);
        tvGoon.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);

        NightModeUtils.addNightModeView(context, (View) window.findViewById(R.id.ll_dialog_content).getParent(), R.id.ll_dialog_content);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_login:
                    ThirdPartyStats.onEvent(context, "Download", "Network", "立即登录");
                    // A logged-in user only gets a toast and the dialog stays open; otherwise
                    // BusinessActivity opens with userType 1 and the dialog closes.
                    if(UserInfo.isLogin()){
                        BrowserUtils.showToast(context, "已经登录了哦");
                    }else {
                        Intent intent = new Intent(context, BusinessActivity.class);
                        intent.putExtra("userType", 1);
                        // Starting an activity from a context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        if(!(context instanceof Activity))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        dismiss();
                    }
                    break;
                case R.id.tv_knowtraffic:
                    ThirdPartyStats.onEvent(context, "Download", "Network", "了解业务");
                    Intent intent = new Intent(context, BusinessActivity.class);
                    if(!(context instanceof Activity))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    dismiss();
                    break;
                case R.id.tv_goon:
                    // This button never dismisses; closing is left to the listener, and without
                    // one only the event is logged.
                    if(goonListener!=null){
                        goonListener.onClick(v);
                    }
                    ThirdPartyStats.onEvent(context, "Download", "Network", "继续");
                    break;
                case R.id.tv_cancel:
                    ThirdPartyStats.onEvent(context, "Download", "Network", "取消");
                    dismiss();
                    break;
            }
        }
    };

    public void setOnGoonClickListener(View.OnClickListener listener){
        this.goonListener = listener;
    }

    public void dismiss(){
        if(dialog!=null&&dialog.isShowing())
        dialog.dismiss();
    }
}
