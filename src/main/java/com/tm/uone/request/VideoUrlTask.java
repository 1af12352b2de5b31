/*
 * Resolves a video page URL into playable stream URLs in two background steps. VideoUrlTask posts
 * the page URL to the host's parser endpoint, with a shared Semaphore capping how many such
 * requests run at once. A non-empty response starts a VideoUrlParseTask, which splits the JSON
 * into per-quality lists of a VideoUrlGroup. Lists whose first URL is FLV are left out. The
 * callback gets onSuccess with the group or onError(-1, "解析错误").
 */
package com.tm.uone.request;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.entity.VideoUrlGroup;
import com.tm.uone.util.HttpUtils;
import com.tm.uone.util.JsonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@Instrumented
public class VideoUrlTask extends PooledAsyncTask<Void, Void, String> {
	private Semaphore semaphore;
	private String url;
	private String host;
	private VideoUrlCallback callback;

	@Override
	protected String doInBackground(Void... param) {
		return fetchUrl(param);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	public VideoUrlTask(String url, String host, Semaphore semaphore) {
		this.url = url;
		this.host = host;
		this.semaphore = semaphore;
	}

	public void setCallback(VideoUrlCallback callback) {
		this.callback = callback;
	}

	protected String fetchUrl(Void... params) {
		try {
			// Blocks the worker thread until a permit is free. An interrupt returns null while
			// holding no permit, so nothing is released on that path.
			semaphore.acquire();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}

		List<NameValuePair> latestParams = new ArrayList<NameValuePair>();
		try {
			latestParams.add(new BasicNameValuePair("url", url));
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(
					latestParams);
			// Any exception here is logged and becomes a null result, which handleResult reports
			// as an error.
			String result = HttpUtils.postEntityToHostTimed(host,
					"/video/is/parser", urlEntity, 5);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path after the acquire, returning the permit even when the post
			// throws.
			if (semaphore != null)
				semaphore.release();
		}
		return null;
	}

	protected void handleResult(String result) {
		if (!TextUtils.isEmpty(result)) {
			// Parsing is handed to a second pooled task, whose background step can include
			// isFlvUrl's network calls.
			new VideoUrlParseTask().execute(result);
		} else if (callback != null) {
			callback.onError(-1, "解析错误");
		}
	}

	/**
	 * Only the first URL of a list is examined. When its path has no extension, the URL is opened
	 * and its response code read, so any redirect the connection follows is applied. The final
	 * URL's extension is then checked instead, and this network call runs on the parse task's
	 * worker thread. Any IOException counts as not FLV.
	 */
	private boolean isFlvUrl(List<String> listUrl) {
		if (listUrl != null && listUrl.size() != 0) {
			try {
				String extString = MimeTypeMap.getFileExtensionFromUrl(listUrl
						.get(0));
				// 如果没有取出后缀名，则该鏈接没有后缀名，需要联网获取
				if (TextUtils.isEmpty(extString)) {
					URL url = new URL(listUrl.get(0));
					HttpURLConnection conn = (HttpURLConnection) (!(url instanceof URL) ? url
							.openConnection() : HttpInstrumentation
							.openConnection((URL) url));
					String descUrlStr;
					try {
						conn.getResponseCode();
						descUrlStr = conn.getURL().toString();
					} finally {
						conn.disconnect();
					}

					String result1 = MimeTypeMap
							.getFileExtensionFromUrl(descUrlStr);
					if ("flv".equalsIgnoreCase(result1)) {
						return true;
					}
				} else if (extString
						.equalsIgnoreCase("flv")) {
					return true;
				}
			} catch (IOException e) {
			}
		}

		return false;
	}

	class VideoUrlParseTask extends
			PooledAsyncTask<String, Void, VideoUrlGroup> {
		@Override
		protected VideoUrlGroup doInBackground(String... params) {
			return parseUrls(params);
		}

		@Override
		protected void onPostExecute(VideoUrlGroup mVideoUrlGroup) {
			deliverResult(mVideoUrlGroup);
		}

		protected VideoUrlGroup parseUrls(String... params) {
			StringBuffer stringBuffer = new StringBuffer("Hijack ViewGroup, ");
			VideoUrlGroup mVideoUrlGroup = null;
			// If the response is not JSON or lacks a content object, the exception comes before
			// the group is created, so null is returned and the callback gets onError.
			try {
				JSONObject params1 = new JSONObject(params[0]);
				int returnCode1 = params1.optInt("returnCode");
				String returnMsg = params1.optString("returnMsg");
				JSONObject content = params1.getJSONObject("content");
				mVideoUrlGroup = new VideoUrlGroup();
				if (content.has("lowUrl")) {
					String lowUrl = content.getString("lowUrl").toString();
					if (lowUrl != null) {
						List<String> lowUrlList = JsonUtils.parseArray(lowUrl,
								String.class);
						if (lowUrlList != null) {
							stringBuffer.append(" lowUrlList : "
									+ lowUrlList.size());
							if (!isFlvUrl(lowUrlList)) {
								mVideoUrlGroup.setLowUrl(lowUrlList);
							}
						}
					}
				}
				if (content.has("normalUrl")) {
					String normalUrl = content.getString("normalUrl")
							.toString();
					if (normalUrl != null) {
						List<String> normalUrlList = JsonUtils.parseArray(
								normalUrl, String.class);
						if (normalUrlList != null) {
							stringBuffer.append(" normalUrlList : "
									+ normalUrlList.size());
							if (!isFlvUrl(normalUrlList)) {
								mVideoUrlGroup.setNormalUrl(normalUrlList);
							}
						}
					}
				}
				if (content.has("url")) {
					String url = content.getString("url").toString();
					if (url != null) {
						List<String> urlList = JsonUtils.parseArray(url,
								String.class);
						if (urlList != null) {
							stringBuffer.append(" urlList : " + urlList.size());
							if (!isFlvUrl(urlList)) {
								mVideoUrlGroup.setUrl(urlList);
							}
						}
					}
				}
				if (content.has("superUrl")) {
					String superUrl = content.getString("superUrl").toString();
					if (superUrl != null) {
						List<String> superUrlList = JsonUtils.parseArray(
								superUrl, String.class);
						if (superUrlList != null) {
							stringBuffer.append(" superUrlList : "
									+ superUrlList.size());
							if (!isFlvUrl(superUrlList)) {
								mVideoUrlGroup.setSuperUrl(superUrlList);
							}
						}
					}
				}
				if (content.has("highUrl")) {
					String highUrl = content.getString("highUrl").toString();
					if (highUrl != null) {
						List<String> highUrlList = JsonUtils.parseArray(
								highUrl, String.class);
						if (highUrlList != null) {
							stringBuffer.append(" highUrlList : "
									+ highUrlList.size());
							if (!isFlvUrl(highUrlList)) {
								mVideoUrlGroup.setHighUrl(highUrlList);
							}
						}
					}
				}
				// Logs how many URLs each present key carried, counted before FLV lists are
				// dropped.
				Log.i("GetMediaSourceTask", stringBuffer.toString());
			} catch (Exception e) {
			}
			// An exception after the group is created returns it with only the lists set so far,
			// and deliverResult still reports that as success.
			return mVideoUrlGroup;
		}

		protected void deliverResult(VideoUrlGroup result) {
			if (callback != null) {
				if (result != null) {
					callback.onSuccess(result);
				} else {
					callback.onError(-1, "解析错误");
				}
			}
		}

	}

	public interface VideoUrlCallback {
		void onSuccess(VideoUrlGroup mVideoUrlGroup);

		void onError(int errorCode, String msg);
	}
}
