/*
 * Sends a heartbeat GET on a background thread, carrying the server type, the given url, the ad
 * id, a timestamp and the network state. buildReportUrl both builds the address and performs the
 * request, returning the response body. onPostExecute hands that body to the empty onResult hook,
 * which subclasses can override.
 */
package com.tm.uone.request;

import com.tm.uone.config.ServerConfig;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.NetworkUtil;
import com.tm.uone.util.SharedHttpClient;

import java.util.HashMap;
import java.util.Map;

public class HeartbeatReportTask extends PooledAsyncTask {
	public static final int SERVER_HEART = 0;
	public static final int SERVER_FRONT = 1;
	public static final int SERVER_BACK = 2;

	private int serverType;
	private String url;

	@Override
	protected String doInBackground(Object[] params) {
		return buildReportUrl();
	}

	@Override
	protected void onPostExecute(Object result) {
		onResult((String) result);
	}

	public HeartbeatReportTask(int serverType, String url) {
		this.serverType = serverType;
		this.url = url;
	}

	protected String buildReportUrl(String... params) {
		String host = "";
		// An unknown serverType leaves host empty, so the authority becomes ":47800" unless
		// heartbeatHost is set.
		switch (serverType) {
		case SERVER_HEART:
			host = "heart.server.example";
			break;
		case SERVER_FRONT:
			host = "front.server.example";
			break;
		case SERVER_BACK:
			host = "back.server.example";
			break;
		}

		StringBuffer buffer = new StringBuffer();
		// A configured ServerConfig.heartbeatHost is used as given, without the ":47800" port;
		// otherwise, for example, SERVER_FRONT yields front.server.example:47800.
		buffer.append("http://").append(ServerConfig.heartbeatHost != null ? ServerConfig.heartbeatHost : host + ":47800")
				.append("/localhost/hearthit.html");

		Map<String, String> map = new HashMap<String, String>();
		map.put("type", String.valueOf(serverType));
		map.put("url", url);
		map.put("adid", AppUtils.getAdId());
		map.put("timeStamp", String.valueOf(System.currentTimeMillis()));
		// Only state 1 is passed through; every other state value is reported as 2.
		if (NetworkUtil.getNetworkState() == 1) {
			map.put("networkState", String.valueOf(1));
		} else {
			map.put("networkState", String.valueOf(2));
		}

		return SharedHttpClient.httpGet(buffer.toString(), map);
	}

	protected void onResult(String result) {
	}
}
