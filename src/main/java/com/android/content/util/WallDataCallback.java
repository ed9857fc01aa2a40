package com.android.content.util;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import dorvetro.AdHelper;
import dorvetro.AppItem;
import dorvetro.AppTaskStore;
import dorvetro.ListCallback;

class WallDataCallback implements ResponseCallback {
  private final Context context;
  private final ListCallback listener;
  
  WallDataCallback(Context context, ListCallback callback) {
    this.context = context;
    listener = callback;
  }

  @Override public void onResponse(String data) {
    if ("error".equals(data)) {
      return;
    }
    
    // Written before parsing, so a malformed body still uses up today's fetch in fetchWallData.
    AdHelper.getPrefs(context).putValue("key_last_get_wall_data", 
        System.currentTimeMillis());
    
    try {
      JSONObject json = new JSONObject(data);
      // The dateline is saved before the list, even if the list later fails.
      long time = Long.parseLong(json.getString("dateline"));
      AppTaskStore.saveWallDateline(context, time);
      
      JSONArray array = json.getJSONArray("advertisement");
      int size = array.length();
      ArrayList list = new ArrayList();
      for (int i = 0; i < size; i++) {
        JSONObject obj = null;
        AppItem ai = null;
        try {
          obj = array.getJSONObject(i);
          ai = new AppItem(obj);
          list.add(ai);
        } catch (Exception e) {
          // skip entries that cannot be parsed
        }
      }
      // An empty list keeps the stored wall data. The listener still receives it, but is not
      // called when the outer JSON fails.
      if (list.size() > 0) {
        AppTaskStore.clearWallData(context);
        AppTaskStore.saveWallData(context, list);
      }
      if (listener != null) {
        listener.onLoaded(list);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
