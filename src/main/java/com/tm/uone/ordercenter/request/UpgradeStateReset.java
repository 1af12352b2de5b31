/*
 * Asks the order-center server to reset a package's upgrade state with a POST of regionCode,
 * ispCode and packageId. Unlike the requests that take a phone number in their constructor, it
 * reads the stored number from OrderCenterPrefs when the headers are built. The number stored at
 * send time is therefore the one that goes out. The raw reply string, or an error, is passed to a
 * ResetCallback.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpgradeStateReset extends SimpleOrderRequestTask{

	private String packageId,regionCode,ispCode;
	private ResetCallback listener;
	/**
	 * The argument order is region, ispCode, packageId, which differs from the order of the field
	 * declaration.
	 */
	public UpgradeStateReset(String regionCode, String ispCode, String packageId){
		this.regionCode = regionCode;
		this.ispCode = ispCode;
		this.packageId = packageId;
		Class<Hack> hackClass = Hack.class;
	}
	@Override
	protected String getApiPath() {
		return "/pms/is/cp/subscribe/subscribeUpgradeStateReset";
	}
	@Override
	protected String getMethod() {
		return "post";
	}

	@Override
	protected List<NameValuePair> getParams() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// All three fields are always present; null or empty values are sent as "".
		params.add(new BasicNameValuePair("regionCode",TextUtils.isEmpty(regionCode)?"":regionCode));
		params.add(new BasicNameValuePair("ispCode",TextUtils.isEmpty(ispCode)?"":ispCode));
		params.add(new BasicNameValuePair("packageId",TextUtils.isEmpty(packageId)?"":packageId));
		return params;
	}
	@Override
	protected void onSuccess(String result) {
		// A null reply is reported as error -1 with a fixed message. Any non-null string, even an
		// empty one, counts as success and is passed on unparsed.
		if(result == null){
			if(this.listener!=null){
				this.listener.onError(-1, "数据错误！");
			}
		}else if(this.listener!=null){
			this.listener.onSuccess(result);
		}
	}

	@Override
	protected void onFailure(int responseCode, String responseMsg) {
		if(this.listener!=null){
			this.listener.onError(responseCode, responseMsg);
		}
	}
	
	@Override
	protected Map<String,String> getHeaders(){
		Map<String,String> params = new HashMap<String, String>();
		String phoneNum = OrderCenterPrefs.getPhoneNum();
		// Because parstr starts as "", the phoneNumber header is always present and is empty when
		// no number is stored, whereas TrafficInquiry sends no headers map in that case.
		String parstr = "";
		if(phoneNum!=null){
			if(phoneNum.length()>0){
				parstr = Base64.encodeToString(phoneNum.getBytes(),
	    				Base64.NO_WRAP);
			}
		}
		params.put("phoneNumber", TextUtils.isEmpty(parstr)?"":parstr);
		return params;
	}
	public interface ResetCallback{
		public void onSuccess(String result);
		public void onError(int code, String msg);
	}
	public void setListener(ResetCallback listener) {
		this.listener = listener;
	}
}
