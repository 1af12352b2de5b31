/*
 * Builds and posts a traffic-usage notification from two asynchronous requests: a traffic inquiry
 * that supplies used and total amounts, and a status query that decides the display style. Each
 * callback, success or failure, counts one report, and the message is assembled once both have
 * reported. Nothing is shown without traffic data or with a negative used amount. Otherwise the
 * text gives the date, package name and usage, and the push time is saved for AlarmScheduler.
 * start resets the counter and data, so an instance can be reused.
 */
package com.tm.uone.schedual;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tm.uone.BrowserApp;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.StatusIdentification;
import com.tm.uone.ordercenter.entity.OrderPackage;
import com.tm.uone.ordercenter.entity.TrafficUsageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.TrafficInquiry;
import com.tm.uone.request.StatusQueryTask;
import com.tm.uone.usercenter.TrafficHelpActivity;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.JsonUtils;

import java.util.Calendar;
import java.util.List;

public class TrafficPushNotifier {

	private int reportCount = 0; // 已返回结果的请求数
	public static final String ACTION_REPEATING = "repeating";
	public static final String PUSH_SOURCE = "push";
	public static final int SHOW_TYPE_ONE = 1;
	/**
	 * Only ever 1 or 2: 1 shows formatted amounts, 2 shows percentages.
	 */
	private int showType = SHOW_TYPE_ONE;

	public TrafficPushNotifier() {

	}

	private TrafficUsageInfo trafficInfo;

	public void start() {
		reportCount = 0;
		trafficInfo = null;
		TrafficInquiry task = new TrafficInquiry();
		task.setListener(new TrafficInquiry.TrafficCallback() {

			@Override
			public void onSuccess(TrafficUsageInfo result) {

				trafficInfo = result;
				onReportReady();
			}

			@Override
			public void onError(int errCode, String msg) {

				onReportReady();
			}
		});
		
		BrowserApp.setPatchLoaded(true);
		task.executeTask();

		StatusQueryTask task1 = new StatusQueryTask();
		task1.setCallback(new StatusQueryTask.StatusQueryCallback() {

			@Override
			public void onStatusUpdated() {

				loadShowType();
				onReportReady();
			}

			@Override
			public void onFailure(int errCode, String msg) {

				// A failed status query falls back to the percentage style.
				showType = SHOW_TYPE_ONE * 2;
				onReportReady();
			}
		});
		task1.sendRequest();
	}

	private void onReportReady() {

		synchronized (this) {
			reportCount++;
		}

		// Both requests have answered once the count reaches 2.
		if (reportCount == 2) {
			// 获取到用于计算流量百分比的 总值和已用值
			if (null != trafficInfo && trafficInfo.getFlowSize() >= 0) {

				String[] trafficInfos = new String[3];
				trafficInfos[0] = buildPackageName();
				if (TextUtils.isEmpty(trafficInfos[0])) {

					trafficInfos[0] = "流量包";
				}

				// A limit flag of 1 shows only the used amount; the remaining part is appended
				// below only when the flag is 0.
				if (OrderCenterPrefs.getLimitTrafficFlow() == 1) {
					String[] results = BrowserUtils.formatTraffic(trafficInfo
							.getFlowSize(), trafficInfo.getTotalSize(), 2);

					trafficInfos[1] = results[0] + results[1];

				} else if (showType == (SHOW_TYPE_ONE * 2)) {
					// E.g. if calcPercent returns 30, percent becomes 70, so the used text is
					// "30%" and the remaining text "70%".
					int percent = BrowserUtils.calcPercent(trafficInfo
									.getFlowSize(), trafficInfo.getTotalSize());
					percent = Math.abs(100 - percent);
					trafficInfos[1] = (100 - percent) + "%";
					trafficInfos[2] = percent + "%";

				} else if (showType == SHOW_TYPE_ONE) {
					String[] results2 = BrowserUtils.formatTraffic(trafficInfo
							.getFlowSize(), trafficInfo.getTotalSize(), 1);

					String[] results1 = BrowserUtils.formatTraffic(trafficInfo
							.getFlowSize(), trafficInfo.getTotalSize(), 2);

					trafficInfos[1] = results1[0] + results1[1];
					trafficInfos[2] = results2[0] + results2[1];
				}

				Calendar d = Calendar.getInstance();
				d.setTimeInMillis(System.currentTimeMillis());
				StringBuffer buffer = new StringBuffer();
				// Calendar.MONTH is zero-based, hence the + 1.
				buffer.append("截止").append(d.get(Calendar.YEAR)).append("年")
						.append((d.get(Calendar.MONTH) + 1)).append("月").append(
								d.get(Calendar.DAY_OF_MONTH)).append("日，您订购的").append(
								trafficInfos[0]).append("已使用").append(
								trafficInfos[1]);
				if (OrderCenterPrefs.getLimitTrafficFlow() == 0) {

					buffer.append("，剩余").append(trafficInfos[2]);
				}
				buffer.append("，实际使用情况请以运营商侧为准。");
				showNotification(BrowserApp.getAppContext(), buffer.toString());
				// Recorded only after a notification is shown, so a run that shows nothing leaves
				// AlarmScheduler's one-week check based on the previous push.
				AppPreferences.putLong(
						"uone_traffic_last_push_time",
						System.currentTimeMillis(), BrowserApp.getAppContext());
			}
		}
	}

	/**
	 * Returns the first package name from the stored user info JSON, or null when it does not
	 * parse or has no packages; the caller then falls back to a generic label.
	 */
	private String buildPackageName() {

		String info = OrderCenterPrefs.getUserInfo();
		UserInfo useInfo =	JsonUtils.parseObject(info, UserInfo.class);
		if (useInfo == null) {

			return null;
		}
		final List<OrderPackage> packages = useInfo.getPackages();
		if (null == packages || packages.size() == 0) {
			return null;
		}

		OrderPackage usingPackage = packages.get(0);
		return null != usingPackage ? usingPackage.getPackageName() : null;

	}

	private void showNotification(Context ctx, String msg) {

		Intent i = new Intent(ctx, TrafficHelpActivity.class);
		i.putExtra("fromType", PUSH_SOURCE);
		// Tapping opens TrafficHelpActivity marked as coming from a push; notification ID 1 and a
		// fixed secondary line are passed along.
		BrowserUtils.showNotification(ctx, msg,
				"亲，点击可查看您当前的套餐使用情况哟", i, 1);
	}

	private void loadShowType() {

		StatusIdentification idt = AppPreferences.getStatusIdentification();
		StatusIdentification.ConfigJson configJson = null;
		if (null != idt) {

			configJson = idt.getConfigJson();
		}
		if (null != configJson) {

			// Only a configured value of 1 keeps the amount style; any other value, or no stored
			// configuration, selects percentages.
			switch (configJson.getShowType()) {

			case SHOW_TYPE_ONE:

				showType = SHOW_TYPE_ONE;
				break;
			default:
				showType = SHOW_TYPE_ONE * 2;
				break;
			}
		} else {

			showType = SHOW_TYPE_ONE * 2;
		}
	}

}
