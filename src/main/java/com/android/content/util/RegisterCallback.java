package com.android.content.util;

import android.content.Context;

import dorvetro.AdHelper;

class RegisterCallback implements ResponseCallback {
  private final Context context;
  
  RegisterCallback(Context context) {
    this.context = context;
  }

  /**
   * An "error" or non-numeric body fails the parse and leaves key_id unset, so registerUser
   * registers again next time. trim removes the line separator that doRequest appends.
   */
  @Override public void onResponse(String data) {
    try {
      PrefsStore prefs = AdHelper.getPrefs(context);
      long id = Long.parseLong(data.trim());
      prefs.putValue("key_id", id);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
