package com.android.content.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import adserver.StandInAdServer;
import dorvetro.AdHelper;
import dorvetro.AppItem;
import dorvetro.AppTaskStore;
import dorvetro.DownloadItem;
import dorvetro.ImageLoader;
import dorvetro.PackageItem;
import dorvetro.PlaceholderDrawable;
import dorvetro.ResourceItem;
import dorvetro.Sdk;

/** AdRequester's jobs over HTTP to the stand-in server, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RequesterTest {
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();
  private StandInAdServer server;
  private PrefsStore prefs;

  @Before public void config() {
    // The asset config is loaded before any request reads it.
    new AssetPrefsLoader(app).loadAssetPrefs();
    prefs = AdHelper.getPrefs(app); // AdHelper's static init sets the server URLs
    // A registered id, so every request carries userid=1001 and registerUser asks nothing unless a
    // test resets it.
    prefs.putValue("key_id", 1001L);
  }

  @After public void stop() {
    if (server != null) {
      server.stop();
    }
  }

  @Test public void registerUserStoresAnsweredIdAndAsksOnlyOnce() throws Exception {
    server = Sdk.server(dir.getRoot());
    // -1 marks the device as unregistered, which forces a register request.
    prefs.putValue("key_id", -1L);
    assertEquals(1001, AdRequester.registerUser(app, false));
    assertEquals(1001, prefs.getLong("key_id", -1));
    assertEquals(Arrays.asList("/register.php?code=device-1"), server.requests());
    // The second call is answered from prefs; the request count stays at 1.
    assertEquals(1001, AdRequester.registerUser(app, false));
    assertEquals(1, server.requests().size());
  }

  @Test public void sendAnnouncePostsItemSavesItAndReportsVisit() throws Exception {
    server = Sdk.server(dir.getRoot(), "announce.php", sample("announce.php"));
    AdRequester.sendAnnounce(app);
    // Only the visit report is waited for; the checks after it expect the notification and the
    // stored item to exist by then.
    assertTrue(Sdk.waitFor(() -> requested("/announce_visit.php", "ad=31", "userid=1001")));
    assertTrue(requested("/announce.php", "userid=1001", "product=demo"));
    assertEquals(1, notifications().size());
    Notification n = notifications().get(0);
    assertEquals("快速清理大师", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("示例应用推荐:一键清理垃圾，手机快如新。",
        n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // A large icon shows the item's icon was fetched before posting.
    assertNotNull(n.getLargeIcon());
    assertEquals("com.example.qingli", AppTaskStore.findResource(app, "31").packageName);
  }

  /** A failed answer, and an answer whose items are installed or need a newer SDK, post nothing. */
  @Test public void announceFailedOrFilteredPostsNothing() throws Exception {
    server = Sdk.server(dir.getRoot()); // no announce.php: 404
    AdRequester.sendAnnounce(app);
    // Only the request is waited for; settle gives the rest of the job time before checking that
    // nothing was posted.
    assertTrue(Sdk.waitFor(() -> count("/announce.php") == 1)); // what follows takes ms
    Sdk.settle(500);
    assertTrue(notifications().isEmpty());

    String item = sample("announce.php");
    // Cuts the one item object out of the sample's array.
    item = item.substring(item.indexOf('{'), item.lastIndexOf('}') + 1);
    // A second item with its own id and package that needs an SDK level one above the device's.
    String tooNew = item.replace("\"31\"", "\"32\"").replace("com.example.qingli", "com.example.newer")
        .replace("\"sdkcode\":\"8\"", "\"sdkcode\":\"" + (Build.VERSION.SDK_INT + 1) + "\"");
    write("announce.php", "[" + item + "," + tooNew + "]");
    // The first item's package now looks installed, so both items are filtered out.
    install("com.example.qingli");
    AdRequester.sendAnnounce(app);
    // The record shows the answer was handled, even though nothing is posted.
    assertTrue(Sdk.waitFor(() -> records() == 1));
    Sdk.settle(500);
    assertTrue(notifications().isEmpty());
    // Filtered items fetch no icon.
    assertEquals(0, count("/files/icon6.png"));
  }

  /** Also the daily throttle: a second fetch the same day, with the shortcut made, asks nothing. */
  @Test public void folderFetchSavesListAndAsksLauncherForShortcutOnce() throws Exception {
    server = Sdk.server(dir.getRoot(), "folder.php", sample("folder.php"));
    AdRequester.fetchFolderData(app, null);
    assertTrue(Sdk.waitFor(() -> shortcuts().size() == 1));
    assertTrue(requested("/folder.php", "userid=1001", "product=demo", "channel=sample"));
    Intent shortcut = shortcuts().get(0);
    assertEquals("精品推荐", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    assertTrue(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
    Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    assertEquals("dorvetro.ExchangeActivity",
        app.getPackageManager().resolveActivity(target, 0).activityInfo.name);
    // Stored in the answer's order, which is _id order.
    assertEquals(Arrays.asList("高清壁纸", "畅听音乐"), rows("SELECT name FROM package_table ORDER BY _id"));

    // Same day, shortcut already made: this fetch must not reach the server.
    AdRequester.fetchFolderData(app, null);
    Sdk.settle(300);
    assertEquals("fetched again the same day after the shortcut was made", 1, count("/folder.php"));
    assertEquals(1, shortcuts().size());
  }

  @Test public void singleFolderItemWithoutPackageGivesShortcutToItsUrl() throws Exception {
    String url = "http://files.ad.example/files/bizhi.apk";
    server = Sdk.server(dir.getRoot(), "folder.php", "{\"name\":\"精品推荐\","
        + "\"icon\":\"http://files.ad.example/files/folder.png\",\"list\":[{\"id\":\"201\","
        + "\"name\":\"高清壁纸\",\"type\":\"1\",\"url\":\"" + url + "\","
        + "\"icon\":\"http://files.ad.example/files/icon7.png\",\"intro\":\"壁纸\",\"sdkcode\":\"8\","
        + "\"install\":0,\"wifiauto\":0}]}");
    AdRequester.fetchFolderData(app, null);
    assertTrue(Sdk.waitFor(() -> shortcuts().size() == 1));
    Intent shortcut = shortcuts().get(0);
    assertEquals("高清壁纸", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    assertTrue(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
    Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    assertEquals(Intent.ACTION_VIEW, target.getAction());
    assertEquals(url, target.getDataString());
  }

  @Test public void disabledFolderFetchesNothing() throws Exception {
    server = Sdk.server(dir.getRoot(), "folder.php", sample("folder.php"));
    // The string "false" under folder_enabled in asset_config switches the folder off.
    new PrefsStore(app, "asset_config").putValue("folder_enabled", "false");
    AdRequester.fetchFolderData(app, null);
    Sdk.settle(300);
    assertTrue(server.requests().isEmpty());
  }

  /** Offers a newer version: 立即更新 starts the installer on the download, 取消 only closes. */
  @Test public void checkUpdateDownloadsNewerApkAndOffersIt() throws Exception {
    server = Sdk.server(dir.getRoot(), "update_one_bylan.php", sample("update_one_bylan.php"));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdRequester.checkUpdate(activity, true);
    assertTrue(Sdk.waitFor(() -> showing(ShadowDialog.getLatestDialog())));
    assertTrue(requested("/update_one_bylan.php", "pa=com.android.content", "lan=1"));
    Dialog dialog = ShadowDialog.getLatestDialog();
    click(dialog, "立即更新");
    assertFalse(dialog.isShowing());
    Intent install = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    // The installer gets the whole downloaded file, of the sample apk's length.
    assertEquals(new File("stubs/server/sample-data/files/content_v2.apk").length(),
        new File(install.getData().getPath()).length());

    // Clears the last check so the update interval does not block the second check.
    prefs.putValue("key_last_check_update", 0L);
    AdRequester.checkUpdate(activity, true);
    // Waits for a new dialog, not the one closed above.
    assertTrue(Sdk.waitFor(() -> ShadowDialog.getLatestDialog() != dialog
        && showing(ShadowDialog.getLatestDialog())));
    click(ShadowDialog.getLatestDialog(), "取消");
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  /** The same versioncode offers nothing; a check within update_interval (3) days asks nothing. */
  @Test public void updateSkippedForSameVersionOrWithinInterval() throws Exception {
    server = Sdk.server(dir.getRoot(), "update_one_bylan.php",
        sample("update_one_bylan.php").replace("\"versioncode\":\"2\"", "\"versioncode\":\"1\""));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdRequester.checkUpdate(activity, true);
    assertTrue(Sdk.waitFor(() -> records() == 1)); // the answer is in
    Sdk.settle(500);
    assertNull(ShadowDialog.getLatestDialog());
    assertEquals(0, count("/files/content_v2.apk"));

    Calendar twoDaysAgo = Calendar.getInstance();
    // Within the first two days of the year the stamp stays at now, which is still inside the
    // interval.
    if (twoDaysAgo.get(Calendar.DAY_OF_YEAR) > 2) { // a check last year is always allowed
      twoDaysAgo.add(Calendar.DAY_OF_YEAR, -2);
    }
    prefs.putValue("key_last_check_update", twoDaysAgo.getTimeInMillis());
    AdRequester.checkUpdate(activity, true);
    Sdk.settle(300);
    assertEquals(1, count("/update_one_bylan.php"));
  }

  /** Every report reaches its endpoint with its parameters; buildReportUrl wraps the device line. */
  @Test public void reportsReachServerWithTheirParameters() throws Exception {
    server = Sdk.server(dir.getRoot());
    ResourceItem announced = new ResourceItem();
    announced.id = "31";
    // A wall item from the aer sample; its id is 101, as the expected aer_install line shows.
    AppItem wallItem = new AppItem(new JSONObject(sample("aer.php")).getJSONArray("advertisement")
        .getJSONObject(0));
    AdRequester.reportAerDownload(app, "101");
    AdRequester.reportPopupDownload(app, "11", 2);
    AdRequester.reportAnnounceDownload(app, "31", "http://files.ad.example/files/qingli.apk");
    AdRequester.reportPopupInstall(app, announced);
    AdRequester.reportIconVisit(app, new PackageItem(new JSONObject("{\"id\":\"201\"}"), 7));
    AdRequester.reportPopupShow(app, new DownloadItem(new JSONObject("{\"id\":\"12\"}")));
    AdRequester.reportAerInstall(app, wallItem);
    String[][] expected = {
        {"/aer_down.php", "id=101"},
        {"/hengfu_download.php", "icid=11", "tid=2"},
        {"/announce_app_download.php", "ad=31",
            "url=" + URLEncoder.encode("http://files.ad.example/files/qingli.apk", "UTF-8")},
        {"/hengfu_install.php", "icid=31", "tid=3"},
        {"/icon_visit.php", "icid=201"},
        {"/hengfu_show.php", "icid=12", "tid=1"},
        {"/aer_install.php", "ad=101"}};
    // Request order is not assumed; each report is waited for on its own.
    for (String[] e : expected) {
      List<String> params = new ArrayList<String>(Arrays.asList(e).subList(1, e.length));
      params.add("userid=1001");
      params.add("product=demo");
      // Every report also carries userid and product.
      assertTrue(e[0], Sdk.waitFor(() -> requested(e[0], params.toArray(new String[0]))));
    }

    prefs.putValue("key_id", 12345L); // a line of 46 bytes: its Base64 ends in "==", to be encoded
    String url = AdHelper.buildReportUrl(app);
    String wrapped = URLDecoder.decode(url, "UTF-8");
    // The URL is exactly the URL encoding of the wrapped text, so the Base64 padding reaches the
    // server encoded.
    assertEquals(url, URLEncoder.encode(wrapped, "UTF-8"));
    // The Base64 text sits after the first two and before the last three characters of the wrapped
    // text.
    String line = new String(Base64.decode(wrapped.substring(2, wrapped.length() - 3), Base64.DEFAULT),
        StandardCharsets.UTF_8);
    assertEquals("device-1|12345|" + Build.MODEL + "|com.android.content", line);
  }

  @Test public void fetchWallDataStoresItemsAndStampsTheDay() throws Exception {
    server = Sdk.server(dir.getRoot(), "aer.php", sample("aer.php"));
    Thread[] ran = new Thread[1];
    AdRequester.fetchWallData(app, list -> ran[0] = Thread.currentThread(), false, true, true);
    assertSame("a sync fetch calls back before it returns", Thread.currentThread(), ran[0]);
    // The sample holds three items, and the first by _id is 天天记账.
    assertEquals(3, AppTaskStore.getItemsByCategory(app, -1).size());
    assertEquals("天天记账", AppTaskStore.getItemsByCategory(app, -1).get(0).name);
    // The day is stamped only on a successful answer; the error test expects 0.
    assertTrue(prefs.getLong("key_last_get_wall_data", 0) > 0);
    assertTrue(requested("/aer.php", "userid=1001", "product=demo", "showintro=0"));

    ran[0] = null;
    AdRequester.fetchWallData(app, list -> ran[0] = Thread.currentThread(), false, false, false);
    assertTrue(Sdk.waitFor(() -> ran[0] != null));
    assertFalse("an async fetch ran on the caller's thread", ran[0] == Thread.currentThread());
  }

  /** An "error" answer stores nothing; a checked fetch is skipped only on the same calendar day. */
  @Test public void wallFetchErrorStoresNothingAndThrottleIsPerDay() throws Exception {
    server = Sdk.server(dir.getRoot()); // no aer.php: 404
    AdRequester.fetchWallData(app, null, false, true, true);
    assertTrue(Sdk.waitFor(() -> count("/aer.php") == 1));
    Sdk.settle(300);
    assertTrue(AppTaskStore.getItemsByCategory(app, -1).isEmpty());
    // 0 means the day was never stamped.
    assertEquals(0, prefs.getLong("key_last_get_wall_data", 0));

    // A stamp of now makes a checked fetch ask nothing.
    prefs.putValue("key_last_get_wall_data", System.currentTimeMillis());
    AdRequester.fetchWallData(app, null, false, true, true);
    Sdk.settle(300);
    assertEquals(1, count("/aer.php"));

    Calendar lastYear = Calendar.getInstance();
    // Same day of the month in another year, so a throttle must compare the year and not only the
    // date.
    lastYear.add(Calendar.YEAR, -1); // same date, another day
    prefs.putValue("key_last_get_wall_data", lastYear.getTimeInMillis());
    AdRequester.fetchWallData(app, null, false, true, true);
    assertTrue("a fetch on this date last year blocked today's",
        Sdk.waitFor(() -> count("/aer.php") == 2));
  }

  @Test public void imageLoaderShowsIconThenServesItFromMemory() throws Exception {
    server = Sdk.server(dir.getRoot());
    // The query suffix gives this test its own cache key in the shared ImageLoader instance, while
    // the server still counts the path /files/icon3.png.
    String url = "http://files.ad.example/files/icon3.png?requester-test";
    ImageView view = new ImageView(app);
    Drawable[] got = new Drawable[2];
    ImageLoader.getInstance(app).display(null, url, view, (data, d) -> got[0] = d);
    assertTrue(Sdk.waitFor(() -> got[0] != null));
    assertNotNull(view.getDrawable());
    // The real image, not the placeholder shown while loading.
    assertFalse(view.getDrawable() instanceof PlaceholderDrawable);

    ImageLoader.getInstance(app).display(null, url, new ImageView(app), (data, d) -> got[1] = d);
    assertSame(got[0], got[1]); // at once, from memory
    // The second display made no request.
    assertEquals(1, count("/files/icon3.png"));
  }

  private static String sample(String name) throws Exception {
    return new String(Files.readAllBytes(Paths.get("stubs/server/sample-data/" + name)), "UTF-8");
  }

  private void write(String name, String body) throws Exception {
    Files.write(new File(dir.getRoot(), name).toPath(), body.getBytes(StandardCharsets.UTF_8));
  }

  /** Whether a request reached path with all these key=value parameters. */
  private boolean requested(String path, String... params) {
    for (String r : server.requests()) {
      // The limit of 2 keeps any later '?' inside the parameters.
      String[] parts = r.split("\\?", 2);
      // Every key=value must appear exactly, in any order; a request with no query never matches.
      if (parts[0].equals(path) && parts.length == 2
          && Arrays.asList(parts[1].split("&")).containsAll(Arrays.asList(params))) {
        return true;
      }
    }
    return false;
  }

  private int count(String path) {
    int n = 0;
    for (String r : server.requests()) {
      // Counts by path alone, whatever the parameters.
      n += r.split("\\?")[0].equals(path) ? 1 : 0;
    }
    return n;
  }

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
        .getAllNotifications();
  }

  private List<Intent> shortcuts() {
    List<Intent> list = new ArrayList<Intent>();
    for (Intent i : shadowOf(app).getBroadcastIntents()) {
      // Shortcuts are asked for with the launcher's INSTALL_SHORTCUT broadcast.
      if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
        list.add(i);
      }
    }
    return list;
  }

  /** Times the SDK logged an answer (announce, folder, update) in record_table. */
  private int records() {
    return rows("SELECT time FROM record_table").size();
  }

  /** First column of the query's rows on the SDK's database; none while it is being created. */
  private List<String> rows(String sql) {
    List<String> names = new ArrayList<String>();
    // data_db is the database file of the SDK's DataDbHelper.
    File file = app.getDatabasePath("data_db");
    if (file.exists()) {
      // Opened read-only, so the test never creates the file or the tables.
      SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
      try (Cursor c = db.rawQuery(sql, null)) {
        while (c.moveToNext()) {
          names.add(c.getString(0));
        }
      } catch (SQLiteException e) {
        // tables not made yet
      } finally {
        db.close();
      }
    }
    return names;
  }

  private void install(String pkg) {
    // A launcher activity makes the package look installed to the package manager.
    ComponentName main = new ComponentName(pkg, pkg + ".Main");
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    pm.addActivityIfNotPresent(main);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    pm.addIntentFilterForActivity(main, filter);
  }

  private static boolean showing(Dialog dialog) {
    return dialog != null && dialog.isShowing();
  }

  private static void click(Dialog dialog, String text) {
    // Finds the button by its text anywhere in the dialog's view tree.
    View button = find(dialog.getWindow().getDecorView(), text);
    assertNotNull(text, button);
    button.performClick();
  }

  /**
   * Depth-first search; the first match wins.
   */
  private static View find(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
