/*
 * Starts location tracking for users who have ordered a package. It warns them with an
 * out-of-province dialog when the current province does not match the region they ordered in. The
 * static sDialogShown flag limits the warning to once per process.
 */
package com.tm.uone.popwindow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.OutOfProvinceDialog;

public class LocationPopWindow extends PopWindowHandler {
	private Context context;
	public LocationClient locationClient = null;
	public BDLocationListener locationListener = new LocationReceiver();
	/**
	 * Static and set only when the warning dialog is about to be built, so later show2 calls do
	 * not start locating again.
	 */
	private static boolean sDialogShown = false;

	public LocationPopWindow(Context context) {
		this.context =context;
	}
	
	@Override
	public void show2(Context context, boolean finishNotify) {
		this.context =context;
		if (!sDialogShown && UserInfo.isOrdered()) {
			startLocating();
		}
	}	
	
	public void startLocating() {
		// Stops any client from an earlier call so that only one client reports to the shared
		// listener.
		if (locationClient != null) {
			locationClient.stop();
		}
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setCoorType("gcj02");// 坐标类型 gcj02
		// 1000 * 60 * 5 = 300000 ms, which is five minutes.
		int span = 1000 * 60 * 5;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为5分钟
		// Address data is required, because the listener compares getProvince() against the
		// ordered region name.
		option.setIsNeedAddress(true);
		option.setAddrType("all");
		locationClient.setLocOption(option);
		locationClient.start();
	}

	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 判断订购地区的省份和当前省份是否相同，不相同则提示
			String orderedProvince = BrowserUtils.getRegionName(OrderCenterPrefs
					.getRegionCode());
			String currentProvince = location.getProvince();

			if (!TextUtils.isEmpty(orderedProvince)
					&& !TextUtils.isEmpty(currentProvince)) {
				// The client stops only once both province names are known. Results without a
				// province keep it running on the five-minute schedule.
				locationClient.stop();
				// This is a substring check, so a current province name that contains the ordered
				// name counts as a match.
				if (currentProvince.contains(orderedProvince)) {
					return;
				}
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							sDialogShown = true;
							new OutOfProvinceDialog(context);
						} catch (Exception e) {
							System.out.print(e.toString());
						}
					}
				});
			}
		}
	}
}
