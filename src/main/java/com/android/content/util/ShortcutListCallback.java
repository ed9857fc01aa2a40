package com.android.content.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorvetro.AppTaskStore;
import dorvetro.DownloadItem;

/**
 * There is no "error" check here: that text fails JSONArray parsing, the stored list is kept and
 * the callback still runs.
 */
class ShortcutListCallback implements ResponseCallback {
  private final Context context;
  private final Runnable callback;
  
  ShortcutListCallback(Context context, Runnable callback) {
    this.context = context;
    this.callback = callback;
  }
  
  @Override public void onResponse(String response) {
    ArrayList list = new ArrayList();
    try {
      JSONArray array = new JSONArray(response);
      int size = array.length();
      
      int sdkInt = Build.VERSION.SDK_INT;
      PackageManager pm = context.getPackageManager();
      for (int i = 0; i < size; i++) {
        JSONObject json = array.getJSONObject(i);
        DownloadItem item = new DownloadItem(json);
        try {
          // Keeps items whose sdkcode is at most the device SDK and whose package has no launch
          // intent.
          if (sdkInt >= Integer.parseInt(item.sdkCode)) {
            Intent intent = pm.getLaunchIntentForPackage(item.packageName);
            if (intent == null) {
              list.add(item);
            }
          }
        } catch (NumberFormatException e) {
          // skip entries whose sdkcode is not a number
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // An empty result keeps the previously stored popup list.
    if (list.size() > 0) {
      AppTaskStore.clearPopupData(context);
      AppTaskStore.savePopupData(context, list);
    }
    if (callback != null) {
      callback.run();
    }
  }
}
