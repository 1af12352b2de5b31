/*
 * Handles the order-success notice on the first app run for a user who has ordered a package. It
 * builds a dialog naming the region, carrier and ordered package. When the first-run condition
 * fails, it passes straight to next if the chain is running. Building the dialog clears the
 * first-run flag, so the notice is prepared at most once.
 */
package com.tm.uone.popwindow;

import android.content.Context;
import android.view.View;

import com.tm.uone.BrowserApp;
import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.ExitDialog2;

public class OrderSuccessPopWindow extends PopWindowHandler {
	private Context context;
	private boolean finishNotify = false;

	public OrderSuccessPopWindow(Context context) {
		this.context = context;
	}

	@Override
	public void show2(Context context, boolean finish) {
		this.context = context;
		this.finishNotify = finish;
		// The dialog is built only when this is the first run and an order exists. Every other
		// case goes to next, but only when finish is true.
		if (BrowserApp.isFirstRun()) {
			if (UserInfo.isOrdered()) {
				showOrderSuccessDialog();
			} else {
				if (next != null && finish) {
					next.show2(context, finish);
				}
			}
		} else {
			if (next != null && finish) {
				next.show2(context, finish);
			}
		}
	}
	
	private void showOrderSuccessDialog() {
			final ExitDialog2 dialog = new ExitDialog2(context);
	        dialog.setConfirmText(R.string.action_close);
	        dialog.setCancelText(R.string.ordersuccess_startplay);
	        dialog.setConfirmTextColor(context.getResources().getColor(R.color.history_do_color));
	        dialog.setCancelTextColor(context.getResources().getColor(R.color.titlebar_textcolor_press));
	        String regionCode = OrderCenterPrefs.getRegionCode();
	        String ispCode = OrderCenterPrefs.getIspCode();
			// The region and ISP codes are turned into a display name, which the message embeds
			// together with the ordered package name.
			String regionAndIsp = BrowserUtils.getRegionIspName(context, regionCode,ispCode);
			String orderedPackageName = OrderCenterPrefs.getOrderedPackageName();
			StringBuffer content = new StringBuffer().append("亲，您已开通[").append(regionAndIsp)
					.append("][").append(orderedPackageName).append("]")
					.append("，将为您切换至U玩套餐专属版面，马上开始流量包月之旅吧(\u0e05\u00b4\u03c9`\u0e05)");
	        dialog.setMessage(content.toString());
	        // The confirm button, labelled close, resets the home-page mode flag to 0 and exits
	        // the app when the context is a BrowserActivity. It does not continue the chain.
	        dialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThirdPartyStats.reportStat(context, "RemindPop1", "Switchpage", "关闭");
					if (context instanceof BrowserActivity) {
						AppPreferences.setHomepageModeFlag(0);
						((BrowserActivity)context).exitApp();
					}
				}
			});
	        // The cancel button, labelled start-play, is the path that dismisses the dialog and
	        // passes control on to next.
	        dialog.setCancelListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	ThirdPartyStats.reportStat(context, "RemindPop1", "Switchpage", "开始玩耍");
	                dialog.dismiss();
	                if (finishNotify) {
						if (next != null) {
							next.show2(context, finishNotify);
						}
					}
	            }
	        });
	        // Cleared as soon as the dialog is built, so later show2 calls take the not-first-run
	        // branch.
	        BrowserApp.setFirstRun(false);
	}
}
