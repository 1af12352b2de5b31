package com.tm.uone;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.OutOfProvinceDialog;

/**
 * 定位帮助类
 */
public class LocationHelper {
	public LocationClient locationClient = null;
	public BDLocationListener listener = new LocationReceiver();
	private Context context;

	public LocationHelper(Context context){
		this.context = context;
	}

	/**
	 * Each call creates and registers a new client; the fix interval is 300000 ms, i.e. five
	 * minutes.
	 */
	public void startLocating(){
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(listener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		//可选，设置定位模式，默认高精度
		//LocationMode.Hight_Accuracy：高精度；
		//LocationMode. Battery_Saving：低功耗；
		//LocationMode. Device_Sensors：仅使用设备；
		option.setCoorType("gcj02");
		//可选，设置返回经纬度坐标类型，默认gcj02
		//gcj02：国测局坐标；
		//bd09ll：百度经纬度坐标；
		//bd09：百度墨卡托坐标；
		//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
		option.setScanSpan(300000);
		//可选，设置发起定位请求的间隔，int类型，单位ms
		//如果设置为0，则代表单次定位，即仅定位一次，默认为0
		//如果设置非0，需设置1000ms以上才有效
		option.setIsNeedAddress(true);
		//可选，设置是否需要地址信息，默认不需要
		option.setAddrType("all");
		//可选，设置返回地址定位结果包含地址信息还是一扫描结果
		locationClient.setLocOption(option);
		locationClient.start();
	}

	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// If either province name is empty the client keeps running and waits for the next
			// fix.
			String geoProvinceName = BrowserUtils.getRegionName(OrderCenterPrefs.getRegionCode());
			String locProvinceName = location.getProvince();
			if (TextUtils.isEmpty(geoProvinceName) || TextUtils.isEmpty(locProvinceName)) {
				return;
			}
			// Stopped after the first usable fix, so the dialog shows at most once per start.
			locationClient.stop();
			// A contains check, so a located name with extra characters still matches the stored
			// name.
			if (!locProvinceName.contains(geoProvinceName)) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// context must be an Activity; the dialog is created on its UI thread.
						new OutOfProvinceDialog(context);
					}
				});
			}
		}
	}
}
