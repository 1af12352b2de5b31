/*
 * Checks a verification code against the server on a pooled background task, without the
 * order-request base classes. doInBackground posts the Base64 phone number and the code as a
 * URL-encoded form. onPostExecute then parses the JSON reply and maps its returnCode onto a
 * VerifyCallback. The code and the number are fixed at construction.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.BrowserApp;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.request.PooledAsyncTask;
import com.tm.uone.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCode extends PooledAsyncTask {
	public static final String TAG = VerifyCode.class.getSimpleName();

	private String verifyCode,phoneNumber;

	public interface VerifyCallback{
		public void onSuccess(String result);
		public void onError(int errorCode, String responseMsg);
	}
	public void setListener(VerifyCallback listener) {
		this.listener = listener;
	}

	public VerifyCode(String verifyCode,String phoneNumber){
		this.verifyCode = verifyCode;
		this.phoneNumber = phoneNumber;
		Class<Hack> hackClass = Hack.class;
	}
	private VerifyCallback listener;


	@Override
	protected Object doInBackground(Object[] params) {
		// The request is built from the fields, not from the arguments.
		return requestVerifyCode();
		}
	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because doInBackground returns only requestVerifyCode's String or null.
		handleResult((String)result);
	}
	/**
	 * The varargs are not read; a null result means the post failed or the entity could not be
	 * built.
	 */
	protected String requestVerifyCode(String... params) {
		// phoneNumber must be non-null, since getBytes on null throws NullPointerException.
		String parstr = Base64.encodeToString(phoneNumber.getBytes(),
				Base64.NO_WRAP);
		final List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("phoneNumber",TextUtils.isEmpty(parstr)?"":parstr));
		p.add(new BasicNameValuePair("verifyCode",TextUtils.isEmpty(verifyCode)?"":verifyCode));
		String resultStr = null;
		try {
			// If building the entity throws, resultStr stays null, which handleResult reports as
			// error -1.
			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(p);
			resultStr = HttpUtils.postEntity(BrowserApp.getAppContext(), "/pms/is/subscribe/validateSysVerifyCode", entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return resultStr;
	}

	protected void handleResult(String result) {
		if(result == null){
			if(this.listener!=null){
				this.listener.onError(-1, "数据错误！");
			}
		}else{
			CrashLogger.logDebug(TAG, (Object) result);
			try {
				JSONObject json = new JSONObject(result);
				// optInt yields 0 when returnCode is missing or not numeric, so such replies go to
				// onError. For example, {"returnCode":1,"returnMsg":"ok"} calls onSuccess("ok").
				int returnCode = json.optInt("returnCode");
				String returnMsg = json.optString("returnMsg");
				if(returnCode==0 && this.listener!=null){
					this.listener.onError(returnCode, returnMsg);
				}else if(returnCode==1 && this.listener!=null){
					this.listener.onSuccess(returnMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(this.listener!=null){
					this.listener.onError(-1, "解析错误！");
				}
			}
		}
	}
}
