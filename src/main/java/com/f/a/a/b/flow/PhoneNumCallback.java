/*
 * Extracts a phone number from the lookup reply and passes it to PhoneListener.onResponse. Every
 * failure path passes an empty string instead, so the listener gets exactly one call per reply,
 * with either the number or "".
 */
package com.f.a.a.b.flow;

import cn.jiajixin.nuwa.Hack;

import com.f.a.a.b.http.HttpCallback;
import com.flow.sdk.client.core.phone.PhoneListener;
import com.f.a.a.b.store.impl.Logger;
import com.flow.sdk.client.core.util.StreamUtil;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone number callback.
 *
 */
final class PhoneNumCallback implements HttpCallback
{
	final PhoneListener callback;

	PhoneNumCallback(PhoneListener callback)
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

					// Only rescode "0000" is treated as success.
					if (resCode.equals("0000"))
					{
						// The data field is read as text and parsed as its own JSON object, which
						// must contain a phone key.
						String dataString = jsonObject.getString("data");

						JSONObject dataObject = new JSONObject(dataString);

						String phoneNum = dataObject.getString("phone");

						callback.onResponse(phoneNum);
					}
					else
					{
						// A non-success rescode is reported as "" without the debug log that the
						// other failures write.
						callback.onResponse("");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();

					// A missing key or malformed JSON at either level ends here, so the listener
					// still gets a reply.
					callback.onResponse("");

					Logger.debug("get phone number response FAILED");
				}
			}
			else
			{
				callback.onResponse("");

				Logger.debug("get phone number response FAILED");
			}

		}
		else
		{
			callback.onResponse("");

			Logger.debug("get phone number response FAILED");
		}
	}

	@Override
	public void onError(Exception exception)
	{
		exception.printStackTrace();

		Logger.error("get phone number by net info response on error");

		callback.onResponse("");
	}
}
