/*
 * Requests details for one or more packages from /pms/is/app/packageInfo through OrderRequestTask.
 * getParams joins the package ids into one comma-separated field. onSuccess stores the
 * icon-display flag, then parses the packages array into PackageInfo items for the
 * PackageInfoCallback. Null content, an empty packages field, a failed parse or a missing callback
 * all end in code 5, and a cancelled task reports nothing.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;

import com.tm.uone.ordercenter.entity.PackageInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PackageInfoRequest extends OrderRequestTask {

	private String regionCode;
	private String extraValue;
	private String[] packageIds;
	private PackageInfoCallback callback;

	public void setCallback(PackageInfoCallback cb) {
		this.callback = cb;
	}

	public PackageInfoRequest(String regionCode, String extraValue, String[] packageIds) {
		this.regionCode = regionCode;
		this.extraValue = extraValue;
		this.packageIds = packageIds;
	}

	@Override
	protected String getApiPath() {
		return "/pms/is/app/packageInfo";
	}

	@Override
	protected String getMethod() {
		return "post";
	}

	@Override
	protected List<NameValuePair> getParams() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("regionCode", TextUtils.isEmpty(regionCode) ? "" : regionCode));
		nameValuePairs.add(new BasicNameValuePair("ispCode", TextUtils.isEmpty(extraValue) ? "" : extraValue));
		StringBuffer sb = new StringBuffer();
		// Ids are joined with commas and no trailing comma: {"a","b","c"} becomes "a,b,c" and
		// {"a"} becomes "a". A null or empty array leaves the packageId field out entirely.
		if (packageIds != null && packageIds.length > 0) {
			for (int i = 0; i < packageIds.length - 1; i++) {
				sb.append(packageIds[i]).append(",");
			}
			sb.append(packageIds[packageIds.length - 1]);
			nameValuePairs.add(new BasicNameValuePair("packageId", sb.toString()));
		}

		return nameValuePairs;
	}

	@Override
	protected void onSuccess(JSONObject content) {
		if (!this.isCancelled()) {
			if (content == null) {
				this.onFailure(5, "");
			} else {
				// Saved with setOrderCenterAppIconDisplay, a different setter from the one
				// OrderCheckRequest uses. It is stored before the packages field is checked and
				// defaults to 0 when absent.
				OrderCenterPrefs.setOrderCenterAppIconDisplay(content.optInt("appIconDisplay"));
				String packages = content.optString("packages");
				if (!TextUtils.isEmpty(packages)) {
					List<PackageInfo> apps = JsonUtils.parseArray(packages, PackageInfo.class);
					if (apps != null && callback != null) {
						callback.onPackagesLoaded(apps);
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
		// Also guards the failures raised from onSuccess, so a cancelled task does not reach the
		// callback through either path.
		if (!this.isCancelled() && callback != null) {
			callback.onFailure(code, msg);
		}
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}

	public static interface PackageInfoCallback {
		public void onFailure(int code, String msg);
		public void onPackagesLoaded(List<PackageInfo> packages);
	}

}
