/*
 * Fetches feature switches from the server, copies them into AppPreferences, then reports the
 * parsed FunctionCheck to the callback. The preferences are written whether or not a callback is
 * set. The callback gets onError(-1, ...) when no object could be parsed.
 */
package com.tm.uone.request;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.FunctionCheck;
import com.tm.uone.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class FunctionCheckRequest extends ServerRequestTask {
	public static final String TAG = FunctionCheckRequest.class.getSimpleName();

	private FunctionCheckCallback callback;

	@Override
	protected String getPath() {
		return "/uone/is/app/functionCheck";
	}

	@Override
	protected String getHttpMethod() {
		return "post";
	}

	@Override
	protected List<NameValuePair> getParams() {
		return null;
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}

	@Override
	protected void onSuccess(String result) {
		if (result == null && callback != null) {
			callback.onError(-1, "数据错误！");
		} else {
			// Declared outside the try so the callback step below still sees the object if a later
			// preference write throws; in that case onSuccess is still called even though some
			// preferences were not updated.
			FunctionCheck mFunctionCheck = null;
			try {
				mFunctionCheck = JsonUtils
						.parseObject(result, FunctionCheck.class);
				if (mFunctionCheck != null) {
					AppPreferences.setMusicContinuesPlay(mFunctionCheck
							.isMusicContinuousPlay());
					// the cache stays enabled when the server omits the field
					if (result.contains("webviewCacheEnable")) {
						AppPreferences.setSessionFlag(mFunctionCheck
								.isWebviewCacheEnable());
					} else {
						AppPreferences.setSessionFlag(true);
					}
					// Unlike the cache flag above, these values are copied from the parsed object
					// whether or not the response named their fields.
					AppPreferences.setRuntimeFlag(mFunctionCheck
							.isImageCacheClearEnable());
					AppPreferences.setRuntimeToggle(mFunctionCheck
							.isLowMemHistoryRemove());
					AppPreferences.setDownloadRegular(mFunctionCheck
							.getDownLoadRegular());
					AppPreferences.setRuntimeValue(mFunctionCheck
							.getLogRecordNum());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (callback != null) {
				if (mFunctionCheck == null) {
					callback.onError(-1, "数据错误！");
				} else {
					callback.onSuccess(mFunctionCheck);
				}
			}

		}
	}

	@Override
	protected void onFailure(int error, String message) {
		if (callback != null) {
			callback.onError(error, message);
		}
	}

	public void setCallback(FunctionCheckCallback callback) {
		this.callback = callback;
	}

	public interface FunctionCheckCallback {
		public void onSuccess(FunctionCheck mFunctionCheck);

		public void onError(int error, String message);
	}
}
