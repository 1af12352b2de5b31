/*
 * Checks the user's traffic usage and warns when it has reached the warning or overage level, as a
 * step in the pop-window chain. show2 decides whether to query. requestTrafficUsage interprets the
 * result, and showTrafficWarning builds the matching dialog. The static sShown flag records that
 * the check finished: it is set on dismiss or when no warning is needed, and cleared on error so a
 * later call retries. With finishNotify set, each outcome leads on to next.
 */
package com.tm.uone.popwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.tm.uone.R;
import com.tm.uone.ordercenter.entity.TrafficUsageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.TrafficInquiry;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.usercenter.TrafficHelpActivity;
import com.tm.uone.util.BrowserUtils;

public class TrafficWarningPopWindow extends PopWindowHandler {
	public static final int STATUS_NONE = 0;
	/**
	 * 预警
	 */
	public static final int STATUS_WARNING = 1;
	/**
	 * 超速
	 */
	public static final int STATUS_OVERAGE = 2;
	
	private Context context;
	private boolean finishNotify = false;
	/**
	 * Static, so it is shared by every instance. Once true, chained calls skip the query.
	 */
	private static boolean sShown = false;

	public TrafficWarningPopWindow(Context context) {
		this.context =context;
	}
	
	@Override
	public void show2(Context context, boolean finishNotify) {
		this.context =context;
		this.finishNotify = finishNotify;
		// A completed check is skipped only while chaining. A direct call with finishNotify false
		// can query again.
		if (sShown && finishNotify) {
			if (next != null) {
				next.show2(context, finishNotify);
			}
		} else if (UserInfo.isTrafficDiaplay() && OrderCenterPrefs.getLimitTrafficFlow() == 0 ) {
			requestTrafficUsage();
		} else if (finishNotify) {
			if (next != null) {
				next.show2(context, finishNotify);
			}
		}
	}
	
	public void requestTrafficUsage() {
		TrafficInquiry mInquiry = new TrafficInquiry();
		mInquiry.setListener(new TrafficInquiry.TrafficCallback() {

			@Override
			public void onSuccess(TrafficUsageInfo info) {
				// A null result continues the chain without marking shown.
				if (info == null) {
					if (finishNotify) {
						if (next != null) {
							next.show2(context, finishNotify);
						}
					}
					return;
				}
				int flowStatus = info.getFlowStatus();
				// Only statuses 1 (warning) and 2 (overage) build a dialog. Status 0 or any other
				// value counts as checked with nothing to show.
				if (flowStatus == STATUS_WARNING || flowStatus == STATUS_OVERAGE) {
					try {
						showTrafficWarning(info);
					} catch (Exception e) {
						System.out.print(e.toString());
					}
				} else {
					sShown = true;
					if (finishNotify) {
						if (next != null) {
							next.show2(context, finishNotify);
						}
					}
				}
			}

			@Override
			public void onError(int errorCode, String desc) {
				// Kept false so a later show2 repeats the inquiry instead of skipping it.
				sShown = false;
				if (finishNotify) {
					if (next != null) {
						next.show2(context, finishNotify);
					}
				}
			}
		});
		mInquiry.executeTask();
	}
	
	private void showTrafficWarning(TrafficUsageInfo info) {
		final SmsOrderDialog dialog = new SmsOrderDialog(context);
		dialog.setCancelable(true);
		dialog.setTitle(context.getResources().getString(R.string.traffic_warning_title));
		StringBuffer content = new StringBuffer();
		// Overage gets a single button that opens TrafficHelpActivity.
		if (info.getFlowStatus() == STATUS_OVERAGE) {
			dialog.setDescription(content.append(context
					.getResources().getString(R.string.traffic_overage_content))
					.toString());
			dialog.setOneButtonText(context
					.getResources().getString(R.string.traffic_overage_btn));
			dialog.setOneButtonTextColor(context
					.getResources().getColor(R.color.titlebar_textcolor_press));
			dialog.setOneButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ThirdPartyStats.reportStat(context, "RemindPop1", "Flowwarn", "马上查看");
					Intent intent = new Intent(context,
							TrafficHelpActivity.class);
					context.startActivity(intent);
					dialog.dismiss();
				}
			});
		} else if (info.getFlowStatus() == STATUS_WARNING) {
			// The warning text wraps the percentage from calcPercent between two resource strings.
			// A percent of 85 reads as content1 + "85%" + content2.
			int percent = BrowserUtils.calcPercent(info.getFlowSize(),
					info.getTotalSize());
			dialog.setDescription(content
					.append(context.getResources()
							.getString(R.string.traffic_warning_content1))
					.append(percent)
					.append("%")
					.append(context.getResources()
							.getString(R.string.traffic_warning_content2))
					.toString());
			dialog.setCancelText(context.getResources().getString(
					R.string.iknow));
			dialog.setCancelTextColor(context.getResources().getColor(
					R.color.titlebar_textcolor_press));
			dialog.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ThirdPartyStats.reportStat(context, "RemindPop1", "Flowwarn", "我知道了");
					dialog.dismiss();
				}
			});
			dialog.setCommitText(context.getResources().getString(
					R.string.goimmediately));
			dialog.setCommitTextColor(context.getResources().getColor(
					R.color.titlebar_textcolor_press));
			dialog.setCommitListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ThirdPartyStats.reportStat(context, "RemindPop1", "Flowwarn", "马上查看");
					Intent intent = new Intent(context,
							TrafficHelpActivity.class);
					context.startActivity(intent);
					dialog.dismiss();
				}
			});
		}
		// Every way of closing the dialog ends here, including the back key since the dialog is
		// cancelable. This is where the warning is recorded as shown.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				sShown = true;
				if (finishNotify) {
					if (next != null) {
						next.show2(context, finishNotify);
					}
				}
			}
		});

	}
}
