/*
 * Runs one order-center HTTP call and turns the JSON envelope into a success or failure callback.
 * Subclasses supply the method, path, form parameters and headers. doInBackground builds
 * clientInfo from the headers, adds it and systemName to the parameters, sends a GET or POST
 * through HttpUtils and keeps the last HTTP status. onPostExecute reads returnCode, returnMsg and
 * the content object: 1 calls onSuccess, 0 goes to handleSuccessWithMessage or onFailure, and
 * every other value goes to onFailure. Unreadable JSON is reported as code 6, and a missing
 * response as the saved status.
 */
package com.tm.uone.ordercenter.request;

import com.tm.sdk.proxy.Proxy;
import com.tm.uone.BrowserApp;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.request.PooledAsyncTask;
import com.tm.uone.util.CipherUtil;
import com.tm.uone.util.CommonParams;
import com.tm.uone.util.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderRequestTask extends PooledAsyncTask<Object, Object, Object> {

	public static final String TAG = OrderRequestTask.class.getSimpleName();
	protected String description;
	
	/**
	 * Stays -1 when the request fails before HttpUtils reports a status, so a null result is then
	 * reported with code -1.
	 */
	private int resultCode = -1;

	protected abstract void onSuccess(JSONObject content);
	protected abstract void onFailure(int code, String msg);
	
	protected abstract String getMethod();
	protected abstract String getApiPath();
	protected abstract List<NameValuePair> getParams();
	protected abstract Map<String,String> getHeaders();
	
	/**
	 * Called for returnCode 0 when a content object is present; unless a subclass overrides it,
	 * the case is reported as failure code 0 with the server message.
	 */
	protected void handleSuccessWithMessage(JSONObject content,String message){
		/*subclass can override this method to handle returnCode=0 with non-null content. */
		this.onFailure(0, message);
	}
	
    @Override  
    protected Object doInBackground(Object... arg0) {
    	String clientInfo = Proxy.getClientInfo("uone", CommonParams.addCommonParams(getHeaders(), ""));
    	// This block only feeds the debug log; any exception here is printed and the request
    	// continues.
    	try {
			String decryptClientInfo = CipherUtil.encrypt("", clientInfo);
			CrashLogger.logDebug(TAG, "", decryptClientInfo);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    	
    	List<NameValuePair> params = getParams();
    	// Subclasses may return null for no parameters; a fresh list is used so the two common
    	// fields can still be added.
    	if (params == null || params.isEmpty()) {
			params = new ArrayList<NameValuePair>();
		}
    	params.add(new BasicNameValuePair("systemName", "android"));
    	params.add(new BasicNameValuePair("clientInfo", clientInfo == null ? "" : clientInfo));
		CrashLogger.logDebug(TAG, (Object) params.toString());

        String result = null;
        try {
        	UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			// The method string must be exactly "get" or "post". GET uses only the path and does
			// not send the form parameters, and any other value leaves result null.
			if (getMethod().equals("get")) {
				result = HttpUtils.getByPath(BrowserApp.getAppContext(), getApiPath());
			} else if (getMethod().equals("post")) {
				result = HttpUtils.postEntity(BrowserApp.getAppContext(), getApiPath(), postEntity);
			}
			resultCode = HttpUtils.getLastStatus();
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    		MobclickAgent.reportError(BrowserApp.getAppContext(), e.getMessage());
    	}
        return result;
    }
    
    public boolean isAccepted(String requestPath){
    	return true;
    }

    @Override  
    protected void onPostExecute(Object result) {  
    	if (result == null) {
    		this.onFailure(resultCode, "");
    	} else {
    		String jsonString = (String) result;
    		CrashLogger.logDebug(TAG, (Object) jsonString);
			try {
				JSONObject json = new JSONObject(jsonString);
				// optInt yields 0 when returnCode is missing, so such a response is handled like
				// returnCode 0. For example, {"returnCode":1,"content":{...}} reaches onSuccess,
				// while {"returnCode":3,"returnMsg":"x"} reaches onFailure(3, "x").
				final int result_code = json.optInt("returnCode");
				String returnMessage =  json.optString("returnMsg");
				JSONObject contentJson  = json.optJSONObject("content");
				if (result_code == 0) {
					if (contentJson != null) {
						this.handleSuccessWithMessage(contentJson, returnMessage);
					}else{
						this.onFailure(0, returnMessage);
					}
					
				}else if(result_code == 1){
					// contentJson may be null here when the content field is missing or is not an
					// object.
					this.onSuccess(contentJson);
				}else{
					this.onFailure(result_code, returnMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				this.onFailure(6, "");
			}
    	}

    }
}
