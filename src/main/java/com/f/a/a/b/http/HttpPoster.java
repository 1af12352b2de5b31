/*
 * Fires JSON POST requests through a shared async client that setClient installs, and
 * LogResponseHandler only logs each response. Until setClient is given a non-null client, postJson
 * does nothing, without reporting it.
 */
package com.f.a.a.b.http;

import com.loopj.android.http.AsyncHttpClient;
import com.f.a.a.b.store.impl.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class HttpPoster
{
  public static AsyncHttpClient client;

  public static void setClient(AsyncHttpClient client)
  {
    HttpPoster.client = client;
  }

  public static void postJson(String url, HttpEntity param) {
    LogResponseHandler handler = new LogResponseHandler();
    List<Header> headers = new ArrayList();
    headers.add(new BasicHeader("Content-Type", "application/json"));
    if (client != null) {
      // The context argument is null. The Content-Type is set both as an explicit header and as
      // the entity content type.
      client.post(null, url, (Header[])headers.toArray(new Header[headers.size()]), param, "application/json", handler);
      Logger.debug(
        new StringBuffer("POST--->").append(url).toString());
    }
  }
}
