/*
 * Persists SDK state in the SharedPreferences file "sdkStatus", one key per value. Each setter
 * commits synchronously and returns whether the write succeeded. Getters return "" for missing
 * strings and -1 for missing save times, and debug mode defaults to 0.
 */
package com.f.a.a.b.store.impl;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkStatusStore
{
  private Logger logger;
  private Context context = null;
  private SharedPreferences prefs = null;

  public SdkStatusStore(Context context)
  {
    this.context = context;
    // Mode 0 is Context.MODE_PRIVATE.
    this.prefs = this.context.getSharedPreferences("sdkStatus", 
      0);
    // The stored debug mode sets the shared Logger flag only when no Logger exists yet; otherwise
    // the existing flag is kept.
    this.logger = Logger.getInstance(getDebugMode() == 1);
  }

  public String getCpid() {
    return this.prefs.getString("cpid", "");
  }

  /**
   * Every setter commits on its own, so a failed write part-way can leave a partial reset. The
   * flow order save time becomes 0, while the URL list save time becomes -1, its missing-value
   * default. id_key is cleared only when isResetIdKey is true, and debug_mode is never touched.
   */
  public void resetStatus(boolean isResetIdKey) {
    setImsi1("");
    setPhoneNumNotEncry("");
    setPhoneNumEncry("");
    setFlowOreder("");
    setH5UrlList("");
    setFlowOrederSaveTime(0L);
    setAppid("");
    setCpid("");
    setEntrcyKey("");
    setH5UrlList("");
    setH5UrlListSaveTime(-1L);
    if (isResetIdKey)
      setIdKey("");
  }

  /**
   * Switches the logger at once and wipes all state including id_key, through commits made before
   * this editor's own commit. The return value reflects only the debug_mode write.
   */
  public boolean setDebugMode(int mode)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putInt("debug_mode", mode);
    this.logger.setDebugEnabled(mode == 1);
    resetStatus(true);
    return editor.commit();
  }

  public boolean setH5UrlListSaveTime(long time)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putLong("h5_url_list_save_time", time);
    return editor.commit();
  }

  public boolean setCpid(String cpid)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("cpid", cpid);
    return editor.commit();
  }

  public String getAppid() {
    return this.prefs.getString("appid", "");
  }

  public boolean setFlowOrederSaveTime(long time)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putLong("flow_oreder_save_time", time);
    return editor.commit();
  }

  public boolean setAppid(String appid)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("appid", appid);
    return editor.commit();
  }

  public String getEntrcyKey()
  {
    return this.prefs.getString("entrcy_key", "");
  }

  public boolean setEntrcyKey(String entrcyKey)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("entrcy_key", entrcyKey);
    return editor.commit();
  }

  public String getPhoneNumNotEncry()
  {
    return this.prefs.getString("phoneNumNotEncry", "");
  }

  public boolean setPhoneNumNotEncry(String phoneNumNotEncry)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("phoneNumNotEncry", phoneNumNotEncry);
    return editor.commit();
  }

  public String getPhoneNumEncry()
  {
    return this.prefs.getString("phoneNumEncry", "");
  }

  public boolean setPhoneNumEncry(String phoneNumEncry)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("phoneNumEncry", phoneNumEncry);
    return editor.commit();
  }

  public String getH5UrlList()
  {
    return this.prefs.getString("h5_url_list", "");
  }

  public boolean setH5UrlList(String h5UrlList)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("h5_url_list", h5UrlList);
    return editor.commit();
  }

  public long getH5UrlListSaveTime()
  {
    return this.prefs.getLong("h5_url_list_save_time", -1L);
  }

  public boolean setFlowOreder(String flowOreder)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("flow_oreder", flowOreder);
    return editor.commit();
  }

  public String getFlowOreder()
  {
    return this.prefs.getString("flow_oreder", "");
  }

  public boolean setIdKey(String idKey)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("id_key", idKey);
    return editor.commit();
  }

  public long getFlowOrederSaveTime()
  {
    return this.prefs.getLong("flow_oreder_save_time", -1L);
  }

  public boolean setImsi1(String imsi1)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("imsi1", imsi1);
    return editor.commit();
  }

  public String getIdKey() {
    return this.prefs.getString("id_key", "");
  }

  public String getImsi1() {
    return this.prefs.getString("imsi1", "");
  }

  public int getDebugMode() {
    return this.prefs.getInt("debug_mode", 0);
  }
}
