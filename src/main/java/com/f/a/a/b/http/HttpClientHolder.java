package com.f.a.a.b.http;

import android.content.Context;

import com.b.a.a.a_2;

public class HttpClientHolder
{
  public static a_2 client;
  private static Context context;

  /**
   * Each call replaces the previously stored context and client.
   */
  public static void init(Context context, a_2 client)
  {
    HttpClientHolder.context = context;
    HttpClientHolder.client = client;
  }
}
