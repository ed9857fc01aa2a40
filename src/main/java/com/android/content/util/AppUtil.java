package com.android.content.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.content.view.UpdateView;
import dorvetro.AdHelper;
import dorvetro.AppTaskStore;
import dorvetro.BaseItem;
import dorvetro.PackageItem;
import dorvetro.RecyclableBitmapDrawable;
import dorvetro.ResourceItem;

/**
 * Static helpers shared by the SDK: server endpoints, preferences, device and package queries,
 * bitmaps and their cache files, dialogs, shortcuts and the update flow.
 */
public class AppUtil {
  public static String apiUrl;
  public static String serverUrl;
  
  /**
   * Must run before apiUrl or serverUrl is read, or they are still null. Both end in "/" so a path
   * can be appended directly.
   */
  public static void init() {
    apiUrl = "http://api.ad.example/";
    serverUrl = "http://www.ad.example/";
  }
  
  /**
   * 每天启动一次服务(cmd 2),执行每日同步
   */
  public static void setup(Context context) {
    // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent, so calling
    // setup again replaces the alarm instead of adding a second one.
    PendingIntent pIntent = PendingIntent.getService(context, 0, 
        AdHelper.buildServiceIntent(context, 2), PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // RTC does not wake the device, so a run due while it sleeps waits until it wakes. The first
    // run comes one day after setup, not at once.
    am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, 
        AlarmManager.INTERVAL_DAY, pIntent);
  }
  
  public static void sync(Context context) {
    AdRequester.fetchWallData(context, null, false, false, true);
    AdRequester.fetchFolderData(context, null);
    // The announce is sent at most once a day: only while the stored time is before today.
    if (AdHelper.isBeforeToday(AdHelper.getPrefs(context).getLong("key_notification_task", 0L))) {
      AdRequester.sendAnnounce(context);
    }
  }
  
  public static void onAnnounceLoaded(Context context) {
    AppTaskStore.addRecord(context, System.currentTimeMillis());
  }
  
  public static void onFolderDataLoaded(Context context) {
    AppTaskStore.addRecord(context, System.currentTimeMillis());
  }
  
  public static void onUpdateChecked(Context context) {
    AppTaskStore.addRecord(context, System.currentTimeMillis());
  }
  
  /** {product, channel} */
  public static String[] getProductInfo(Context context) {
    // Both values come from the asset config store; a missing key gives "".
    PrefsStore store = new PrefsStore(context, AssetPrefsLoader.STORE_NAME);
    return new String[] { store.getString("product", ""), store.getString("channel", "") };
  }
  
