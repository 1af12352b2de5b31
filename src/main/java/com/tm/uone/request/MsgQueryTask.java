/*
 * Queries the server on a background thread for new messages matching the given ids, region and
 * carrier. doInBackground builds the form, posts it with HttpUtils, stores every returned message
 * in MessageDatabase and returns the first one. onPostExecute then calls onMessage with that
 * message, or onEmpty for any other outcome, including encoding and JSON errors and a null
 * response.
 */
package com.tm.uone.request;

import android.text.TextUtils;

import com.tm.sdk.proxy.Proxy;
import com.tm.uone.BrowserApp;
import com.tm.uone.database.MessageDatabase;
import com.tm.uone.entity.MsgInfo;
import com.tm.uone.config.ServerConfig;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.CommonParams;
import com.tm.uone.util.HttpUtils;
import com.tm.uone.util.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgQueryTask extends PooledAsyncTask<Object, Object, Object> {
	public static final String TAG = MsgQueryTask.class.getSimpleName();

	private MsgQueryCallback callback;
	private String msgIds;

	@Override
	protected Object doInBackground(Object... params) {
		List<NameValuePair> extendParams = new ArrayList<NameValuePair>();

		String regionCode = OrderCenterPrefs.getRegionCode();
		String ispCode = OrderCenterPrefs.getIspCode();
		extendParams.add(new BasicNameValuePair("regionCode",
				TextUtils.isEmpty(regionCode) ? "" : regionCode));
		extendParams.add(new BasicNameValuePair("ispCode", TextUtils
				.isEmpty(ispCode) ? "" : ispCode));
		extendParams.add(new BasicNameValuePair("msgIds",
				TextUtils.isEmpty(msgIds) ? "" : msgIds));
		// Client info comes from the proxy SDK under the "uone" name, built from the common
		// parameters; a null answer is sent as "".
		String message = Proxy
				.getClientInfo("uone",
						CommonParams.addCommonParams(null, ""));
		extendParams.add(new BasicNameValuePair("systemName", "android"));
		extendParams.add(new BasicNameValuePair("clientInfo",
				message == null ? "" : message));

		String result = null;
		try {
			// An unsupported-encoding error is reported to Umeng analytics and leaves result null,
			// so the task ends in onEmpty.
			UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
					extendParams, "UTF-8");
			result = HttpUtils.postEntityToHost(ServerConfig.uoneHost,
					"/uone/is/msg/msg", postEntity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			MobclickAgent.reportError(BrowserApp.getAppContext(),
					e1.getMessage());
		}

		if (result != null) {
			try {
				final JSONObject jsonObject = new JSONObject(result);
				final int returnCode = jsonObject.optInt("returnCode");
				final String content = jsonObject.optString("content");

				// 0: no new messages, 1: messages in content
				if (returnCode == 0) {
					return null;
				} else if (returnCode == 1
						&& !TextUtils.isEmpty(content)) {
					// Example: returnCode 1 with three messages in content stores all three, but
					// only the first reaches onMessage. returnCode 1 with empty content, or any
					// other code, returns null.
					List<MsgInfo> msgs = JsonUtils.parseArray(content,
							MsgInfo.class);
					if ((msgs != null) && (msgs.size() > 0)) {
						// The insert runs on the worker thread before the callback, so the message
						// is already stored when onMessage fires.
						MessageDatabase.getInstance().insertMessages(msgs);
						return msgs.get(0);
					}
				}
			} catch (JSONException e) {
				return null;
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The instanceof check alone also rejects null, so every non-message result maps to
		// onEmpty.
		if ((result == null) || !(result instanceof MsgInfo)) {
			notifyEmpty();
		} else {
			notifyMessage((MsgInfo) result);
		}
	}

	public MsgQueryTask(String msgIds) {
		this.msgIds = msgIds;
	}

	public void setCallback(MsgQueryCallback callback) {
		this.callback = callback;
	}

	protected void notifyMessage(MsgInfo msg) {
		if (callback != null) {
			callback.onMessage(msg);
		}
	}

	protected void notifyEmpty() {
		if (callback != null) {
			callback.onEmpty();
		}
	}

	public interface MsgQueryCallback {
		public void onMessage(MsgInfo msg);

		public void onEmpty();
	}
}
