/*
 * Fetches the discovery page from the server as a POST carrying the region and ISP codes stored in
 * order-center preferences. The overrides give ServerRequestTask the path, method, parameters and
 * headers. onSuccess parses the body into a DiscoveryPage, saves its layout id in app preferences
 * and hands the page to the listener. A null body or a failed parse ends in the listener's onError
 * with code -1.
 */
package com.tm.uone.request;

import android.text.TextUtils;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.DiscoveryPage;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;

public class DiscoverPageRequest extends ServerRequestTask {

	public static final String TAG = IndexPagesRequest.class.getSimpleName();
	
	private DiscoverPageListener listener;
	
	public void setListener(DiscoverPageListener listener) {
		this.listener = listener;
	}

	@Override
	protected String getPath() {
		return "/uone/is/app/discoverPageQuery";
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

		// A null or empty code is sent as an empty string, so both keys are always present in the
		// request.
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
		// A null body reaches onError directly when a listener is set. With no listener it falls
		// to the last branch, and that onFailure also does nothing.
		if (result == null && listener != null) {
			listener.onError(-1, "数据错误！");
		} else if (result != null) {
			DiscoveryPage content = JsonUtils.parseObject(result,
					DiscoveryPage.class);
			if (content != null) {
				// The layout id is saved before the listener runs, so it is stored even when no
				// listener has been set.
				AppPreferences.setDiscoveryLayoutId(content.getLayoutId());

				if (listener != null)
					listener.onSuccess(content);
			} else {
				// A body that does not parse is routed through onFailure, which forwards code -1
				// and the message to the listener.
				onFailure(-1, "数据错误！");
			}
		} else {
			onFailure(-1, "数据错误！");
		}
	}

	@Override
	protected void onFailure(int httpStatusCode, String errorMessage) {
		if (listener != null) {
			listener.onError(httpStatusCode, errorMessage);
		}
	}

	public interface DiscoverPageListener {
		public void onSuccess(DiscoveryPage index);

		public void onError(int returnCode, String returnMsg);
	}
}
