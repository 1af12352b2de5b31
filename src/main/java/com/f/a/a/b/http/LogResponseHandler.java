/*
 * Handles fire-and-forget posts: it writes one debug log line on success or on failure and ignores
 * the status, headers and body.
 */
package com.f.a.a.b.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

final class LogResponseHandler extends AsyncHttpResponseHandler
{
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
  {
    Log.d("ApiHttpClientLog", "postForLog onSuccess");
  }

  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
  {
    Log.d("ApiHttpClientLog", "postForLog onFailure");
  }
}
