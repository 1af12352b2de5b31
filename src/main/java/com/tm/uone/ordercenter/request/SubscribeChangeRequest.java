/*
 * Submits a subscription change for a package and its products to
 * /pms/is/cp/subscribe/subscribeChange via OrderRequestTask, together with region, carrier code
 * and a verification code. The phone goes Base64-encoded in the header map along with the app
 * package name. The base task passes those headers, with common parameters added, to
 * Proxy.getClientInfo to build clientInfo. A returnCode of 1 calls the callback's onSuccess, and
 * other codes call onFailure with the code and message chosen by the base task.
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

public class SubscribeChangeRequest extends OrderRequestTask {
	public static final String TAG4 = SubscribeChangeRequest.class.getSimpleName();

	public static interface SubscribeChangeCallback{
		public void onFailure(int code, String msg);
		public void onSuccess(String content);
	}
	private SubscribeChangeCallback callback;
	public void setCallback(SubscribeChangeCallback cb){
		this.callback = cb;
	}
	private String packageId;
	private String productIds;
	private String regionCode;
	private String extraValue;
	private String verifyCode;
	private String phone;
	public SubscribeChangeRequest(String packageId,String productIds,String regionCode
			,String extraValue,String verifyCode,String phone){
		this.packageId = packageId;
		this.productIds = productIds;
		this.regionCode = regionCode;
		this.extraValue = extraValue;
		this.verifyCode = verifyCode;
		this.phone = phone;
	}
	
	@Override
	protected String getApiPath() {
		return "/pms/is/cp/subscribe/subscribeChange";
	}

	@Override
	protected String getMethod() {
		return "post";
	}

	@Override
	protected List<NameValuePair> getParams() {
		// All five fields are always sent: null or empty values become empty strings, and
		// extraValue is sent as ispCode.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("regionCode", TextUtils.isEmpty(regionCode) ? "" : regionCode));
		nameValuePairs.add(new BasicNameValuePair("ispCode", TextUtils.isEmpty(extraValue) ? "" : extraValue));
		nameValuePairs.add(new BasicNameValuePair("packageId", TextUtils.isEmpty(packageId) ? "" : packageId));
		nameValuePairs.add(new BasicNameValuePair("productIds", TextUtils.isEmpty(productIds) ? "" : productIds));
		nameValuePairs.add(new BasicNameValuePair("verifyCode", TextUtils.isEmpty(verifyCode) ? "" : verifyCode));
		return nameValuePairs;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headerMap = new HashMap<String, String>();
		// Encoded with NO_WRAP so the header value has no line break; the bytes come from the
		// platform default charset.
		String phoneNumner =  Base64.encodeToString(phone.getBytes(), Base64.NO_WRAP);
		headerMap.put("packageName", BrowserApp.getAppContext().getPackageName());
		headerMap.put("phoneNumber", TextUtils.isEmpty(phoneNumner) ? "" : phoneNumner);
		return headerMap;
	}

	@Override
	protected void onSuccess(JSONObject content) {
		if (callback != null){
			// The response content is dropped and an empty string is passed, so callers only learn
			// that the change was accepted.
			callback.onSuccess("");
		}
	}

	@Override
	protected void onFailure(int code, String msg) {
		if (callback != null){
			callback.onFailure(code, msg);
		}
	}
}
