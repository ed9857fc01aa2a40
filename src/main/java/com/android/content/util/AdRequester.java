package com.android.content.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Calendar;

import dorvetro.AdHelper;
import dorvetro.BaseItem;
import dorvetro.DownloadItem;
import dorvetro.ListCallback;
import dorvetro.PackageItem;

/**
 * Static entry points for the ad endpoints. Each builds a GET query from a Bundle and fires an
 * HttpRequest; calls that pass a null callback are reports whose response is dropped.
 */
public class AdRequester {
  /**
   * 请求公告数据，并以通知显示推荐项
   */
  public static void sendAnnounce(Context context) {
    // Only the first product value is sent here; fetchFolderData is the one caller that also sends
    // the second as "channel".
    String[] values = AppUtil.getProductInfo(context);
    
    Bundle params = new Bundle();
    params.putString("userid", Long.toString(AdHelper.getUserId(context)));
    params.putString("product", values[0]);
    
    new HttpRequest(context, params, AppUtil.apiUrl + "announce.php", 
        HttpRequest.GET, false).execute(new NotificationCallback(context));
  }
  
  /**
   * 获取横幅广告列表
   */
  public static void fetchPopupAd(Context context, Runnable callback) {
    long userid = AdHelper.getUserId(context);
    String[] values = AppUtil.getProductInfo(context);
    
    Bundle params = new Bundle();
    params.putString("userid", Long.toString(userid));
    params.putString("product", values[0]);
    
    // ShortcutListCallback runs the callback even after a failed or unparsable response, so the
    // caller is always resumed.
    new HttpRequest(context, params, AppUtil.apiUrl + "hengfu.php", 
        HttpRequest.GET, false).execute(new ShortcutListCallback(context, callback)); 
  }
  
  public static void reportAerDownload(Context context, String downloadUrl) {
    String[] values = AppUtil.getProductInfo(context);
    
    Bundle params = new Bundle();
    params.putString("userid", Long.toString(AdHelper.getUserId(context))); 
    params.putString("product", values[0]); 
    params.putString("id", downloadUrl);
    
    new HttpRequest(context, params, AppUtil.serverUrl + "aer_down.php", 
        HttpRequest.GET, false).execute(null);
  }
  
  public static void reportPopupDownload(Context context, String url, int type) {
    long userid = AdHelper.getUserId(context);
    // The report is sent only when the user id is not 0.
    if (userid != 0) {
      String path = AppUtil.apiUrl + "hengfu_download.php";
      String[] values = AppUtil.getProductInfo(context);
      
      Bundle params = new Bundle();
      params.putString("userid", Long.toString(userid));
      params.putString("product", values[0]);
      params.putString("icid", url);
      params.putString("tid", Integer.toString(type));
      
      new HttpRequest(context, params, path, HttpRequest.GET, false).execute(null);
    }
  }
  
  public static void reportAnnounceDownload(Context context, String ad, String url) {
    String[] values = AppUtil.getProductInfo(context);
    
    Bundle params = new Bundle();
    params.putString("userid", Long.toString(AdHelper.getUserId(context)));
    params.putString("product", values[0]);
    params.putString("ad", ad);
    params.putString("url", url);
    
    new HttpRequest(context, params, AppUtil.apiUrl + "announce_app_download.php", 
        HttpRequest.GET, false).execute(null);
  }
  
  /**
   * With check set, at most one wall fetch per calendar day. The timestamp is written only after a
   * non-error response, so a failed fetch is retried on the next call the same day. With sync
   * true, the request and callback run on the calling thread.
   */
  public static void fetchWallData(Context context, ListCallback callback, boolean first, boolean sync, boolean check) {
    if (check) {
      PrefsStore prefs = AdHelper.getPrefs(context);
      long timestamp = prefs.getLong("key_last_get_wall_data", 0);
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(System.currentTimeMillis());
      int day = c.get(Calendar.DAY_OF_YEAR);
      int year = c.get(Calendar.YEAR);
      c.setTimeInMillis(timestamp);
      // Day of year and year must both match: day 40 of two different years is not the same day. A
      // stored 0 maps to an epoch-era date and never matches.
      if (day == c.get(Calendar.DAY_OF_YEAR) && year == c.get(Calendar.YEAR)) {
        return;
      }
    }
    
    String[] values = AppUtil.getProductInfo(context);
    
    Bundle param = new Bundle();
    param.putString("userid", Long.toString(AdHelper.getUserId(context)));
    param.putString("product", values[0]);
    param.putString("showintro", first ? Integer.toString(1) : Integer.toString(0));
    
    new HttpRequest(context, param, AppUtil.apiUrl + "aer.php", 
        HttpRequest.GET, sync).execute(new WallDataCallback(context, callback));
  }
  
  public static void reportPopupInstall(Context context, BaseItem item) {
    long userid = AdHelper.getUserId(context);
    // -1 is registerUser's value for no stored id; such users and null items are not reported.
    if (userid == -1 || item == null) {
      return;
    }
    String path = AppUtil.apiUrl + "hengfu_install.php";
    String[] values = AppUtil.getProductInfo(context);
    
    Bundle params = new Bundle();
    params.putString("userid", Long.toString(userid));
    params.putString("product", values[0]); 
    params.putString("icid", item.id);
    params.putString("tid", Integer.toString(item.itemType));
    
    new HttpRequest(context, params, path, HttpRequest.GET, false).execute(null);
  }
  
  public static void reportIconVisit(Context context, PackageItem item) {
    long userid = AdHelper.getUserId(context);
    if (userid == -1 || item == null) {
      return;
    }
    String path = AppUtil.apiUrl + "icon_visit.php";
    String[] values = AppUtil.getProductInfo(context);
    
    Bundle params = new Bundle();
    params.putString("userid", Long.toString(userid));
    params.putString("product", values[0]);
    params.putString("icid", item.id);
    
    new HttpRequest(context, params, path, HttpRequest.GET, false).execute(null);
  }
  
