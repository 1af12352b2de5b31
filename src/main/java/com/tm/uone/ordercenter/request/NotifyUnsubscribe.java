/*
 * Describes one POST to the order-center server reporting that a package was unsubscribed. The
 * constructor only stores its arguments, and the overridden hooks then supply the path, the form
 * fields and the headers. The two result hooks pass the outcome to a NotifyCallback, which must be
 * set before the reply arrives or the outcome is dropped. The phone number travels only as a
 * Base64 header, never as a form field.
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

public class NotifyUnsubscribe extends OrderRequestTask{
	private String packageId,regionCode,ispCode,verifyCode,unsubscribeReason,phoneNumber;
	private String customPath;

	public interface NotifyCallback{
		public void onSuccess(String result);
		public void onError(int responseCode, String responseMsg);
	}
	public void setListener(NotifyCallback listener) {
		this.listener = listener;
	}

	public NotifyUnsubscribe(String packageId, String regionCode, String ispCode, String verifyCode, String unsubscribeReason,String phoneNumber,String customPath){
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
		// A non-empty customPath replaces the default path entirely; a null or empty one falls
		// back to the fixed path.
		if (!TextUtils.isEmpty(customPath)) {
			return customPath;
		}
		return "/pms/is/cp/subscribe/notifyUnsubscribePackage";
	}
	@Override
	protected String getMethod() {
		return "post";
	}
	@Override
	protected List<NameValuePair> getParams() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Null or empty values are sent as empty strings, so all five fields are always present
		// and always in this order.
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
		// phoneNumber must be non-null, because getBytes on null throws NullPointerException.
		// NO_WRAP keeps the Base64 output on one line, as a header value needs; for example, "123"
		// becomes "MTIz".
		String parstr = Base64.encodeToString(phoneNumber.getBytes(),
				Base64.NO_WRAP);
		params.put("packageName", BrowserApp.getAppContext().getPackageName());
		params.put("phoneNumber", TextUtils.isEmpty(parstr)?"":parstr);
		return params;

	}

	@Override
	protected void onSuccess(JSONObject result) {
		if(this.listener!=null){
			// The JSON body is not read; on success the listener always receives the same fixed
			// message.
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
	 * Null until setListener is called; both result hooks check it and then do nothing.
	 */
	private NotifyCallback listener;
}
