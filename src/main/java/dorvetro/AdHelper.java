/*
 * Static helpers that keep a point balance, run counters and ad-removal state in one preference
 * store, and start the app's service, exchange screen and popup ads through intents. The coin,
 * run-time, run-count and removal methods all reach the store through getPrefs, and limits such as
 * the removal cost, required run time and removal days come from PrefsReader. After a balance or
 * removal change, a broadcast on the exchange action lets screens that show the balance reload it.
 * initAds loads asset preferences first, then registers the user, sets up, syncs and checks for
 * updates.
 */
package dorvetro;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.content.util.AdRequester;
import com.android.content.util.AppUtil;
import com.android.content.util.AssetPrefsLoader;
import com.android.content.util.CodecUtil;
import com.android.content.util.PrefsReader;
import com.android.content.util.PrefsStore;
import com.android.content.view.AdRemovalView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

public class AdHelper
{
  static {
    // Runs once, when the class is first loaded, so AppUtil.init has finished before any helper
    // here runs.
    AppUtil.init();
  }
  
  /**
   * Builds a full-screen, borderless dialog around an AdRemovalView set to the given mode,
   * centered, with its height wrapping the content. Back and outside touches cannot close it. Any
   * exception from show is swallowed, so the dialog is returned whether or not it appeared.
   */
  public static Dialog createRemovalDialog(Activity activity, int mode)
  {
    AdRemovalView dialogView = new AdRemovalView(activity);
    dialogView.setMode(mode);
    Dialog dialog = new Dialog(activity);
    // FEATURE_NO_TITLE has to be requested before setContentView, or the window throws.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.setContentView(dialogView);
    // A transparent window background means only the view's own drawing is visible.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    // The width comes from getDialogSize with no gap.
    lp.width = getDialogSize(activity, 0)[0];
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.gravity = Gravity.CENTER;
    dialog.getWindow().setAttributes(lp);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    try {
      dialog.show();
    } catch (Exception e) {
    }
    return dialog;
  }
  
  /**
   * Returns a copy of the intent aimed at the single service that matches it. It returns null when
   * no service or more than one service matches, and callers then keep the implicit intent.
   */
  private static Intent resolveExplicitIntent(Context context, Intent implicitIntent)
  {
    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
    Intent explicitIntent = null;
    if ((resolveInfo != null) && (resolveInfo.size() == 1)) {
      ResolveInfo serviceInfo = resolveInfo.get(0);
      String packageName = serviceInfo.serviceInfo.packageName;
      String className = serviceInfo.serviceInfo.name;
      ComponentName component = new ComponentName(packageName, className);
      explicitIntent = new Intent(implicitIntent);
      explicitIntent.setComponent(component);
    }
    return explicitIntent;
  }
  
  /**
   * Each call builds a new PrefsStore over the same named store, so state is shared through the
   * stored values, not through this object.
   */
  public static PrefsStore getPrefs(Context context)
  {
    return new PrefsStore(context, "jobernowl");
  }
  
  /**
   * RecommendRunnable picks a download item, fetches its image and then shows an install prompt.
   */
  public static void showRecommend(Activity activity)
  {
    AdRequester.fetchPopupAd(activity, new RecommendRunnable(
      activity));
  }
  
  /**
   * Starts the service with command 1 and the given mode as the "mode" extra. Mode 0 is sent when
   * the removal screen closes.
   */
  public static void sendServiceMode(Context context, int mode, DialogInterface.OnDismissListener listener)
  {
    Intent i = buildServiceIntent(context, 1);
    i.putExtra("mode", mode);
    context.startService(i);
  }
  
  /**
   * Adds to the running total that isRunTimeEnough compares with PrefsReader.getRunTime; the units
   * are whatever callers pass.
   */
  public static void addRunTime(Context context, long time)
  {
    PrefsStore store = getPrefs(context);
    long value = store.getLong("key_run_time", 0L);
    store.putValue("key_run_time", value + time);
  }
  
  public static void showToast(Context context, String tips)
  {
    Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
  }
  
