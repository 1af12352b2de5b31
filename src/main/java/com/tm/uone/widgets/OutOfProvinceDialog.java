/*
 * Shows, on construction, an untitled notice that cannot be cancelled. The notice says the user
 * seems to be outside the stored region and names that region, looked up from OrderCenterPrefs.
 * Each of the two buttons records an event tagged with its own label, then dismisses. The cancel
 * button also sends a second analytics event. Nothing is returned to the caller, and the dialog
 * closes only through these buttons.
 */
package com.tm.uone.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NightModeUtils;
import com.umeng.analytics.MobclickAgent;

public class OutOfProvinceDialog {
	private TextView enterButton;
	private TextView cancelButton;

	public OutOfProvinceDialog(final Context context) {
        // Kept as a final local so both click handlers can close it.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialog_style).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.show();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_tip, null);
        dialog.setContentView(layout);

        // add text
        TextView tv = (TextView)layout.findViewById(R.id.txt_tip_dialog_msg);
        
        // The region name is resolved once at construction, so later region changes do not update
        // an open notice.
        String message = "小U发现亲好像出省啦，免流量仅限"+ BrowserUtils.getRegionName(OrderCenterPrefs.getRegionCode())+"省内，如您确已出省，不能免流哦！";
        tv.setText(message);
        
        // enter
        enterButton = (TextView)layout.findViewById(R.id.txt_tip_dialog_enter);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Both buttons log under the same category and action, and only the label tells
            	// which answer was chosen.
            	ThirdPartyStats.trackEvent(context, "RemindPop1", "out_of_range","我知道啦");
                dialog.dismiss();
            }
        });

        cancelButton = (TextView)layout.findViewById(R.id.txt_tip_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button sends the extra analytics event besides the shared tracking
				// call.
				MobclickAgent.onEvent(context, "OutProvince");
				ThirdPartyStats.trackEvent(context, "RemindPop1", "out_of_range","小U搞错啦");
				dialog.dismiss();
			}
		});
        
        NightModeUtils.addNightModeView(context, layout, R.id.ll_dialog_content);

	}
}