  public static void reportPopupShow(Context context, DownloadItem item) {
    long userid = AdHelper.getUserId(context);
    if (userid != 0 && item != null) {
      String path = AppUtil.apiUrl + "hengfu_show.php";
      String[] values = AppUtil.getProductInfo(context);
      
      Bundle params = new Bundle();
      params.putString("userid", Long.toString(userid));
      params.putString("product", values[0]);
      params.putString("icid", item.id);
      params.putString("tid", Integer.toString(item.itemType));
      
      new HttpRequest(context, params, path, HttpRequest.GET, false).execute(null);
    }
  }
  
  /**
   * 检查更新
   */
  public static void checkUpdate(Context context, boolean download) {
    if (!PrefsReader.isUpdateCheckEnabled(context)) {
      return;
    }
    
    // A check runs once the day gap reaches the interval: with interval 3 and the last check on
    // day 40, day 42 gives 2 and returns, day 43 gives 3 and checks. The timestamp is written only
    // after a non-error response.
    PrefsStore prefs = AdHelper.getPrefs(context);
    long time = prefs.getLong("key_last_check_update", 0);
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    int day = c.get(Calendar.DAY_OF_YEAR);
    int year = c.get(Calendar.YEAR);
    c.setTimeInMillis(time);
    // Day numbers are only comparable within the same year; a new year always allows a check
    if (c.get(Calendar.YEAR) == year
        && (day - c.get(Calendar.DAY_OF_YEAR)) < PrefsReader.getUpdateInterval(context)) {
      return ;
    }
    
    // Cleared before asking, so a stale offer is dropped; UpdateCheckCallback stores it again only
    // for a newer version with download false.
    prefs.putValue("key_update_data", "");
    
    Bundle params = new Bundle();
    PackageManager pm = context.getPackageManager();
    params.putString("pa", context.getPackageName());
    // With no metadata bundle, the exception is caught and "lan" is left out; a missing key alone
    // gives Bundle.getInt's default of 0.
    try {
      ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      int lanCode = info.metaData.getInt("APP_UPDATE_LANGUAGE");
      params.putString("lan", "" + lanCode);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    String path = "http://api.update.example/update_one_bylan.php";
    new HttpRequest(context, params, path, 
        HttpRequest.GET, false).execute(new UpdateCheckCallback(context, download));
  }
  
  /**
   * Returns the stored id, or registers with the device code when none is stored. With async false
   * the request runs on this thread, so key_id is read again after RegisterCallback has saved it.
   * With async true the result is still -1 and the id is stored later.
   */
  public static long registerUser(Context context, boolean async) {
    PrefsStore prefs = AdHelper.getPrefs(context);
    long id = prefs.getLong("key_id", -1L);
    if (id == -1) {
      Bundle param = new Bundle();
      param.putString("code", AppUtil.getDeviceCode(context));      
      new HttpRequest(context, param, AppUtil.serverUrl + "register.php", 
          HttpRequest.GET, !async).execute(new RegisterCallback(context));
      if (!async) {
        id = prefs.getLong("key_id", -1);  
      }
    }
    return id;
  }
  
  /**
   * With a callback, the enabled flag and the daily limit are both skipped and a fetch always
   * runs.
   */
  public static void fetchFolderData(Context context, Runnable callback) {
    if (callback == null && !PrefsReader.isFolderEnabled(context)) {
      return;
    }
    
    if (callback == null) {
      PrefsStore prefs = AdHelper.getPrefs(context);
      long timestamp = prefs.getLong("key_last_get_folder_data", 0);
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(System.currentTimeMillis());
      int day = c.get(Calendar.DAY_OF_YEAR);
      int year = c.get(Calendar.YEAR);
      c.setTimeInMillis(timestamp);
      // A same-day fetch is skipped only once the shortcut exists, so a day that did not create it
      // can try again.
      if (day == c.get(Calendar.DAY_OF_YEAR) && year == c.get(Calendar.YEAR)
          && prefs.getBoolean("key_created_folder_shortcut", false)) {
        return;
      }
    }
    
    String path = AppUtil.apiUrl + "folder.php";
    
    Bundle params = new Bundle();
    params.putString("userid", "" + AdHelper.getUserId(context));
    String[] values = AppUtil.getProductInfo(context);
    params.putString("product", values[0]);
    params.putString("channel", values[1]);
    
    new HttpRequest(context, params, path, HttpRequest.GET, false).execute(new FolderCallback(context, callback));
  }
  
  public static void reportAerInstall(Context context, BaseItem item) {
    long userid = AdHelper.getUserId(context);
    if (userid == -1 || item == null) {
      return;
    }
    String path = AppUtil.serverUrl + "aer_install.php";
    
    Bundle params = new Bundle();
    params.putString("userid", Long.toString(userid));
    String[] values = AppUtil.getProductInfo(context);
    params.putString("product", values[0]);
    params.putString("ad", item.id);
    
    new HttpRequest(context, params, path, HttpRequest.GET, false).execute(null);
  }
  
  /**
   * 上报公告广告的访问
   */
  static void reportAnnounceVisit(Context context, BaseItem item) {
    String[] values = AppUtil.getProductInfo(context);
    
    Bundle params = new Bundle();
    params.putString("userid", Long.toString(AdHelper.getUserId(context))); 
    params.putString("product", values[0]); 
    params.putString("ad", item.id);
    
    new HttpRequest(context, params, AppUtil.apiUrl + "announce_visit.php", 
        HttpRequest.GET, false).execute(null);
  }
}
