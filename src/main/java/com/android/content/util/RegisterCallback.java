package com.android.content.util;

import android.content.Context;

import com.android.content.util.AppContext;

class RegisterCallback implements ResponseCallback {
  private final Context context;
  
  RegisterCallback(Context context) {
    this.context = context;
  }

  @Override public void onResponse(String data) {
    try {
      PrefStore prefs = AppContext.getPrefs(context);
      long id = Long.parseLong(data.trim());
      prefs.putValue("key_id", id);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
