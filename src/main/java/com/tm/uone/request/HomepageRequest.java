/*
 * Fetches homepage data by POSTing the stored region and ISP codes. It caches the raw response and
 * its banner and icon-app sections in app preferences. It then parses the response into a
 * HomepageContent and passes only its icon-app category to the listener. A network failure and a
 * parse failure both reach the listener as onError with code -1 and the same parse-error message,
 * so the code cannot tell them apart.
 */
package com.tm.uone.request;

import android.text.TextUtils;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.HomepageCategory;
import com.tm.uone.entity.HomepageContent;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageRequest extends ServerRequestTask {

	public static final String TAG = HomepageRequest.class.getSimpleName();

	
	private HomepageListener listener;
	public void setListener(HomepageListener listener) {
		this.listener = listener;
	}
	
	

	@Override
	protected String getPath() {
		return "/uone/is/app/pageDataQuery";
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
		
		// Null or empty preference values become empty strings, so the server always receives both
		// keys.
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
				// optString yields an empty string for a missing key, so an absent section is
				// stored as an empty string rather than skipped.
				JSONObject jSONObject = new JSONObject(result);
				String bannerJson = jSONObject.optString("banner");
				String appBarJson = jSONObject.optString("iconApps");
				AppPreferences.setIconAppJson(appBarJson);
				AppPreferences.setBannerJson(bannerJson);
				// The whole response is cached before it is parsed into the entity, so a body that
				// fails HomepageContent parsing is still stored.
				AppPreferences.setHomepageDataJson(result);
				
				HomepageContent content = JsonUtils.parseObject(result, HomepageContent.class);
				// If parsing yields null, no callback is made at all.
				if (listener!=null&&content!=null) {
					listener.onSuccess(content.getIconApps());
				}
			} catch (JSONException e) {
				if (listener!=null) {
					listener.onError(-1, "解析错误！");
				}
				e.printStackTrace();
				
			}catch (Exception e) {
				e.printStackTrace();
				if (listener!=null) {
					listener.onError(-1, "解析错误！");
				}
			}
		}
		
	}

	@Override
	protected void onFailure(int httpStatusCode, String errorMessage) {
		// The HTTP status and message are dropped, and the listener always gets -1 with the
		// parse-error text.
		if (listener!=null) {
			listener.onError(-1, "解析错误！");
		}
	}
	
	
	
	public interface HomepageListener {
		public void onSuccess(HomepageCategory content);

		public void onError(int returnCode, String returnMsg);
	}

}
