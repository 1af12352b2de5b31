/*
 * Describes the POST that asks the order-center server to unsubscribe a package. Region, ispCode,
 * packageId, verification code and reason go as form fields, and the Base64 phone number and the
 * app's package name go as headers. The constructor only stores values; the path, fields and
 * headers come from the overridden hooks, and the outcome reaches an UnsubscribeCallback set
 * through setListener. A non-empty customPath sends the same request to another endpoint.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.BrowserApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Unsubscribe extends OrderRequestTask{
	private String packageId,regionCode,ispCode,verifyCode,unsubscribeReason,phoneNumber;
	private String customPath;

	public interface UnsubscribeCallback{
		public void onSuccess(String result);
		public void onError(int responseCode, String responseMsg);
	}
	public void setListener(UnsubscribeCallback listener) {
		this.listener = listener;
	}

	public Unsubscribe(String packageId, String regionCode, String ispCode, String verifyCode, String unsubscribeReason,String phoneNumber,String customPath){
		this.packageId = packageId;
		this.regionCode = regionCode;
		this.ispCode = ispCode;
		this.verifyCode = verifyCode;
		this.unsubscribeReason = unsubscribeReason;
		this.phoneNumber = phoneNumber;
		this.customPath = customPath;
		Class<Hack> hackClass = Hack.class;
	}
	@Override
	protected String getApiPath() {
		// A null or empty customPath selects the default endpoint.
		if (!TextUtils.isEmpty(customPath)) {
			return customPath;
		}
		return "/pms/is/cp/subscribe/unsubscribePackage";
	}
	@Override
	protected String getMethod() {
		return "post";
	}
	@Override
	protected List<NameValuePair> getParams() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Every field is always sent; null or empty input becomes "".
		params.add(new BasicNameValuePair("regionCode",TextUtils.isEmpty(regionCode)?"":regionCode));
		params.add(new BasicNameValuePair("ispCode",TextUtils.isEmpty(ispCode)?"":ispCode));
		params.add(new BasicNameValuePair("packageId",TextUtils.isEmpty(packageId)?"":packageId));
		params.add(new BasicNameValuePair("verifyCode",TextUtils.isEmpty(verifyCode)?"":verifyCode));
		params.add(new BasicNameValuePair("unsubscribeReason",TextUtils.isEmpty(unsubscribeReason)?"":unsubscribeReason));
		return params;
	}
	@Override
	protected Map<String,String> getHeaders(){
		Map<String,String> params = new HashMap<String, String>();
		// A null phoneNumber throws NullPointerException here, so callers must pass a value. An
		// empty number encodes to "" and is sent as an empty header.
		String parstr = Base64.encodeToString(phoneNumber.getBytes(),
				Base64.NO_WRAP);
		// packageName is the running app's own package name, read from the application context.
		params.put("packageName", BrowserApp.getAppContext().getPackageName());
		params.put("phoneNumber", TextUtils.isEmpty(parstr)?"":parstr);
		return params;

	}

	@Override
	protected void onSuccess(JSONObject result) {
		if(this.listener!=null){
			// The parsed JSON reply is not read; success always yields this fixed text.
			this.listener.onSuccess("退订成功！");
		}
	}

	@Override
	protected void onFailure(int responseCode, String responseMsg) {
		if(this.listener!=null){
			this.listener.onError(responseCode, responseMsg);
		}
	}

	/**
	 * With no listener set, both outcomes are dropped without notice.
	 */
	private UnsubscribeCallback listener;
}
