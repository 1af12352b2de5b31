/*
 * Loads the available regions from /pms/is/app/availableRegionsQuery through
 * SimpleOrderRequestTask, which passes the content field as a string. A list that parses is cached
 * in OrderCenterPrefs and delivered, and when the request itself fails, onFailure falls back to
 * the cached list so the callback can still receive regions.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;

import com.tm.uone.ordercenter.entity.AvailableRegionItem;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class AvailableRegionsRequest extends SimpleOrderRequestTask{

	private AvailableRegionsCallback callback;
	
	public void setCallback(AvailableRegionsCallback cb) {
		this.callback = cb;
	}

	@Override
	protected String getApiPath() {
		return "/pms/is/app/availableRegionsQuery";
	}

	@Override
	protected String getMethod() {
		return "post";
	}

	@Override
	protected List<NameValuePair> getParams() {
		return null;
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}

	@Override
	protected void onSuccess(String content) {
		// Empty content and unparsable content (code 6) go straight to the callback and skip the
		// cached fallback in onFailure.
		if (TextUtils.isEmpty(content)){
			if (this.callback != null) {
				this.callback.onFailure(5,"");
			}
			return;
		}
		List<AvailableRegionItem> regions = JsonUtils.parseArray(content, AvailableRegionItem.class);
		if (callback != null) {
			if (regions != null){
				// This method caches only content that parsed into a list.
				OrderCenterPrefs.setAvailableRegions(content);
				this.callback.onRegionsLoaded(regions);
			}else{
				this.callback.onFailure(6,"");
			}
		}
	}

	@Override
	protected void onFailure(int code, String message) {
		if (callback != null) {
			String preference = OrderCenterPrefs.getAvailableRegions();
			List<AvailableRegionItem> regions;
			if (!TextUtils.isEmpty(preference)){
				regions = JsonUtils.parseArray(preference, AvailableRegionItem.class);
			}else{
				regions = null;
			}
			// Cached regions arrive through onRegionsLoaded just like fresh ones; the original
			// code and message are forwarded only when nothing usable is cached.
			if (regions != null) {
				this.callback.onRegionsLoaded(regions);
			}else{
				this.callback.onFailure(code,message);
			}
		}
	}

	public static interface AvailableRegionsCallback{
		public void onFailure(int code, String msg);
		public void onRegionsLoaded(List<AvailableRegionItem> regions);
	}
	
	
}
