/*
 * Downloads the discovery page data for the user's region and carrier. The indexPages field of the
 * response is first cached as raw JSON in AppPreferences, then parsed into a DiscoveryPageList for
 * the callback. Any parse failure or request failure reaches the callback as onError(-1, "解析错误！").
 */
package com.tm.uone.request;

import android.text.TextUtils;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.DiscoveryPageList;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexPagesRequest extends ServerRequestTask {
	public static final String TAG = IndexPagesRequest.class
			.getSimpleName();


	private IndexPagesCallback callback;


	/**
	 * Should be set before the request runs; without it the response is still cached, but nothing
	 * is reported.
	 */
	public void setCallback(IndexPagesCallback callback) {
		this.callback = callback;
	}

	@Override
	protected String getPath() {
		return "/uone/is/app/indexDataQuery";
	}

	@Override
	protected String getHttpMethod() {
		return "post";
	}

	@Override
	protected List<NameValuePair> getParams() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String regionCode = OrderCenterPrefs.getRegionCode();
		String ispCode = OrderCenterPrefs.getIspCode();
		params.add(new BasicNameValuePair("regionCode",
				TextUtils.isEmpty(regionCode) ? "" : regionCode));
		params.add(new BasicNameValuePair("ispCode",
				TextUtils.isEmpty(ispCode) ? "" : ispCode));
		return params;
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}


	@Override
	protected void onSuccess(String result) {
		if (result == null && callback != null) {
			callback.onError(-1, "数据错误！");
		} else {
			try {
				final JSONObject jsonObject = new JSONObject(result);
				final String indexPages = jsonObject
						.optString("indexPages");
				// Cached before parsing and regardless of the callback, so the stored data is
				// refreshed even when nobody listens or DiscoveryPageList parsing fails. A missing
				// field stores "" because optString returns an empty string.
				AppPreferences.setDiscoveryDataJson(indexPages);

				if (callback != null) {
					DiscoveryPageList discoveryPageList = JsonUtils
							.parseObject(indexPages, DiscoveryPageList.class);
					callback.onSuccess(discoveryPageList);

				}

			} catch (JSONException e) {
				if (callback != null) {
					callback.onError(-1, "解析错误！");
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onError(-1, "解析错误！");
				}
			}
		}
	}

	@Override
	protected void onFailure(int error, String message) {
		// The server's error code and message are dropped; callers always get -1 with the
		// parse-error text.
		if (callback != null) {
			callback.onError(-1, "解析错误！");
		}
	}



	public interface IndexPagesCallback {

		public void onSuccess(DiscoveryPageList mList);

		public void onError(int error, String message);
	}
}
