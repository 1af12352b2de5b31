/*
 * Fetches the app list for a region, carrier code and package from /pms/is/app/appList by filling
 * in the hooks that OrderRequestTask calls. The base task posts the parameters from getParams,
 * reads the JSON envelope and calls onSuccess with the content object when returnCode is 1, or
 * onFailure otherwise. onSuccess caches the raw apps string, parses it into AppInfo items and
 * hands them to the AppListCallback. Every empty or unparsable case ends in code 5, and a
 * cancelled task calls neither callback method.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;

import com.tm.uone.ordercenter.entity.AppInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 查询应用列表
 */
public class AppListRequest extends OrderRequestTask {

	private String regionCode;
	private String extraValue;
	private String packageId;
	private AppListCallback callback;

	public void setCallback(AppListCallback cb) {
		this.callback = cb;
	}

	public AppListRequest(String regionCode, String extraValue, String packageId) {
		this.regionCode = regionCode;
		this.extraValue = extraValue;
		this.packageId = packageId;
	}

	@Override
	protected String getMethod() {
		return "post";
	}

	@Override
	protected String getApiPath() {
		return "/pms/is/app/appList";
	}

	@Override
	protected List<NameValuePair> getParams() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Null or empty values are sent as empty strings, so all three keys are present in every
		// request; extraValue travels under the key ispCode.
		nameValuePairs.add(new BasicNameValuePair("regionCode",
				TextUtils.isEmpty(regionCode) ? "" : regionCode));
		nameValuePairs.add(new BasicNameValuePair("ispCode",
				TextUtils.isEmpty(extraValue) ? "" : extraValue));
		nameValuePairs.add(new BasicNameValuePair("packageId",
				TextUtils.isEmpty(packageId) ? "" : packageId));
		return nameValuePairs;
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}

	@Override
	protected void onSuccess(JSONObject content) {
		if (!this.isCancelled()) {
			if (content == null) {
				this.onFailure(5, "");
			} else {
				String appLists = content.optString("apps");
				// The raw string is cached before it is checked, so an empty apps field also
				// overwrites the cached list with an empty value.
				OrderCenterPrefs.setAppLists(appLists);
				if (!TextUtils.isEmpty(appLists)) {
					List<AppInfo> apps = JsonUtils.parseArray(appLists, AppInfo.class);
					if (apps != null && callback != null) {
						callback.onAppsLoaded(apps);
					}else{
						this.onFailure(5, "");
					}
				} else {
					this.onFailure(5, "");
				}
			}
		}
	}

	@Override
	protected void onFailure(int code, String msg) {
		if (!this.isCancelled() && callback != null) {
			callback.onFailure(code, msg);
		}
	}

	public static interface AppListCallback {
		public void onFailure(int code, String msg);
		public void onAppsLoaded(List<AppInfo> appinfos);
	}

}
