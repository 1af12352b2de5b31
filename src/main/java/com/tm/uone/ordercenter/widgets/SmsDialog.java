/*
 * A dialog that wraps an SMS validation view with fixed title and button text; it closes on the
 * close button and leaves the confirm action to the caller. Touching outside does not cancel it.
 */
package com.tm.uone.ordercenter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.util.NightModeUtils;

public class SmsDialog extends Dialog {

    private SmsValidateView smsView;

    private RelativeLayout closeLayout;

    private TextView confirmButton;

    public SmsDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_login, null);
        smsView = (SmsValidateView) v.findViewById(R.id.sms_login_layout);
        smsView.setBackgroundColor(context.getResources().getColor(R.color.white));
        // The SMS type and operate type are set here, so callers of getSmsView get a view that is
        // already configured.
        smsView.setSmsType(1);
        smsView.setOperateType(2);
        ((TextView) v.findViewById(R.id.tv_title)).setText("最后一次挽留T＿T");
        closeLayout = (RelativeLayout) v.findViewById(R.id.btn_close);
        confirmButton = (TextView) v.findViewById(R.id.btn_confirm);
        ((TextView) v.findViewById(R.id.et_phone_number)).setText("");
        confirmButton.setText("暂别");
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Registers the content layout with NightModeUtils before the view becomes the dialog's
        // content.
        NightModeUtils.addNightModeView(context,v,R.id.rl_dialog_content);
        setCanceledOnTouchOutside(false);
        setContentView(v);
    }

    public SmsValidateView getSmsView() {
        return smsView;
    }

    //最后一次弹窗 是否留下的处理点击事件由外层传入处理
    public void setConfirmListener(View.OnClickListener confirmListener) {
        // confirmButton is set only by the themed constructor, so this needs that constructor.
        confirmButton.setOnClickListener(confirmListener);
    }

    public void setPackageId(String packageId) {
        if (smsView != null) {
            smsView.setPackageId(packageId);
        }
    }

    /**
     * Builds no content: smsView and confirmButton stay null, so getSmsView returns null and
     * setPackageId does nothing.
     */
    public SmsDialog(Context context) {
        super(context);
    }
}
