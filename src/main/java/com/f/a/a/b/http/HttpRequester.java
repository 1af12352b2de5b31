/*
 * Runs each POST through the shared connector on a new thread per call, so the callback runs on
 * that worker thread and not on the caller's thread.
 */
package com.f.a.a.b.http;

public class HttpRequester
{
  HttpConnector connector = null;

  public HttpRequester(HttpConnector connector)
  {
    this.connector = connector;
  }

  public void sendAsync(String url, String method, RequestParams headers, RequestParams params, HttpCallback callback) {
    RequestThread rt = new RequestThread(this, url, headers, params, method, callback);
    rt.start();
  }
}
