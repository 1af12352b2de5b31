/*
 * Posts to the config query path with no parameters or headers and turns the reply into a
 * ShareConfig for the callback. Empty replies, and configs that are null or report isEmpty, become
 * failure code 5, while an exception during parsing becomes code -1.
 */
package com.tm.uone.request;

import android.text.TextUtils;

import com.tm.uone.entity.ShareConfig;
import com.tm.uone.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ShareConfigRequest extends ServerRequestTask {
	
	private ShareConfigCallback callback;

	@Override
	protected String getPath() {
		return "/uone/is/config/configQuery";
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
	protected void onSuccess(String response) {
		// Goes through this class's own onFailure, which does nothing when no callback is set.
		if(TextUtils.isEmpty(response)){
			onFailure(5, "数据为空");
			return;
		}
		try {
			// Without a callback the reply is not parsed at all, so a malformed reply goes
			// unnoticed.
			if(callback != null){
				ShareConfig config = JsonUtils.parseObject(response, ShareConfig.class);
				if(config == null || config.isEmpty()){
					callback.onFailure(5, "数据为空");
					return;
				}
				callback.onSuccess(config);
			}
		}catch (Exception e){
			e.printStackTrace();
			callback.onFailure(-1, "解析错误");
		}
	}

	@Override
	protected void onFailure(int code, String message) {
		if(callback != null)
			callback.onFailure(code,message);
	}

	public void setCallback(ShareConfigCallback callback){
		this.callback = callback;
	}

	public interface ShareConfigCallback{
		void onSuccess(ShareConfig config);
		void onFailure(int code, String msg);
	}
}
