/*
 * Fetches jokes by POSTing with no body to a fixed path on the configured host, on a pooled
 * background thread. On the main thread it then parses the returnCode, returnMsg and content
 * fields of the response. A non-empty joke list is cached in preferences as JSON. The listener
 * gets success only when returnCode is 1 and the content parsed.
 */
package com.tm.uone.request;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.config.ServerConfig;
import com.tm.uone.entity.JokeContent;
import com.tm.uone.util.HttpUtils;
import com.tm.uone.util.JsonUtils;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class JokeRequest extends PooledAsyncTask<Void, Void, String> {
	
	private JokeListener listener;

	@Override
	protected String doInBackground(Void... params) {
		return fetchJokes(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResponse(result);
	}

	public void setListener(JokeListener listener) {
		this.listener = listener;
	}
	
	protected String fetchJokes(Void... params) {
		String result = null;
		try {
			HttpEntity entity = null;
			// Any exception, including a network failure, leaves result null, and handleResponse
			// reports that as a data error.
			result = HttpUtils.postEntityToHost(ServerConfig.uoneHost, "/uone/is/app/jokeQuery", entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected void handleResponse(String result) {
		if (null != result) {
			int returnCode = 0;
			String returnMsg = null;
			String jokesJson = null;
			JokeContent content = null;
			try {
				JSONObject jSONObject = new JSONObject(result);
				// optInt returns 0 for a missing code, and any code other than 1 is treated as a
				// failure below.
				returnCode = jSONObject.optInt("returnCode");
				returnMsg = jSONObject.optString("returnMsg");
				jokesJson = jSONObject.optString("content");
				content = JsonUtils.parseObject(jokesJson, JokeContent.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The list is cached even when returnCode is not 1, as long as a non-empty list
			// parsed.
			if (content != null && content.getJokes().size() > 0) {
				AppPreferences.setJokesJson(jokesJson);
			}
			if (listener != null) {
				// Code 1 with unparseable content is reported as -1. Any other code is passed
				// through with the server's message.
				if (returnCode == 1) {
					if (content != null)
						listener.onSuccess(content);
					else
						listener.onError(-1, "解析错误");
				} else
					listener.onError(returnCode, returnMsg);
			}

		} else if (listener != null) {
			listener
					.onError(
							-1,
							"数据错误");
		}
	}

	public interface JokeListener {
		public void onSuccess(JokeContent content);

		public void onError(int returnCode, String returnMsg);
	}

}
