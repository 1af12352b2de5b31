/*
 * Requests new-style homepage data with the stored region and ISP codes. It records the response's
 * package level and layout id in app preferences, together with the raw JSON. The listener is told
 * only whether the body parsed into NewHomePageContent, not given the data. A move to package
 * level 1 from a different stored level marks the app as on its first run.
 */
package com.tm.uone.request;

import android.text.TextUtils;

import com.tm.uone.BrowserApp;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.NewHomePageContent;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;

public class NewHomePageRequest extends ServerRequestTask {

	public static final String TAG = NewHomePageRequest.class.getSimpleName();

	private NewHomePageListener listener;

	public void setListener(NewHomePageListener listener) {
		this.listener = listener;
	}

	@Override
	protected String getPath() {
		return "/uone/is/app/homeDataQuery";
	}

	@Override
	protected String getHttpMethod() {
		return "post";
	}

	@Override
	protected List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String regionCode = OrderCenterPrefs.getRegionCode();
		String ispCode = OrderCenterPrefs.getIspCode();

		// Missing codes are sent as empty strings rather than being left out.
		params.add(new BasicNameValuePair("regionCode", TextUtils
				.isEmpty(regionCode) ? "" : regionCode));
		params.add(new BasicNameValuePair("ispCode", TextUtils
				.isEmpty(ispCode) ? "" : ispCode));

		return params;
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}

	@Override
	protected void onSuccess(String result) {
		if (result == null && listener != null) {
			listener.onError(-1, "数据错误！");
		} else {
			try {
				JSONObject jSONObject = new JSONObject(result);
				// Holds the integer packageLevel, which is 0 when the key is missing.
				int bannersJson = jSONObject.optInt("packageLevel");
				long layoutId = jSONObject.optLong("layoutId");

				// Only a change to level 1 sets first-run: stored 0 with received 1 sets it, while
				// stored 1 with received 1, or a change from 1 to 0, does not. This check must
				// come before setHomepageModeFlag overwrites the stored level.
				if (bannersJson == 1
						&& bannersJson != AppPreferences.getHomepageModeFlag()) {
					BrowserApp.setFirstRun(true);
				}

				AppPreferences.setHomepageModeFlag(bannersJson);
				AppPreferences.setHomepageId(layoutId);
				// Preferences are written before the body is parsed into the entity, so they
				// change even when the listener later gets onError.
				AppPreferences.setHomepageDataJson(result);

				NewHomePageContent content = JsonUtils.parseObject(result,
						NewHomePageContent.class);
				// When a listener is set but content is null, it receives onError with -1.
				if (listener != null && content != null) {
					listener.onSuccess();
				} else if (listener != null) {
					listener.onError(-1, "解析错误！");
				}
			} catch (JSONException e) {
				if (listener != null) {
					listener.onError(-1, "解析错误！");
				}
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onError(-1, "解析错误！");
				}
			}
		}

	}

	@Override
	protected void onFailure(int httpStatusCode, String errorMessage) {
		// The status and message are replaced by -1 and the parse-error text.
		if (listener != null) {
			listener.onError(-1, "解析错误！");
		}
	}

	public interface NewHomePageListener {
		public void onSuccess();

		public void onError(int returnCode, String returnMsg);
	}

}
