/*
 * Checks the subscription state of a phone number against /pms/is/app/orderCheck and applies the
 * returned user info locally. The base OrderRequestTask sends the phone only as a Base64 header
 * folded into clientInfo, and calls onSuccess with the content object when returnCode is 1.
 * onSuccess stores the icon-display flag and parses userInfo. It then either clears the local
 * phone and token, or saves the info and token, before reporting the info and asking
 * UnsubscribeManager to resend pending unsubscribes. A null content or a missing userInfo ends in
 * onFailure with code -1.
 */
package com.tm.uone.ordercenter.request;

import android.text.TextUtils;
import android.util.Base64;

import com.tm.sdk.proxy.Proxy;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.ui.UnsubscribeManager;
import com.tm.uone.util.JsonUtils;
import com.tm.uone.widgets.ForceLogoutDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 校验订购状态并更新本地用户信息
 */
public class OrderCheckRequest extends OrderRequestTask {
	public final static String TAG5 =  OrderCheckRequest.class.getSimpleName();
	private OrderCheckCallback callback;
	/**
	 * True unless the two-argument constructor turns it off; when false, a server request to clear
	 * the local phone is ignored and the user info is saved as usual.
	 */
	private boolean autoClear = true;
	private String phoneNumber;
	
	public OrderCheckRequest(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setCallback(OrderCheckCallback cb) {
		this.callback = cb;
	}
	
	public OrderCheckRequest(String phoneNumber, boolean autoClear) {
		this(phoneNumber);
		this.autoClear = autoClear;
	}

	@Override
	protected String getMethod() {
		return "post";
	}

	@Override
	protected String getApiPath() {
		return  "/pms/is/app/orderCheck";
	}

	@Override
	protected List<NameValuePair> getParams() {
		// No form fields of its own; the base task still adds systemName and clientInfo.
		return null;
	}

	@Override
	protected void onSuccess(JSONObject content) {
		if (content != null) {
			
			// Stored before userInfo is checked, so it is updated even when the call later fails;
			// optInt gives 0 when the field is absent.
			OrderCenterPrefs.setAppIconDisplay(content.optInt("appIconDisplay"));
			String localJson = content.optString("userInfo");
			if (!TextUtils.isEmpty(localJson)) {
				UserInfo localInfo = JsonUtils.parseObject(localJson, UserInfo.class);
				if (localInfo == null) {//如果返回的LocalInfo非法，则直接回调失败，不再处理
					if (this.callback != null) {
						this.callback.onFailure(-1,"");
					}
				} else {
					//1.先判断是否需要清除本地号码
					if (localInfo.getClearLocalPhone() == 1 && autoClear) {//需要清除本地号码
						UserInfo.clearLocalPhone(localInfo.getUserStatus());
						// The proxy token is set to "-" instead of the returned one, alongside
						// clearing the local phone.
						Proxy.setUserToken("-");
						if (UserInfo.isOrdered(localInfo.getUserStatus())) {
							//弹对话框
							new ForceLogoutDialog();
						}
					} else {//不需要清除本地号码
						// Both the raw JSON and the parsed object are saved before the proxy
						// receives the token from the response.
						OrderCenterPrefs.setUserInfo(localJson);
						//写入用户信息到偏好
						UserInfo.saveUserInfoToPref(localInfo);
						Proxy.setUserToken(localInfo.getToken());
					}
					//2.然后回调
					if (this.callback != null) {
						this.callback.onUserInfo(localInfo);
					}
					//3.通知本地退定触发机制
					UnsubscribeManager.getInstance().resendUnsubscribe();
				}
				// Returning here keeps a handled userInfo from falling through to the failure call
				// below, which covers null content and an empty userInfo field.
				return;
			}
		}
		// no user info in the answer
		onFailure(-1, "");
	}

	@Override
	protected void onFailure(int code, String msg) {
		if (this.callback != null) {
			this.callback.onFailure(code, msg);
		}
	}

	@Override
	protected Map<String, String> getHeaders() {
		// Without a non-empty phone number no header map is built, and null is handed to the
		// clientInfo builder.
		if (this.phoneNumber!=null&&phoneNumber.length()>0) {
			Map<String, String> headerMap = new HashMap<String, String>();
			String phoneNumber =  Base64.encodeToString(this.phoneNumber.getBytes(), Base64.NO_WRAP);
			headerMap.put("phoneNumber", TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber);
			return headerMap;
		}
		return null;
	}
	
	public static interface OrderCheckCallback{
		public void onFailure(int code, String msg);
		public void onUserInfo(UserInfo info);
	}
}
