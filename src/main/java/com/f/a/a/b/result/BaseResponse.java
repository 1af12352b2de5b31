/*
 * Serializable holder for a server reply's code, message, total count and raw data string. Only
 * code and data have getters, and total has no setter here, so it stays 0 unless a subclass or
 * same-package code sets it.
 */
package com.f.a.a.b.result;

import java.io.Serializable;

public class BaseResponse
        implements Serializable
{
  protected String resCode;
  protected String resMsg;
  protected int total;
  protected String data;

  public String getResCode()
  {
    return this.resCode;
  }

  public void setResCode(String resCode) {
    this.resCode = resCode;
  }

  public String getData() {
    return this.data;
  }

  public void setResMsg(String resMsg) {
    this.resMsg = resMsg;
  }

  public void setData(String data) {
    this.data = data;
  }
}
