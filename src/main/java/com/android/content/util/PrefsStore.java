package com.android.content.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file in private mode. putValue picks the typed setter from the value's
 * class and commits at once, so a read that follows sees the value.
 */
public class PrefsStore {
  private final SharedPreferences prefs;
  
  public PrefsStore(Context ctx, String name) {
    prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
  }
  
  public long getLong(String key, long defValue) {
    try {
      return prefs.getLong(key, defValue);
    } catch (ClassCastException e) {
      // stored under another type, e.g. an Integer written for a key later read as long
      return defValue;
    }
  }
  
  public int getInt(String key, int defValue) {
    try {
      return prefs.getInt(key, defValue);
    } catch (ClassCastException e) {
      return defValue;
    }
  }
  
  public boolean getBoolean(String key, boolean defValue) {
    try {
      return prefs.getBoolean(key, defValue);
    } catch (ClassCastException e) {
      return defValue;
    }
  }
  
  public String getString(String key, String defValue) {
    try {
      return prefs.getString(key, defValue);
    } catch (ClassCastException e) {
      return defValue;
    }
  }
  
  /**
   * Stores Long, Integer, Boolean, Float and String under their own type; any other object is
   * stored as its toString(), and null removes the key.
   */
  public void putValue(String key, Object value) {
    SharedPreferences.Editor editor = prefs.edit();
    if (value == null) {
      editor.remove(key);
    } else if (value instanceof Long) {
      editor.putLong(key, (Long) value);
    } else if (value instanceof Integer) {
      editor.putInt(key, (Integer) value);
    } else if (value instanceof Boolean) {
      editor.putBoolean(key, (Boolean) value);
    } else if (value instanceof Float) {
      editor.putFloat(key, (Float) value);
    } else {
      editor.putString(key, value.toString());
    }
    editor.commit();
  }
}
