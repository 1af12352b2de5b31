/*
 * Ordered list of string pairs. keys keeps first-insertion order for index access and the Bundle
 * holds the values, so a repeated put updates the value in place without moving or duplicating its
 * key.
 */
package com.f.a.a.b.http;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class RequestParams
{
  private Bundle values = new Bundle();
  private List<String> keys = new ArrayList();

  public int size()
  {
    return this.keys.size();
  }

  /**
   * An out-of-range index returns an empty string instead of throwing.
   */
  public String getKey(int idx)
  {
    if ((idx >= 0) && (idx < this.keys.size())) {
      return (String)this.keys.get(idx);
    }

    return "";
  }

  public void put(String key, String value)
  {
    if (this.keys.contains(key)) {
      this.values.putString(key, value);
    } else {
      this.keys.add(key);
      this.values.putString(key, value);
    }
  }

  /**
   * There is no bounds check, so an index outside 0..size()-1 throws IndexOutOfBoundsException.
   */
  public String getValue(int idx)
  {
    String key = (String)this.keys.get(idx);
    return this.values.getString(key);
  }

  public void clear() {
    this.keys.clear();
    this.values.clear();
  }
}
