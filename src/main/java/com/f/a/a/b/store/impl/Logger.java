/*
 * Static log helpers that write under one fixed tag. debug prints only while debugEnabled is true,
 * while info and error always print. The flag is static, and either the first getInstance call or
 * setDebugEnabled sets it.
 */
package com.f.a.a.b.store.impl;

import android.util.Log;

import java.text.SimpleDateFormat;

public class Logger
{
  private static Logger instance = null;
  private static boolean debugEnabled = false;
  private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

  private Logger(boolean enabled)
  {
    debugEnabled = enabled;
  }

  /**
   * Only the first call creates the instance and sets the flag. Later calls ignore enabled and
   * return the same object.
   */
  protected static Logger getInstance(boolean enabled)
  {
    if (instance == null) {
      instance = new Logger(enabled);
    }
    return instance;
  }

  public static void debug(String msg)
  {
    if (debugEnabled)
      Log.d("wo_uone_sdk", msg);
  }

  public static void info(String msg)
  {
    Log.i("wo_uone_sdk", "log debug out:" + msg);
  }

  public static void error(String msg)
  {
    Log.e("wo_uone_sdk", msg);
  }

  protected void setDebugEnabled(boolean enabled)
  {
    debugEnabled = enabled;
  }
}
