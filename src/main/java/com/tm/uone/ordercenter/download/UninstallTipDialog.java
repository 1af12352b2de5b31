/*
 * Builds a two-button dialog whose fixed message text has apkName inserted into it. The left
 * button only dismisses the dialog. The right button dismisses it and then opens the system
 * uninstall screen for packageName through ApkUtils.uninstallApp. The dialog is returned without
 * being shown, so the caller must call show().
 */
package com.tm.uone.ordercenter.download;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.R;
import com.tm.uone.util.NightModeUtils;

public class UninstallTipDialog {
    public UninstallTipDialog() {
        Class<Hack> hackClass = Hack.class;
    }

    public Dialog createUninstallDialog(final Context context, final String packageName, final String apkName) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params from dialog_install_tip are not
        // applied; setContentView then attaches the view to the dialog.
        final View view = inflater.inflate(R.layout.dialog_install_tip, null);
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(view);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("\u5378\u8f7d\u5e94\u7528");

        TextView content = (TextView) view.findViewById(R.id.content);
        // Fixed text with apkName inserted before the closing suffix.
        content.setText("\u5982\u9700\u5b89\u88c5\u514d\u6d41\u7248\u5ba2\u6237\u7aef\uff0c\u8bf7\u5148\u5378\u8f7d\u624b\u673a\u4e2d\u5df2\u5b89\u88c5\u7684"
                + apkName + "\u5ba2\u6237\u7aef");

        TextView actionLeft = (TextView) view.findViewById(R.id.action_left);
        TextView actionRight = (TextView) view.findViewById(R.id.action_right);

        actionLeft.setOnClickListener(new View.OnClickListener() {
            {
                Class<Hack> hackClass = Hack.class;
            }

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        actionRight.setOnClickListener(new View.OnClickListener() {
            {
                Class<Hack> hackClass = Hack.class;
            }

            @Override
            public void onClick(View v) {
                // Dismissed before the uninstall screen opens, so the dialog does not remain
                // behind it.
                dialog.dismiss();
                //执行卸载软件的方法
                ApkUtils.uninstallApp(context, packageName);
            }
        });
        // Applied after the whole view is built; it targets the ll_dialog_content container in the
        // layout.
        NightModeUtils.addNightModeView(context, view, R.id.ll_dialog_content);
        return dialog;
    }
}
