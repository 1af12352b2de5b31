/*
 * Fetches the user's traffic usage with a POST that carries only headers, and caches the result. A
 * static timestamp limits real requests to one per 30 seconds across all instances. executeTask
 * either starts the network task or answers at once from the usage info stored in AppPreferences.
 * onSuccess parses the reply into TrafficUsageInfo, stores it for later throttled calls and hands
 * it to the TrafficCallback. The app-wide patch-loaded flag forces one real request and is then
 * cleared.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.BrowserApp;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.ordercenter.entity.TrafficUsageInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.request.PooledAsyncTask;
import com.tm.uone.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class TrafficInquiry extends SimpleOrderRequestTask{
	/**
	 * Static, so the 30-second window spans all instances. It starts at 0, so the first call in a
	 * process always goes to the network.
	 */
	public static long lastRequestTime = 0;
	
	public TrafficInquiry(){
		Class<Hack> hackClass = Hack.class;
	}
	
	@Override
	protected String getApiPath() {
		return "/pms/is/app/trafficInquiry";
	}
	@Override
	protected String getMethod() {
		return "post";
	}

	@Override
	protected List<NameValuePair> getParams() {
		// No form fields; the request carries only the phone header.
		return null;
	}
	
	@Override
	protected Map<String,String> getHeaders(){
		String phoneNum = OrderCenterPrefs.getPhoneNum();
		// Stays null when no phone number is stored or the stored one is empty, so the request
		// then goes out without a headers map.
		Map<String,String> headers = null;
		if(phoneNum!=null){
			if(phoneNum.length()>0){
				headers = new HashMap<String, String>();
				String parstr = Base64.encodeToString(phoneNum.getBytes(),
	    				Base64.NO_WRAP);
				headers.put("phoneNumber", TextUtils.isEmpty(parstr)?"":parstr);
			}
		}
		return headers;
	}
	@Override
	protected void onSuccess(String result) {
		// A null body becomes an error only when a listener is set. The parsed info is stored in
		// AppPreferences only when a listener is set, so a reply that arrives with no listener
		// does not refresh the stored value.
		if(result == null && this.listener!=null){
			onFailure(-1,"数据错误！");
		}else{
			TrafficUsageInfo info =  JsonUtils.parseObject(result, TrafficUsageInfo.class);
			if(this.listener!=null){
				if(info!=null){
					AppPreferences.setTrafficUsageInfo(info);
					this.listener.onSuccess(info);
				}else{
					onFailure(-1,"解析错误！");
				}
			}
		}
	}

	@Override
	protected void onFailure(int responseCode, String responseMsg) {
		if(this.listener!=null){
			this.listener.onError(responseCode, responseMsg);
		}
	}
	public interface TrafficCallback{
		public void onSuccess(TrafficUsageInfo result);
		public void onError(int code, String msg);
	}
	private TrafficCallback listener;
	public void setListener(TrafficCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public PooledAsyncTask<Object, Object, Object> executeTask(Object... params) {
		boolean needLoadPatch = BrowserApp.isPatchLoaded();
		long curTime = System.currentTimeMillis();
		// Within 30 seconds of the last request, answer from the stored usage info unless a refresh is flagged
		if(curTime-lastRequestTime>30*1000 || needLoadPatch){
			// The flag is cleared and the time stamped before the request completes, so even a
			// failed request holds off network calls for 30 seconds. For example, with a stamp of
			// 100000 ms, a call at 125000 gets the stored answer, while a call at 131000 sends a
			// new request.
			BrowserApp.setPatchLoaded(false);
			lastRequestTime = curTime;
			return super.executeTask(params);
		}else{
			// The throttled path answers synchronously and returns no task; if nothing is stored,
			// the listener gets an error.
			TrafficUsageInfo info = AppPreferences.getTrafficUsageInfo();
			if(listener!=null && info!=null){
				listener.onSuccess(info);
			}else{
				onFailure(-1, "");
			}
			// Callers must expect a null task on this path.
			return null;
		}
	}
}
