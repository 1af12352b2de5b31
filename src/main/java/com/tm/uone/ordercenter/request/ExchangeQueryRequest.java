/*
 * Queries share totals from /pms/is/app/exchangeQuery for the region and carrier code stored in
 * OrderCenterPrefs. It uses SimpleOrderRequestTask, so the content arrives as a raw string. That
 * string is parsed into one ShareTotalContent and handed to the ExchangeQueryCallback. Server and
 * network errors reach onFailure with the code chosen by the base task.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import com.tm.uone.ordercenter.entity.ShareTotalContent;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExchangeQueryRequest extends SimpleOrderRequestTask {
	
	private ExchangeQueryCallback callback;
	
	public void setCallback(ExchangeQueryCallback c){
		this.callback = c;
	}
	
	@Override
	protected String getApiPath() {
		return "/pms/is/app/exchangeQuery";
	}

	@Override
	protected String getMethod() {
		return "post";
	}

	@Override
	protected List<NameValuePair> getParams() {
		// Region and carrier are read from preferences when the task builds its parameters, not
		// when it is created, so they reflect whatever was saved before execution.
		String regionCode = OrderCenterPrefs.getRegionCode();
		String extraValue = OrderCenterPrefs.getExtraValue();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("regionCode", TextUtils.isEmpty(regionCode) ? "" : regionCode));
		nameValuePairs.add(new BasicNameValuePair("ispCode", TextUtils.isEmpty(extraValue) ? "" : extraValue));
		return nameValuePairs;
	}

	@Override
	protected Map<String, String> getHeaders() {
		String phoneNumber = OrderCenterPrefs.getPhoneNum();
		Map<String, String> headerMap = new HashMap<String, String>();
		// The stored phone number is Base64-encoded with NO_WRAP before it goes into the header
		// map used to build clientInfo.
		headerMap.put("phoneNumber",  Base64.encodeToString(phoneNumber.getBytes(), Base64.NO_WRAP));
		return headerMap;
	}

	@Override
	protected void onFailure(int code, String msg) {
		if (callback != null) {
			callback.onFailure(code, msg);
		}
	}

	@Override
	protected void onSuccess(String content) {
		if (content == null) {
			if (callback != null) {
				callback.onFailure(-1, "");
			}
		} else if (!TextUtils.isEmpty(content)) {
			// Only a successful parse with a callback set produces onContentLoaded; in the other
			// cases of this branch no callback method is called.
			ShareTotalContent products = JsonUtils.parseObject(content, ShareTotalContent.class);
			if (products != null && callback != null) {
				callback.onContentLoaded(products);
			}
		}
		
	}
	
	
	public static interface ExchangeQueryCallback{
		public void onFailure(int code,String msg);
		public void onContentLoaded(ShareTotalContent exchangeItems);
	}

}
