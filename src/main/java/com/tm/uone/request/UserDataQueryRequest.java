/*
 * Asks the server for the user's favorites or homepage data, sending the locally stored MD5 of
 * that data. setMode selects both the request path and which MD5 preference is read, so it must
 * run before the request. The raw response text, or the error, goes straight to the callback.
 */
package com.tm.uone.request;

import android.content.Context;

import com.tm.uone.config.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserDataQueryRequest extends ServerRequestTask {
	private UserDataQueryCallback callback;

	private String path;
	private String md5Value;
	private Context context;
	/**
	 * 1 picks favorites and 2 the homepage; any other value leaves path and md5Value as they were.
	 */
	private int mode;

	public UserDataQueryRequest(Context context) {
		this.context = context;
	}

	@Override
	protected String getPath() {
		return path;
	}

	@Override
	protected String getHttpMethod() {
		return "post";
	}

	@Override
	protected List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// 1 = favorites, 2 = homepage
		if (mode == 1) {
			md5Value = AppPreferences.getString(
					"bookmark_md5_value", context, null);
		} else if (mode == 2) {
			md5Value = AppPreferences.getString(
					"homepage_md5_value", context, null);
		}
		// With no stored MD5, or with a mode other than 1 or 2 set before any valid mode, the
		// value sent is null.
		params.add(new BasicNameValuePair("MD5", md5Value));
		return params;
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}

	@Override
	protected void onSuccess(String result) {
		// No null check here, so setCallback must be called before the response arrives.
		callback.onResponse(result);
	}

	@Override
	protected void onFailure(int error, String message) {
		callback.onError(error, message);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		switch (mode) {
		case 1:
			this.path = "/uone/is/userFavorite/favoriteQuery";
			break;
		case 2:
			this.path = "/uone/is/homePage/homePageQuery";
			break;
		}
	}

	public void setCallback(UserDataQueryCallback callback) {
		this.callback = callback;
	}

	public interface UserDataQueryCallback {

		public void onResponse(String result);

		public void onError(int error, String message);
	}
}