  /**
   * When closeOnly is true, it finishes an Activity context and sends service mode 0 whatever the
   * balance is. Otherwise it either pays for removal or shows a failure toast and changes nothing.
   * Example: balance 30 and cost 20 leave 10 coins, with the removal flag and time saved, a
   * broadcast sent and service command 11 started.
   */
  public static void removeBanner(Context context, boolean closeOnly, DialogInterface.OnDismissListener listener)
  {
    PrefsStore store = getPrefs(context);
    int removeCoins = PrefsReader.getRemoveCoins(context);
    if (getCoins(context) >= removeCoins)
    {
      if (closeOnly)
      {
        if ((context instanceof Activity))
        {
          ((Activity)context).finish();
        }
        sendServiceMode(context, 0, listener);
      }
      else
      {
        addCoins(context, -removeCoins);
        // canShowBanner later measures the removal period from this time.
        store.putValue("key_last_removed_time", System.currentTimeMillis());
        showToast(context, "去广告成功!");
        
        store.putValue("key_remove_banner", true);
        
        // The extra tells receivers of the exchange action that the banner is now removed, not
        // only that the balance changed.
        Intent intent = new Intent(AppUtil.getExchangeAction(context));
        intent.putExtra("key_remove_banner", true);
        context.sendBroadcast(intent);
        
        context.startService(buildServiceIntent(context, 11));
      }
    }
    else if (closeOnly)
    {
      if ((context instanceof Activity))
      {
        ((Activity)context).finish();
      }
      sendServiceMode(context, 0, listener);
    }
    else
    {
      showToast(context, "积分不足,去广告失败!");
    }
  }
  
  /**
   * Opens the exchange screen in ad-wall mode; the two flags are passed as extras and decide
   * whether the removal and coin parts are offered.
   */
  public static void openAdWall(Context context, boolean showRemove, boolean showCoin)
  {
    Intent intent = buildExchangeIntent(context);
    intent.putExtra("adwall", true);
    intent.putExtra("show_remove", showRemove);
    intent.putExtra("show_coin", showCoin);
    context.startActivity(intent);
  }
  
  /**
   * Compares calendar dates in the default time zone, not elapsed time. 23:59 yesterday counts as
   * before today, 00:01 today does not, and any future timestamp gives false.
   */
  public static boolean isBeforeToday(long timeStamp)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    int currentYear = calendar.get(Calendar.YEAR);
    int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
    
