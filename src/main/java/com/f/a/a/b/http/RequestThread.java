/*
 * Worker thread that makes one blocking POST through the requester's connector and reports the
 * result to the callback from this thread.
 */
package com.f.a.a.b.http;

import com.f.a.a.b.flow.SdkConfig;

import java.io.InputStream;

class RequestThread extends Thread
{
  final HttpRequester requester;
  final String url;
  final RequestParams headers;
  final RequestParams params;
  final String body;
  final HttpCallback callback;

  RequestThread(HttpRequester requester, String url, RequestParams headers, RequestParams params, String body, HttpCallback callback)
  {
    this.requester = requester;
    this.url = url;
    this.headers = headers;
    this.params = params;
    this.body = body;
    this.callback = callback;
  }

  public void run()
  {
    try
    {
      InputStream input = this.requester.connector.requestWithHeaders(this.url, this.headers, this.params, this.body, "", 0);
      // A non-200 status yields a null stream, and that null still goes to onSuccess, so callbacks
      // must check for it.
      this.callback.onSuccess(input);
    } catch (Exception e) {
      SdkConfig.lastResult = "";
      this.callback.onError(e);
    }
  }
}