  public static String getDeviceCode(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
  
  /** {device code, model} */
  public static String[] getDeviceInfo(Context context) {
    return new String[] { getDeviceCode(context), Build.MODEL };
  }
  
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
  
  /** -1 when the package is not installed */
  public static int getVersionCode(PackageManager pm, String packageName) {
    // Any failure, not only a missing package, gives -1.
    try {
      return pm.getPackageInfo(packageName, 0).versionCode;
    } catch (Exception e) {
      return -1;
    }
  }
  
  public static String getAppLabel(Context context) {
    return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
  }
  
  /** 积分变化 */
  public static String getExchangeAction(Context context) {
    // The package name is the prefix, so each host app broadcasts on its own action.
    return context.getPackageName() + ".Action.PointsChanged";
  }
  
  /** 下载进度 */
  public static String getDownloadAction(Context context) {
    return context.getPackageName() + ".Action.DownloadProgress";
  }
  
  /** 下载状态(583/586/589) */
  public static String getStatusAction(Context context) {
    return context.getPackageName() + ".Action.DownloadStatus";
  }
  
  /**
   * A null value passes through as null. The bytes use the platform default charset, and decode
   * reads them back the same way.
   */
  public static String encode(String value) {
    return value == null ? null : CodecUtil.base64Encode(value.getBytes());
  }
  
  public static String decode(String value) {
    return value == null ? null : new String(Base64.decode(value, Base64.NO_WRAP));
  }
  
  public static ArrayList<ResourceItem> parseResources(String json) {
    ArrayList<ResourceItem> list = new ArrayList<ResourceItem>();
    // On a parse error the items read so far are kept, so the result is never null but may be
    // partial or empty.
    try {
      JSONArray array = new JSONArray(json);
      for (int i = 0; i < array.length(); i++) {
        list.add(new ResourceItem(array.getJSONObject(i)));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }
  
  /** 保留未安装且系统版本满足的项 */
  public static ArrayList<ResourceItem> filterResources(Context context, ArrayList<ResourceItem> list) {
    ArrayList<ResourceItem> retain = new ArrayList<ResourceItem>();
    PackageManager pm = context.getPackageManager();
    for (ResourceItem item : list) {
      // Kept only if the running SDK is at least item.sdkCode and the package has no launch
      // intent. A package that is installed but has no launcher entry also counts as not
      // installed.
      if (Build.VERSION.SDK_INT >= item.sdkCode && pm.getLaunchIntentForPackage(item.packageName) == null) {
        retain.add(item);
      }
    }
    return retain;
  }
  
  /**
   * 下载图片到缓存并解码;maxSize 为 -1 时不限制大小
   */
  public static Bitmap loadBitmap(Context context, String url, int maxSize) {
    File file = getCacheFile(context, url);
    // A cached file is reused without downloading again, so the same URL is fetched only once.
    if (!file.exists() && !BackgroundExecutor.download(url, file.getAbsolutePath(), null)) {
      return null;
    }
    // Any negative maxSize, not only -1, decodes at full size. null means the download or the
    // decode failed.
    return maxSize < 0 ? BitmapFactory.decodeFile(file.getAbsolutePath()) : decodeBitmap(file, maxSize);
  }
  
  /** 解码并缩放到指定宽度 */
  public static Bitmap decodeBitmap(File file, int width) {
    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
    if (bitmap == null || bitmap.getWidth() == width) {
      return bitmap;
    }
    int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
    return Bitmap.createScaledBitmap(bitmap, width, height, true);
  }
  
  public static Drawable toDrawable(Context context, Bitmap bitmap) {
    return bitmap == null ? null : new RecyclableBitmapDrawable(context.getResources(), bitmap);
  }
  
  public static File getCacheFile(Context context, String url) {
    File dir = context.getExternalCacheDir();
    if (dir == null) {
      dir = context.getCacheDir();
    }
    // The last path segment, with every character other than a letter, digit, "_" or "." turned
    // into "_". Example: ".../a b.png" gives "a_b.png".
    String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^\\w.]", "_");
    // The hash prefix keeps URLs that end in the same name in separate files.
    return new File(dir, Integer.toHexString(url.hashCode()) + "_" + name);
  }
  
  public static Drawable createSelector(Drawable normal, Drawable pressed) {
    StateListDrawable drawable = new StateListDrawable();
    // The pressed state goes first because a StateListDrawable takes the first matching state, and
    // the empty set matches every state.
    drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
    drawable.addState(new int[] { }, normal);
    return drawable;
  }
  
  @SuppressWarnings("deprecation")
  public static void setBackground(View view, Drawable drawable) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackground(drawable);
    } else {
      view.setBackgroundDrawable(drawable);
    }
  }
  
  public static int dpToPx(Context context, float dp) {
    // Adding 0.5 rounds to the nearest pixel. Example: 2.33 dp at density 3 is 6.99, plus 0.5 is
    // 7.49, giving 7.
    return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
  }
  
  public static Dialog showDialog(Activity activity, View view, boolean cancelable) {
    Dialog dialog = new Dialog(activity);
    // requestFeature must come before setContentView; Android throws once content is set.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(view);
    // The transparent window background lets the view's own background and shape show.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setCancelable(cancelable);
    // One flag drives both back-key and outside-touch dismissal.
    dialog.setCanceledOnTouchOutside(cancelable);
    dialog.show();
    return dialog;
  }
  
