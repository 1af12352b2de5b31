/*
 * Posts a package id and product ids to /pms/is/cp/subscribe/bindProducts for a given phone, using
 * the request flow of OrderRequestTask. The phone travels Base64-encoded in a header map together
 * with the app package name. The base task passes those headers, with common parameters added, to
 * Proxy.getClientInfo to build the clientInfo field. A returnCode of 1 is reported as onBound, and
 * anything else as onFailure with the code and message chosen by the base task.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import com.tm.uone.BrowserApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BindProductsRequest extends OrderRequestTask {
	public static final String TAG3 = SubscribeChangeRequest.class.getSimpleName();

	public static interface BindProductsCallback{
		public void onBound();
		public void onFailure(int code, String msg);
	}
	
	private BindProductsCallback callback;
	
	public void setCallback(BindProductsCallback cb){
		this.callback = cb;
	}
	
	private String packageId;
	private String productIds;
	private String phone;
	public BindProductsRequest(String packageId,String productIds,String phone){
		this.packageId = packageId;
		this.productIds = productIds;
		this.phone = phone;
	}
	
	@Override
	protected String getApiPath() {
		return "/pms/is/cp/subscribe/bindProducts";
	}

	@Override
	protected String getMethod() {
		return "post";
	}

	@Override
	protected List<NameValuePair> getParams() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("packageId", TextUtils.isEmpty(packageId) ? "" : packageId));
		nameValuePairs.add(new BasicNameValuePair("productIds", TextUtils.isEmpty(productIds) ? "" : productIds));
		return nameValuePairs;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headerMap = new HashMap<String, String>();
		// The phone string is turned into bytes with the platform default charset and
		// Base64-encoded with NO_WRAP, so no line break ends up in the header value; an empty
		// phone yields an empty string.
		String phoneNumner =  Base64.encodeToString(phone.getBytes(), Base64.NO_WRAP);
		headerMap.put("packageName", BrowserApp.getAppContext().getPackageName());
		headerMap.put("phoneNumber", TextUtils.isEmpty(phoneNumner) ? "" : phoneNumner);
		return headerMap;
	}

	@Override
	protected void onSuccess(JSONObject content) {
		// The content object is not inspected, so any response with returnCode 1 counts as bound,
		// even one without a content field.
		if (callback != null){
			callback.onBound();
		}
	}

	@Override
	protected void onFailure(int code, String msg) {
		if (callback != null){
			callback.onFailure(code, msg);
		}
	}

}
