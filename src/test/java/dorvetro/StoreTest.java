package dorvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.android.content.util.AssetPrefsLoader;
import com.android.content.util.PrefsStore;
import com.android.content.view.StateBadgeView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** The sample server's wall items (101 and 103 software, 102 a game), stored in app_table. */
  private ArrayList<AppItem> saveSampleWall() throws Exception {
    JSONArray ads = new JSONObject(new String(Files.readAllBytes(
        Paths.get("stubs/server/sample-data/aer.php")), "UTF-8")).getJSONArray("advertisement");
    ArrayList<AppItem> items = new ArrayList<>();
    for (int i = 0; i < ads.length(); i++) {
      items.add(new AppItem(ads.getJSONObject(i)));
    }
    AppTaskStore.saveWallData(app, items);
    return items;
  }

  private static ArrayList<String> ids(ArrayList<AppItem> items) {
    ArrayList<String> ids = new ArrayList<>();
    for (AppItem item : items) {
      ids.add(item.id);
    }
    return ids;
  }

  /** Installs the package and, when launchable, gives it a launcher activity. */
  private void install(String pkg, boolean launchable) {
    // The PackageInfo alone makes the package count as installed. The launcher intent resolves
    // only when launchable is true.
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    shadowOf(app.getPackageManager()).installPackage(info);
    if (launchable) {
      ResolveInfo ri = new ResolveInfo();
      ri.activityInfo = new ActivityInfo();
      ri.activityInfo.packageName = pkg;
      ri.activityInfo.name = pkg + ".Main";
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(
          new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
    }
  }

  private static long daysAgo(int days) {
    Calendar c = Calendar.getInstance();
    // Steps back whole calendar days at the same time of day. Calendar.add rolls the year when it
    // crosses January 1.
    c.add(Calendar.DAY_OF_YEAR, -days);
    return c.getTimeInMillis();
  }

  /** Moves the package's last reward check to another day, as the store keeps it. */
  private void setLastRun(String pkg, long time) {
    DataDbHelper helper = new DataDbHelper(app);
    // Writing last_run straight into point_table lets the daily check see an earlier day without
    // waiting for one.
    helper.getWritableDatabase().execSQL("UPDATE point_table SET last_run = ? WHERE pkg = ?",
        new Object[] { time, pkg });
    helper.close();
  }

  @Test public void wallItemsByCategoryAndTasksWithState() throws Exception {
    ArrayList<AppItem> items = saveSampleWall();
    AppTaskStore.saveWallData(app, items); // the same ids again replace their rows

    ArrayList<IntStringPair> types = AppTaskStore.getItems(app);
    assertEquals(3, types.size());
    // The hot tab, id -1, comes first and lists every item.
    assertEquals(-1, types.get(0).id);
    assertEquals("热门", types.get(0).name);
    assertEquals(1, types.get(1).id);
    assertEquals("软件", types.get(1).name);
    assertEquals(2, types.get(2).id);
    assertEquals("游戏", types.get(2).name);

    ArrayList<AppItem> all = AppTaskStore.getItemsByCategory(app, -1);
    assertEquals(Arrays.asList("101", "102", "103"), ids(all));
    assertEquals(Arrays.asList("101", "103"), ids(AppTaskStore.getItemsByCategory(app, 1)));
    assertEquals(Arrays.asList("102"), ids(AppTaskStore.getItemsByCategory(app, 2)));
    AppItem read = all.get(0);
    assertEquals("http://files.ad.example/files/jizhang.apk", read.url);
    assertEquals("http://files.ad.example/files/icon1.png", read.icon);
    assertEquals("com.example.jizhang", read.packageName);
    assertEquals(20, read.coin);

    // The first add returns a row id of 0 or more. A second add of the same item returns -1.
    assertTrue(AppTaskStore.addTask(app, read) >= 0);
    assertEquals(-1L, AppTaskStore.addTask(app, read));
    // 0 means the task exists but has not started. -1 means there is no task at all.
    assertEquals(0L, AppTaskStore.getTaskStatus(app, "com.example.jizhang"));
    HashMap<String, InstalledApp> tasks = AppTaskStore.getInstalledApps(app);
    assertEquals(1, tasks.size());
    InstalledApp task = tasks.get("101");
    assertEquals("com.example.jizhang", task.packageName);
    assertEquals(read.url, task.url);
    assertEquals(3, task.versionCode);
    assertEquals(StateBadgeView.STATE_DOWNLOAD, task.status);

    File apk = new File(app.getCacheDir(), "jizhang.apk");
    Files.write(apk.toPath(), new byte[10]);
    // 5 of 10 bytes leaves the task incomplete. 10 of 10 marks it downloaded and ready to install.
    AppTaskStore.updateTask(app, "101", apk.getPath(), 5, 10);
    assertEquals(StateBadgeView.STATE_INCOMPLETE, AppTaskStore.getInstalledApps(app).get("101").status);
    AppTaskStore.updateTask(app, "101", apk.getPath(), 10, 10);
    task = AppTaskStore.getInstalledApps(app).get("101");
    assertTrue(task.downloaded);
    assertEquals(StateBadgeView.STATE_INSTALL, task.status);
  }

  @Test public void installRewardOnceThenDailyFifth() throws Exception {
    AppItem item = saveSampleWall().get(0); // com.example.jizhang, 20 coins
    AppTaskStore.addTask(app, item);
    install(item.packageName, true);

    AdHelper.checkPackageReward(app, item.packageName);
    assertEquals(20, AdHelper.getCoins(app));
    assertEquals("安装并运行获得20个积分", ShadowToast.getTextOfLatestToast());

    // A second check on the same day pays nothing and shows no toast.
    AdHelper.checkPackageReward(app, item.packageName);
    assertEquals(20, AdHelper.getCoins(app));
    assertEquals(1, ShadowToast.shownToastCount());

    setLastRun(item.packageName, daysAgo(1));
    AdHelper.checkPackageReward(app, item.packageName);
    // After a day, the daily reward is 20 / 5 = 4 coins.
    assertEquals(24, AdHelper.getCoins(app));
    assertEquals("每天运行获得4个积分", ShadowToast.getTextOfLatestToast());
    AdHelper.checkPackageReward(app, item.packageName);
    assertEquals(24, AdHelper.getCoins(app));
    assertEquals(2, ShadowToast.shownToastCount());
  }

  @Test public void rewardRules() throws Exception {
    ArrayList<AppItem> items = saveSampleWall();
    AppItem cheap = items.get(2); // com.example.tianqi
    // The cheaper coin count only applies once the list is saved again.
    cheap.coin = 3;
    AppTaskStore.saveWallData(app, items);

    // A wall app installed and launchable but never added as a task pays nothing.
    install("com.example.xiaoxiao", true);
    AdHelper.checkPackageReward(app, "com.example.xiaoxiao");
    assertEquals(-1L, AppTaskStore.getTaskStatus(app, "com.example.xiaoxiao"));

    // A task whose package is installed but has no launcher pays nothing and stays unstarted.
    AppTaskStore.addTask(app, items.get(0));
    install(items.get(0).packageName, false);
    AdHelper.checkPackageReward(app, items.get(0).packageName);
    assertEquals(0L, AppTaskStore.getTaskStatus(app, items.get(0).packageName));
    assertEquals(0, AdHelper.getCoins(app));
    assertEquals(0, ShadowToast.shownToastCount());

    // The daily reward is at least 1 coin: 3 / 5 rounds down to 0.
    AppTaskStore.addTask(app, cheap);
    install(cheap.packageName, true);
    setLastRun(cheap.packageName, daysAgo(2));
    AdHelper.checkPackageReward(app, cheap.packageName);
    assertEquals(1, AdHelper.getCoins(app));
    assertEquals("每天运行获得1个积分", ShadowToast.getTextOfLatestToast());

    // A pending install reward is taken once: the second take finds it gone.
    AppTaskStore.markTaskStarted(app, cheap.packageName);
    // The first take returns 1, and the second returns 0.
    assertEquals(1, AppTaskStore.getPendingReward(app, cheap.packageName));
    assertEquals(0, AppTaskStore.getPendingReward(app, cheap.packageName));
  }

  @Test public void usageThresholdsFromAssetConfig() {
    new AssetPrefsLoader(app).loadAssetPrefs(); // run_time=600000, run_times=3
    assertFalse(AdHelper.isEligible(app));
    // 300 000 + 300 000 = 600 000 reaches run_time exactly, yet both thresholds must be met.
    AdHelper.addRunTime(app, 300000);
    AdHelper.addRunTime(app, 300000);
    AdHelper.incrementRunTimes(app);
    AdHelper.incrementRunTimes(app);
    assertFalse(AdHelper.isEligible(app)); // time reached, 2 of 3 runs
    AdHelper.incrementRunTimes(app);
    assertTrue(AdHelper.isEligible(app));
    // The thresholds are read from the asset config store at each call.
    PrefsStore config = new PrefsStore(app, "asset_config");
    // Raising run_times to 4 takes effect at the next call without reloading.
    config.putValue("run_times", "4");
    assertFalse(AdHelper.isEligible(app));
    AdHelper.incrementRunTimes(app);
    assertTrue(AdHelper.isEligible(app));
    config.putValue("run_time", "600001");
    assertFalse(AdHelper.isEligible(app)); // time 1 ms short
  }

  @Test public void bannerRemovalExpiresAfterRemoveDays() {
    new AssetPrefsLoader(app).loadAssetPrefs(); // remove_coins=100, remove_days=7, show_banner=true
    PrefsStore prefs = AdHelper.getPrefs(app);
    assertTrue(AdHelper.canShowBanner(app));

    // 99 coins is one short of 100, so removeBanner changes nothing.
    AdHelper.addCoins(app, 99);
    AdHelper.removeBanner(app, false, null);
    assertFalse(AdHelper.isBannerRemoved(app));
    assertEquals(99, AdHelper.getCoins(app));
    assertTrue(AdHelper.canShowBanner(app));

    // Exactly 100 coins buys removal and spends the balance to 0.
    AdHelper.addCoins(app, 1);
    AdHelper.removeBanner(app, false, null);
    assertEquals(0, AdHelper.getCoins(app));
    assertTrue(AdHelper.isBannerRemoved(app));
    assertFalse(AdHelper.canShowBanner(app));

    // Still hidden on the 7th day; canShowBanner also ends any removal across a new year, so the
    // time stays within this year.
    Calendar jan1 = Calendar.getInstance();
    jan1.set(Calendar.DAY_OF_YEAR, 1);
    // Seven days back, clamped to January 1, still counts as removed. Eight days (641) shows the
    // banner again.
    prefs.putValue("key_last_removed_time", Math.max(daysAgo(7), jan1.getTimeInMillis()));
    assertFalse(AdHelper.canShowBanner(app));
    assertTrue(AdHelper.isBannerRemoved(app));

    prefs.putValue("key_last_removed_time", daysAgo(8));
    assertTrue(AdHelper.canShowBanner(app));
    assertFalse(AdHelper.isBannerRemoved(app));

    // remove_days 0 keeps the removal for good.
    PrefsStore config = new PrefsStore(app, "asset_config");
    config.putValue("remove_days", "0");
    prefs.putValue("key_remove_banner", true);
    // With remove_days 0, even a removal 400 days old stays in force.
    prefs.putValue("key_last_removed_time", daysAgo(400));
    assertFalse(AdHelper.canShowBanner(app));
    assertTrue(AdHelper.isBannerRemoved(app));

    // show_banner false hides the banner with no removal at all.
    prefs.putValue("key_remove_banner", false);
    config.putValue("show_banner", "false");
    assertFalse(AdHelper.canShowBanner(app));
  }
}
