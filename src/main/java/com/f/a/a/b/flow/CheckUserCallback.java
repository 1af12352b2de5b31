/*
 * Turns the result of the user-check request into one ResultCallback.onResult call, with an
 * integer code and, when the body parses, the parsed CheckUserResult. onSuccess reads the stream
 * as text and hands it to JsonParser. onError reports one code for a socket timeout and another
 * for any other failure.
 */
package com.f.a.a.b.flow;

import cn.jiajixin.nuwa.Hack;

import com.f.a.a.b.http.HttpCallback;
import com.f.a.a.b.listener.ResultCallback;
import com.f.a.a.b.result.CheckUserResult;
import com.f.a.a.b.store.impl.Logger;
import com.flow.sdk.client.core.util.StreamUtil;

import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * Check user callback.
 *
 */
final class CheckUserCallback implements HttpCallback
{
	final ResultCallback callback;

	CheckUserCallback(ResultCallback callback)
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
			String responseInfo = StreamUtil.readString(inputStream);

			if (!responseInfo.equals(""))
			{
				CheckUserResult result = JsonParser.parseCheckUserResult(responseInfo);

				if (null != result)
				{
					// The server's rescode string is converted with Integer.valueOf, so it must be
					// a decimal string; for example "0000" arrives as 0.
					callback.onResult(Integer.valueOf(result.getResCode()), result);
				}
				else
				{
					// A body that does not parse and an empty body both report code 1 with no
					// result.
					callback.onResult(1, null);
				}
			}
			else
			{
				callback.onResult(1, null);
			}
		}
		else
		{
			Logger.debug("check user response FAILED");

			// A null stream is the only success path that reports 5 rather than 1.
			callback.onResult(5, null);
		}
	}

	@Override
	public void onError(Exception exception)
	{
		exception.printStackTrace();

		if (exception instanceof SocketTimeoutException)
		{
			callback.onResult(2, null);
		}
		else
		{
			callback.onResult(1, null);

			Logger.error("check user response on error");
		}
	}
}
