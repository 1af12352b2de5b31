/*
 * Holds one process-wide HTTP client and context, which init sets together; each later call to
 * init replaces both.
 */
package com.f.a.a.b.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

public class HttpClientHolder
{
  public static AsyncHttpClient client;
  private static Context context;

  public static void init(Context context, AsyncHttpClient client)
  {
    HttpClientHolder.context = context;
    HttpClientHolder.client = client;
  }
}
