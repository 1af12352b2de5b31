/*
 * Receives the outcome of an asynchronous request: either a response stream or the exception that
 * stopped it.
 */
package com.f.a.a.b.http;

import java.io.InputStream;

public abstract interface HttpCallback
{
  public abstract void onSuccess(InputStream paramInputStream);

  public abstract void onError(Exception paramException);
}