  /** min 和 max 都包含在内 */
  public static int randomInt(int min, int max) {
    // max must not be less than min, or nextInt throws. Example: (3, 5) gives 3, 4 or 5.
    return min + new Random().nextInt(max - min + 1);
  }
  
  public static String formatCount(long count) {
    // Example: 12345 gives "1.2万人下载". The decimal separator follows the default locale.
    return count < 10000 ? count + "人下载" : String.format("%.1f万人下载", count / 10000f);
  }
  
  public static boolean isHoneycomb() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }
  
  public static boolean supportsBitmapReuse() {
    return isHoneycomb();
  }
  
  public static boolean supportsByteCount() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
  }
  
  public static void openUrl(Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
  
  public static void openApp(Context context, String packageName, boolean reward) {
    // A package without a launch intent is silently ignored, and then no reward check is made.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent != null) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      if (reward) {
        AdHelper.checkPackageReward(context, packageName);
      }
    }
  }
  
  /**
   * 已安装则打开,否则交给服务下载(what 598)
   */
  public static void openItem(Context context, BaseItem item, boolean report) {
    // The report below is sent whether the app was opened or handed to the download service.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(item.packageName);
    if (launch != null) {
      launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(launch);
    } else {
      Bundle bundle = new Bundle();
      bundle.putInt("what", 598);
      bundle.putSerializable("obj", item);
      Intent intent = AdHelper.buildServiceIntent(context, -1);
      intent.putExtra("data", bundle);
      context.startService(intent);
    }
    if (report) {
      AdRequester.reportPopupDownload(context, item.id, item.itemType);
    }
  }
  
  public static void installApk(Context context, File file, int itemType) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
  
  /** 桌面快捷方式,打开积分墙 */
  public static void createShortcut(Context context, String name, Bitmap bitmap) {
    sendShortcut(context, name, bitmap, AdHelper.buildExchangeIntent(context));
  }
  
  /** 文件夹只有一项时,快捷方式直接打开它的链接 */
  public static void createFolderShortcut(Context context, PackageItem item) {
    // If the icon download or decode fails, the shortcut is sent without an icon.
    Bitmap icon = BitmapUtil.scaleIcon(context, loadBitmap(context, item.icon, -1));
    Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
    target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    sendShortcut(context, item.name, icon, target);
  }
  
  private static void sendShortcut(Context context, String name, Bitmap bitmap, Intent target) {
    Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
    if (bitmap != null) {
      intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
    }
    // Asks the launcher not to add another shortcut of the same name.
    intent.putExtra("duplicate", false);
    context.sendBroadcast(intent);
  }
  
  /**
   * 在后台线程下载更新包;在 Activity 上用 UpdateView 提示(更新即安装,取消即关闭),否则直接安装
   */
  public static void handleUpdate(final Context context, JSONObject json, boolean download, final boolean prompt) {
    final String message = json.optString("content");
    String url = json.optString("url");
    final File file = getCacheFile(context, url);
    // The download runs on the calling thread and blocks, so this must not be called on the main
    // thread. Nothing is shown unless download is true and the download succeeds.
    if (!download || !BackgroundExecutor.download(url, file.getAbsolutePath(), null)) {
      return;
    }
    // Installing and the dialog need the main thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        // A dialog needs an Activity, so any other context installs directly.
        if (!prompt || !(context instanceof Activity)) {
          installApk(context, file, 0);
          return;
        }
        UpdateView view = new UpdateView(context, message);
        // The dialog is not cancelable, so only its two buttons close it.
        final Dialog dialog = showDialog((Activity) context, view, false);
        view.updateListener = new Runnable() {
          @Override public void run() {
            dialog.dismiss();
            installApk(context, file, 0);
          }
        };
        view.cancelListener = new Runnable() {
          @Override public void run() {
            dialog.dismiss();
          }
        };
      }
    });
  }
}