    calendar.setTimeInMillis(timeStamp);
    int year = calendar.get(Calendar.YEAR);
    int day = calendar.get(Calendar.DAY_OF_YEAR);
    // The year is checked first, so a date late last year counts as before today even though its
    // day-of-year is larger.
    return (currentYear > year) || ((currentYear == year) && (currentDay > day));
  }
  
  /**
   * Returns {width, height}. The base size is the screen width, or 98% of the height when the
   * screen is wider than tall. Width is 78% of that, cut down to 338dp when it exceeds 580dp,
   * minus half the gap. Height is width / 0.985. Example: a 1080x1920 screen at density 3 with gap
   * 0 gives width 842 and height 854.
   */
  public static int[] getDialogSize(Context context, int gap)
  {
    int[] result = new int[2];
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    int size = width;
    if (height < width) {
      size = (int)(height * 0.98F);
    }
    
    // The int cast drops the fraction before the value is stored in a float.
    float dialogWidth = (int)(size * 0.78F);
    if (dialogWidth > AppUtil.dpToPx(context, 580.0F)) {
      dialogWidth = AppUtil.dpToPx(context, 338.0F);
    }
    // Only half the gap is taken off, and only from the width; the height then follows the reduced
    // width.
    dialogWidth = dialogWidth - gap / 2.0F;
    int dialogHeight = (int)(dialogWidth / 0.985F);
    result[0] = (int)dialogWidth;
    result[1] = dialogHeight;
    return result;
  }
  
  /**
   * Registration errors are swallowed, so setup, sync and the update check still run even if
   * registering the user fails.
   */
  public static void initAds(Context context)
  {
    loadAssets(context);
    try
    {
      // Thread ids are compared to tell registerUser whether it is being called on the main
      // thread.
      boolean isInMainThread = Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
      
      AdRequester.registerUser(context, isInMainThread);
    } catch (Exception e) {}
    AppUtil.setup(context);
    
    AppUtil.sync(context);
    
    AdRequester.checkUpdate(context, true);
  }
  
  /**
   * Negative amounts subtract, which is how removeBanner charges for removal; the result is stored
   * without any bound.
   */
  public static void addCoins(Context context, int coin)
  {
    PrefsStore store = getPrefs(context);
    int value = store.getInt("key_coins", 0);
    store.putValue("key_coins", value + coin);
  }
  
  /**
   * Acts only when the package has a launch intent. Status 3 pays item.coin when a reward is
   * pending. Status 0 marks the task started, and pays if the status then reads 3. A positive
   * status is read as a timestamp, and if it is from before today a daily reward is paid. Because
   * the method is synchronized on the class, checks for different packages never overlap.
   */
  public static synchronized void checkPackageReward(Context context, String packageName)
  {
    if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null)
    {
      long state = AppTaskStore.getTaskStatus(context, packageName);
      if (state == 3L)
      {
        int reward = AppTaskStore.getPendingReward(context, packageName);
        AppItem item = AppTaskStore.getAppItem(context, packageName);
        if ((reward > 0) && (item != null))
        {
          int coin = item.coin;
          addCoins(context, coin);
          AppTaskStore.getPendingReward(context, packageName);
          showToast(context, "安装并运行获得" + coin + "个积分");
          context.sendBroadcast(new Intent(AppUtil.getExchangeAction(context)));
        }
      }
      else
      {
        // The local state keeps its first value, so after the start is marked, the daily branch
        // below is skipped for a status of 0.
        if (state == 0L)
        {
          AppTaskStore.markTaskStarted(context, packageName);
          if (AppTaskStore.getTaskStatus(context, packageName) == 3L)
          {
            int reward = AppTaskStore.getPendingReward(context, packageName);
            AppItem item = AppTaskStore.getAppItem(context, packageName);
            if ((reward > 0) && (item != null))
            {
              int coin = item.coin;
              addCoins(context, coin);
              AppTaskStore.getPendingReward(context, packageName);
              showToast(context, "安装并运行获得" + coin + "个积分");
              context.sendBroadcast(new Intent(AppUtil.getExchangeAction(context)));
            }
            // Returns so the daily reward cannot also be paid on the same call.
            return;
          }
        }
        if ((state > 0L) && isBeforeToday(state))
        {
          AppTaskStore.getPendingReward(context, packageName);
          AppItem item = AppTaskStore.getAppItem(context, packageName);
          if (item != null)
          {
            // The daily reward is a fifth of the item's coins with a floor of 1: 12 gives 2, and 3
            // gives 1.
            int coin = Math.max(item.coin / 5, 1);
            addCoins(context, coin);
            AppTaskStore.getPendingReward(context, packageName);
            showToast(context, "每天运行获得" + coin + "个积分");
            
            context.sendBroadcast(new Intent(AppUtil.getExchangeAction(context)));
          }
        }
      }
    }
  }
  
  /**
   * The action is "<package>.Action.MyService". Above KitKat it becomes explicit when exactly one
   * service matches. The "cmd" extra selects the operation: 1 sets a mode, 2 is a request and 11
   * follows a banner removal.
   */
  public static Intent buildServiceIntent(Context context, int cmd)
  {
    String action = context.getPackageName() + ".Action.MyService";
    Intent myService = new Intent(action);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
    {
      Intent intent = resolveExplicitIntent(context, myService);
      if (intent != null) {
        myService = intent;
      }
    }
    myService.putExtra("cmd", cmd);
    return myService;
  }
  
  /**
   * Adds one per call, starting from 0; isRunTimesEnough compares this count with
   * PrefsReader.getRunTimes.
   */
  public static void incrementRunTimes(Context context)
  {
    PrefsStore store = getPrefs(context);
    int value = store.getInt("key_run_times", 0);
    store.putValue("key_run_times", value + 1);
  }
  
  /**
   * Same resolution as buildServiceIntent, with the MyDownload action; the explicit target is
   * looked up among services.
   */
  public static Intent buildDownloadIntent(Context context, int cmd)
  {
    String action = context.getPackageName() + ".Action.MyDownload";
    Intent myService = new Intent(action);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
    {
      Intent resolveIntent = resolveExplicitIntent(context, myService);
      if (resolveIntent != null) {
        myService = resolveIntent;
      }
    }
    myService.putExtra("cmd", cmd);
    return myService;
  }
  
  public static String getHideDialogAction(Context context)
  {
    return context.getPackageName() + ".Action.HideDialog";
  }
  
  public static int getCoins(Context context)
  {
    PrefsStore store = getPrefs(context);
    return store.getInt("key_coins", 0);
  }
  
  /**
   * Tells the views that show the balance to read it again.
   */
  public static void refreshPoints(Context context)
  {
    context.sendBroadcast(new Intent(AppUtil.getExchangeAction(context)));
  }
  
  /**
   * Both values default to 0, so a configured minimum of 0 or less is met from the first launch.
   */
  public static boolean isRunTimeEnough(Context context)
  {
    PrefsStore sp = getPrefs(context);
    long current = sp.getLong("key_run_time", 0L);
    long should = PrefsReader.getRunTime(context);
    return current >= should;
  }
  
  public static boolean isRunTimesEnough(Context context)
  {
    PrefsStore sp = getPrefs(context);
    int runTimes = sp.getInt("key_run_times", 0);
    int timesShould = PrefsReader.getRunTimes(context);
    return runTimes >= timesShould;
  }
  
  /**
   * True only when both the time limit and the launch-count limit are met.
   */
  public static boolean isEligible(Context context)
  {
    return (isRunTimeEnough(context)) && (isRunTimesEnough(context));
  }
  
  /**
   * Registers the user, telling registerUser it is on the main thread, then reads the stored id;
   * -1 means none is stored.
   */
  public static synchronized long getUserId(Context context)
  {
    AdRequester.registerUser(context, true);
    return getPrefs(context).getLong("key_id", -1L);
  }
  
  public static boolean isBannerRemoved(Context context)
  {
    PrefsStore store = getPrefs(context);
    return store.getBoolean("key_remove_banner", false);
  }
  
  /**
   * Returns false when PrefsReader hides banners. It returns true when nothing was removed. A
   * removal lasts while removedDays is above 0 and the day gap is within it, and removedDays of 0
   * or less keeps it forever. Example: removed on day 100 with 3 days, banners return on day 104,
   * and any change of year also ends the removal.
   */
  public static boolean canShowBanner(Context context)
  {
    boolean can = PrefsReader.shouldShowBanner(context);
    if (can)
    {
      PrefsStore store = getPrefs(context);
      if (isBannerRemoved(context))
      {
        long removedTime = store.getLong("key_last_removed_time", 0L);
        int removedDays = PrefsReader.getRemoveDays(context);
        if (removedDays > 0)
        {
          Calendar calendar = Calendar.getInstance();
          calendar.setTimeInMillis(removedTime);
          int removedYear = calendar.get(Calendar.YEAR);
          int removedDay = calendar.get(Calendar.DAY_OF_YEAR);
          
          calendar.setTimeInMillis(System.currentTimeMillis());
          int currentYear = calendar.get(Calendar.YEAR);
          int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
          if ((currentYear != removedYear) || (currentDay - removedDay > removedDays))
          {
            // The flag is cleared here, so later calls take the not-removed path without checking
            // dates again.
            store.putValue("key_remove_banner", false);
            return true;
          }
          return false;
        }
        return false;
      }
    }
    else
    {
      return false;
    }
    return true;
  }
  
  /**
   * Command 2 on the service intent.
   */
  public static void requestService(Context context)
  {
    context.startService(buildServiceIntent(context, 2));
  }
  
  /**
   * FLAG_ACTIVITY_NEW_TASK is required when starting the activity from a non-activity context.
   */
  public static Intent buildExchangeIntent(Context context)
  {
    Intent exchangeIntent = new Intent(context.getPackageName() + ".Action.exchangeShortcut");
    
    exchangeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return exchangeIntent;
  }
  
  /**
   * Joins device info field 0, the user id, device info field 1 and the package name with "|". The
   * result is Base64-encoded, padded with 2 random characters in front and 3 behind, and then
   * URL-encoded. Reading it back means stripping those 5 characters. getUserId may register the
   * user first. An empty string is returned only if UTF-8 is unsupported.
   */
  public static String buildReportUrl(Context context)
  {
    String[] deviceInfo = AppUtil.getDeviceInfo(context);
    final String info = deviceInfo[0] + "|" + getUserId(context) + "|" + deviceInfo[1] + "|" + context.getPackageName();
    String encodedInfo = null;
    try
    {
      encodedInfo = CodecUtil.randomString(2) + CodecUtil.base64Encode(info.getBytes("UTF-8")) + CodecUtil.randomString(3);
      
      return URLEncoder.encode(encodedInfo, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return "";
  }
  
  private static void loadAssets(Context context)
  {
    // Loads preference values bundled as assets; initAds calls this before anything else.
    AssetPrefsLoader loader = new AssetPrefsLoader(context);
    loader.loadAssetPrefs();
  }
}
