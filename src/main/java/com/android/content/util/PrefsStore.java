package com.android.content.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file. putValue picks the typed setter from the value's class and
 * commits at once, so a read that follows sees the value.
 */
public class PrefsStore {
  private final SharedPreferences prefs;
  
  public PrefsStore(Context ctx, String name) {
    prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
  }
  
  public long getLong(String key, long defValue) {
    return prefs.getLong(key, defValue);
  }
  
  public int getInt(String key, int defValue) {
    return prefs.getInt(key, defValue);
  }
  
  public boolean getBoolean(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }
  
  public String getString(String key, String defValue) {
    // Asset config values are always strings, as AssetPrefsLoader stores them.
    return prefs.getString(key, defValue);
  }
  
  /** Long, Integer and Boolean keep their type; anything else is stored as its text. */
  public void putValue(String key, Object value) {
    SharedPreferences.Editor editor = prefs.edit();
    if (value instanceof Long) {
      editor.putLong(key, (Long) value);
    } else if (value instanceof Integer) {
      editor.putInt(key, (Integer) value);
    } else if (value instanceof Boolean) {
      editor.putBoolean(key, (Boolean) value);
    } else {
      // A null value throws here. Float and Double are stored as text.
      editor.putString(key, value.toString());
    }
    // The commit result is not checked.
    editor.commit();
  }
}
