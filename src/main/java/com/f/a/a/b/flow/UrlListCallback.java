/*
 * Saves the H5 URL list from a successful reply into the shared FlowApi.store together with the
 * save time, then passes the server's rescode to the PhoneListener. Failures that happen before a
 * rescode is read are reported as an empty string. It relies on FlowApi.getH5UrlList having set
 * FlowApi.store before the reply arrives.
 */
package com.f.a.a.b.flow;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.f.a.a.b.http.HttpCallback;
import com.flow.sdk.client.core.phone.PhoneListener;
import com.f.a.a.b.store.impl.Logger;
import com.flow.sdk.client.core.util.StreamUtil;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Url list callback.
 *
 */
final class UrlListCallback implements HttpCallback
{
	final PhoneListener callback;

	UrlListCallback(PhoneListener callback)
	{
		this.callback = callback;

		// Reference to the Nuwa hack class.
		Class<Hack> hackClass = Hack.class;
	}

	@Override
	public void onSuccess(InputStream inputStream)
	{
		if (null != inputStream)
		{
			String response = StreamUtil.readString(inputStream);

			if (!response.equals(""))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(response);

					String resCode = jsonObject.getString("rescode");

					if (resCode.equals("0000"))
					{
						JSONArray array = jsonObject.getJSONArray("data");

						String urlList = array.toString();

						// The array is stored as its JSON text, and the save time is the current
						// epoch time in milliseconds.
						FlowApi.store.setH5UrlList(urlList);

						FlowApi.store.setH5UrlListSaveTime(System.currentTimeMillis());
					}
					else
					{
						// A non-"0000" rescode keeps any list saved earlier; only when no list is
						// stored are the list and time reset to "" and -1.
						if (TextUtils.isEmpty(FlowApi.store.getH5UrlList()))
						{
							FlowApi.store.setH5UrlList("");
							FlowApi.store.setH5UrlListSaveTime(-1L);
						}
					}

					// The listener gets the raw rescode on both branches, so "0000" signals a
					// saved list and any other value is a failure reported by the server.
					callback.onResponse(resCode);
				}
				catch (JSONException e)
				{
					e.printStackTrace();

					// Malformed JSON, a missing rescode or a missing data array lands here with
					// "", and the store is left unchanged.
					callback.onResponse("");
				}
			}
			else
			{
				Logger.debug("getH5UrlList response FAILED");

				callback.onResponse("");
			}
		}
		else
		{
			Logger.debug("getH5UrlList response FAILED");

			callback.onResponse("");
		}
	}

	@Override
	public void onError(Exception exception)
	{
		exception.printStackTrace();

		Logger.error("get url list response on error");

		callback.onResponse("");
	}
}
