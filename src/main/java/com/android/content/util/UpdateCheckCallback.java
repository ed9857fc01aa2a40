package com.android.content.util;

import android.content.Context;

import org.json.JSONObject;

import dorvetro.AdHelper;

class UpdateCheckCallback implements ResponseCallback {
  private final Context context;
  private final boolean download;
  
  UpdateCheckCallback(Context context, boolean autoDownload) {
    this.context = context;
    download = autoDownload;
  }

  @Override public void onResponse(String response) {
    if ("error".equals(response)) {
      return;
    }
    
    PrefsStore prefs = AdHelper.getPrefs(context);
    // Written before parsing, so a malformed response still uses up the check interval.
    prefs.putValue("key_last_check_update", 
        System.currentTimeMillis());
    
    AppUtil.onUpdateChecked(context);

    try {
      JSONObject jo = new JSONObject(response);
      String pkg = jo.getString("packname");
      // Only an offer for this app's own package is compared.
      if (pkg.equals(context.getPackageName())) {
        int vCode = AppUtil.getVersionCode(context.getPackageManager(), context.getPackageName());
        int vCodeNew = Integer.parseInt(jo.getString("versioncode"));
        if (vCodeNew > vCode) {
          // With download false, the raw response is kept in key_update_data for later use.
          if (!download) {
            prefs.putValue("key_update_data", response);
          }
          AppUtil.handleUpdate(context, jo, download, true);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
