/*
 * Uploads the user's favorites or homepage layout to the server. setMode picks the endpoint and
 * the form key. getParams then reads the local bookmarks or homepage apps and turns each into a
 * JSON object. It posts them as one form field whose value is a JSON object holding the list under
 * that same key. The raw response text or the error is passed to the callback unchanged.
 */
package com.tm.uone.request;

import android.content.Context;

import com.tm.uone.database.BookmarkDao;
import com.tm.uone.database.CustomHotAppStore;
import com.tm.uone.entity.BaseURLListItem;
import com.tm.uone.entity.HomepageUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataSaveRequest extends ServerRequestTask {
	public static final int MODE_FAVORITE = 1;
	public static final int MODE_HOMEPAGE = 2;

	public static final String FAVORITE_KEY = "userFavorite";
	public static final String HOMEPAGE_KEY = "homePage";

	private UserDataSaveCallback callback;

	private String path;
	private String key;
	private Context context;
	private int mode;

	public UserDataSaveRequest(Context context) {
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

		// Example: two bookmarks in favorite mode give the field
		// userFavorite={"userFavorite":[{"title":...,"url":...,"time":...},{...}]}.
		JSONObject userObject = new JSONObject();
		JSONArray userArray = new JSONArray();
		if (mode == MODE_FAVORITE) {
			List<BaseURLListItem> mBookmarkList = BookmarkDao.getInstance(
					context).getBookmarks(true);
			try {
				if (mBookmarkList != null && mBookmarkList.size() > 0) {
					for (BaseURLListItem bookmarkUnit : mBookmarkList) {
						JSONObject object = new JSONObject();
						object.put("title", bookmarkUnit.getTitle());
						object.put("url", bookmarkUnit.getUrl());
						object.put("time", bookmarkUnit.getTime());
						userArray.put(object);
					}
					userObject.put(FAVORITE_KEY, userArray);
				} else {
					// An empty or missing list is sent as an empty string rather than an empty
					// array.
					userObject.put(FAVORITE_KEY, "");
				}

			} catch (JSONException e) {
				// A JSON error here stops before the array is attached, so the sent object can
				// lack the key entirely, for example "{}".
				e.printStackTrace();
			}
		} else if (mode == MODE_HOMEPAGE) {
			List<HomepageUnit> mConnectedData = CustomHotAppStore
					.getInstance(context).getAllApps();
			try {
				if (mConnectedData != null && mConnectedData.size() > 0) {
					for (HomepageUnit url : mConnectedData) {
						JSONObject object = new JSONObject();
						object.put("categoryType", url.getCategoryType());
						object.put("type", url.getType());
						object.put("destination", url.getDestination());
						object.put("webURL", url.getWebURL());
						object.put("imageUrl", url.getImageUrl());
						object.put("name", url.getName());
						object.put("title", url.getTitle());
						object.put("itemStatus", url.getItemStatus());
						// Uploaded entries always carry times 0, whatever was stored locally.
						object.put("times", 0);
						userArray.put(object);
					}
					userObject.put(HOMEPAGE_KEY, userArray);
				} else {
					userObject.put(HOMEPAGE_KEY, "");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// If setMode was never given one of the two constants, key is null here and userObject is
		// empty.
		params.add(new BasicNameValuePair(key, userObject.toString()));
		return params;
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}

	@Override
	protected void onSuccess(String result) {
		// callback is used unchecked, so setCallback must be called before the request runs.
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
		case MODE_FAVORITE:
			this.path = "/uone/is/userFavorite/favoriteSave";
			this.key = FAVORITE_KEY;
			break;
		case MODE_HOMEPAGE:
			this.path = "/uone/is/homePage/homePageSave";
			this.key = HOMEPAGE_KEY;
			break;
		}
	}

	public void setCallback(UserDataSaveCallback callback) {
		this.callback = callback;
	}

	public interface UserDataSaveCallback {

		public void onResponse(String result);

		public void onError(int error, String message);
	}
}
