/*
 * Reports the flow-info reply to a StatusCallback as a code, a has-data flag and the parsed
 * response. Code 0 means the JSON parsed, and the flag is true only when JsonParser filled in
 * data, which it does only for rescode "0000". A null stream, an empty body, bad JSON and a
 * network error all report 1, false and null.
 */
package com.f.a.a.b.flow;

import cn.jiajixin.nuwa.Hack;

import com.f.a.a.b.http.HttpCallback;
import com.f.a.a.b.listener.StatusCallback;
import com.f.a.a.b.result.FullResponse;
import com.f.a.a.b.store.impl.Logger;
import com.flow.sdk.client.core.util.StreamUtil;

import java.io.InputStream;

/**
 * Flow info callback.
 *
 */
final class FlowInfoCallback implements HttpCallback
{
	final StatusCallback callback;

	FlowInfoCallback(StatusCallback callback)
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
				FullResponse fullResponse = JsonParser.parseFlowInfoResult(responseInfo);

				if (null != fullResponse)
				{
					if (fullResponse.getData() != null)
					{
						callback.onStatus(0, true, fullResponse);
					}
					else
					{
						// A parsed reply with any other rescode still reports code 0, and its
						// rescode and message stay readable in fullResponse.
						callback.onStatus(0, false, fullResponse);
					}
				}
				else
				{
					callback.onStatus(1, false, null);
				}
			}
			else
			{
				callback.onStatus(1, false, null);
			}
		}
		else
		{
			callback.onStatus(1, false, null);
		}
	}

	@Override
	public void onError(Exception exception)
	{
		exception.printStackTrace();

		callback.onStatus(1, false, null);

		Logger.error("get user flow info response on error");
	}
}
