/*
 * Requests the feedback reply configuration for the user's region and carrier, supplying path,
 * POST method and form parameters to ServerRequestTask through its overrides. The response text is
 * parsed into a FeedbackConfig and handed to the registered FeedbackConfigCallback; otherwise an
 * error code and message are passed on instead.
 */
package com.tm.uone.request;

import android.text.TextUtils;

import com.tm.uone.entity.FeedbackConfig;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackConfigRequest extends ServerRequestTask {
	private FeedbackConfigCallback callback;

	@Override
	protected String getPath() {
		return "/uone/is/intelligentReplayConfig/configV2";
	}

	@Override
	protected String getHttpMethod() {
		return "post";
	}

	@Override
	protected List<NameValuePair> getParams() {

		// Blank or null preference values become "" so both keys are always sent, even before
		// region or carrier are known.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String regionCode = OrderCenterPrefs.getRegionCode();
		String ispCode = OrderCenterPrefs.getIspCode();
		params.add(new BasicNameValuePair("regionCode",
				TextUtils.isEmpty(regionCode) ? "" : regionCode));
		params.add(new BasicNameValuePair("ispCode",
				TextUtils.isEmpty(ispCode) ? "" : ispCode));
		return params;
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}

	@Override
	protected void onSuccess(String result) {
		// With no callback the else branch parses nothing, because parsing is gated on the
		// callback; so the catch below, which calls the callback, is only reached when a callback
		// is set.
		if (result == null && callback != null) {
			callback.onError(-1, "数据错误！");
		} else {
			try {

				if (callback != null) {
					FeedbackConfig feedbackConfig = JsonUtils.parseObject(result,
							FeedbackConfig.class);
					callback.onSuccess(feedbackConfig);

				}

			} catch (Exception e) {
				e.printStackTrace();
				callback.onError(-1, "解析错误！");
			}
		}
	}

	@Override
	protected void onFailure(int error, String message) {
		if (callback != null) {
			callback.onError(error, message);
		}
	}

	public void setCallback(FeedbackConfigCallback callback) {
		this.callback = callback;
	}

	public interface FeedbackConfigCallback {
		public void onSuccess(FeedbackConfig feedbackConfig);

		public void onError(int error, String message);
	}
}
