/*
 * Sends the reason a package was unsubscribed as a POST. Only packageId and unsubscribeReason go
 * as form fields, with the app's package name and the Base64 phone number as headers. The outcome
 * goes to a ReasonCallback if one was set. On success the server reply is discarded and a fixed
 * message is passed instead.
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

public class UnsubscribeReason extends OrderRequestTask{
	private String packageId, unsubscribeReason, phoneNumber;
	
	public interface ReasonCallback{
		public void onSuccess(String result);
		public void onError(int responseCode, String responseMsg);
	}
	public void setListener(ReasonCallback listener) {
		this.listener = listener;
	}

	public UnsubscribeReason(String packageId, String unsubscribeReason,String phoneNumber){
		this.packageId = packageId;
		this.unsubscribeReason = unsubscribeReason;
		this.phoneNumber = phoneNumber;
		Class<Hack> hackClass = Hack.class;
	}
	@Override
	protected String getApiPath() {
		return "/pms/is/cp/subscribe/unsubscribeReason";
	}
	@Override
	protected String getMethod() {
		return "post";
	}
	@Override
	protected List<NameValuePair> getParams() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Null or empty values become "", so both fields are always sent.
		params.add(new BasicNameValuePair("packageId",TextUtils.isEmpty(packageId)?"":packageId));
		params.add(new BasicNameValuePair("unsubscribeReason",TextUtils.isEmpty(unsubscribeReason)?"":unsubscribeReason));
		return params;
	}
	@Override
	protected Map<String,String> getHeaders(){
		Map<String,String> params = new HashMap<String, String>();
		// phoneNumber must be non-null; getBytes on null throws NullPointerException.
		String parstr = Base64.encodeToString(phoneNumber.getBytes(),
				Base64.NO_WRAP);
		params.put("packageName", BrowserApp.getAppContext().getPackageName());
		// The encoder's output is put as is; an empty number encodes to "", so the header is then
		// present but empty.
		params.put("phoneNumber", parstr);
		return params;

	}

	@Override
	protected void onSuccess(JSONObject result) {
		if(this.listener!=null){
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
	 * Null until setListener is called; until then, both result hooks do nothing.
	 */
	private ReasonCallback listener;
}
