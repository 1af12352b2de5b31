/*
 * A dialog that wraps an SMS validation view, with a close button and a confirm button. Only the
 * themed constructor inflates and wires the layout. With the one-argument constructor the fields
 * stay null, so the setters and getSmsView() rely on the themed one. The close button dismisses
 * the dialog, and the caller supplies the confirm action and reads the input through getSmsView().
 */
package com.tm.uone.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.ordercenter.widgets.SmsValidateView;
import com.tm.uone.util.NightModeUtils;

public class SmsLoginDialog extends Dialog {

    private SmsValidateView smsView;
    private RelativeLayout closeButton;
    private TextView confirmButton;
    private Context context;

    public SmsLoginDialog(Context context) {
        super(context);
    }

    public SmsLoginDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent and becomes the content only at the end, after the
        // night-mode view has been added to it.
        View layout = inflater.inflate(R.layout.dialog_login, null);

        smsView = ((SmsValidateView)layout.findViewById(R.id.sms_login_layout));
        smsView.setBackgroundColor(context.getResources().getColor(R.color.white));

        closeButton = (RelativeLayout)layout.findViewById(R.id.btn_close);
        confirmButton = (TextView)layout.findViewById(R.id.btn_confirm);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        NightModeUtils.addNightModeView(context, layout, R.id.rl_dialog_content);
        // A touch outside the dialog does not close it, which leaves the close button as the
        // on-screen way out.
        setCanceledOnTouchOutside(false);
        setContentView(layout);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        // Setting this before construction has finished, or after the one-argument constructor,
        // hits a null confirmButton.
        confirmButton.setOnClickListener(listener);
    }

    public SmsValidateView getSmsView() {
        return smsView;
    }
}
