package com.android.content.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import dorvetro.AdHelper;
import dorvetro.AppTaskStore;
import dorvetro.PackageItem;

/**
 * Handles folder.php: stores the folder name, icon and list, and creates the folder shortcut at
 * most once.
 */
class FolderCallback implements ResponseCallback {
  private final Context context;
  private final Runnable callback;

  FolderCallback(Context context, Runnable listener) {
    this.context = context;
    callback = listener;
  }

  @Override public void onResponse(String data) {
    if ("error".equals(data)) {
      return;
    }
    
    // Written before parsing, so a malformed body still counts as today's fetch for
    // fetchFolderData's daily limit.
    PrefsStore prefs = AdHelper.getPrefs(context);
    prefs.putValue("key_last_get_folder_data", 
        System.currentTimeMillis());
    
    AppUtil.onFolderDataLoaded(context);

    try {
      JSONObject json = new JSONObject(data);
      String name = json.getString("name");
      String icon = json.getString("icon");
      prefs.putValue("key_folder_name", name);
      prefs.putValue("key_folder_icon", icon);
      
      JSONArray array = json.getJSONArray("list");
      int size = array.length();
      // A single entry with a blank package name becomes a shortcut on its own. The stored folder
      // list is left unchanged and key_get_folder_data is cleared.
      if (size == 1) {
        JSONObject obj = array.getJSONObject(0);
        PackageItem item = new PackageItem(obj, 7);
        if (item.packageName == null 
            || item.packageName.trim().length() == 0) {
          prefs.putValue("key_get_folder_data", false);
          
          if (callback != null) {
            callback.run();
          }
          if (!prefs.getBoolean("key_created_folder_shortcut", false)) {
            AppUtil.createFolderShortcut(context, item);
            prefs.putValue("key_created_folder_shortcut", true);
          }
          
          return;
        }
        
      }
      ArrayList list = new ArrayList();
      for (int i = 0; i < size; i++) {
        JSONObject obj = array.getJSONObject(i);
        PackageItem ai = new PackageItem(obj, 7);
        list.add(ai);
      }
      // An empty list keeps the previously stored folder data.
      if (list.size() > 0) {
        AppTaskStore.clearFolderData(context);
        AppTaskStore.saveFolderData(context, list);
      }
      if (callback != null) {
        callback.run();
      }
      
      // FolderIconTask sets the flag only if the icon decodes, so a failed download leaves it
      // false for the next fetch.
      if (!prefs.getBoolean("key_created_folder_shortcut", false)) {
        File file = AppUtil.getCacheFile(context, icon);
        FolderIconTask task = new FolderIconTask(FolderCallback.this, file, context, name);
        BackgroundExecutor.execute(icon, file.getAbsolutePath(), task);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
