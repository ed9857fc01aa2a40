package dorvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.content.util.AppUtil;
import com.android.content.view.AppItemView;
import com.android.content.view.StateBadgeView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class WallTest {
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  private StandInAdServer server;
  private final Application app = RuntimeEnvironment.getApplication();

  @Before public void start() throws Exception {
    // Each file name is followed by its content, read again for every test from the sample data
    // folder.
    server = Sdk.server(dir.getRoot(), "aer.php", read("aer.php"), "folder.php", read("folder.php"),
        "announce.php", read("announce.php"));
  }

  @After public void stop() {
    // JUnit runs this even when the test fails.
    server.stop();
  }

  /** openAdWall starts the wall: title, tabs, balance, rows fetched from aer.php; close ends it. */
  @Test public void adWallShowsServerOffersAndCloses() throws Exception {
    // Coins are added before the wall opens, so its first balance line reads 当前积分:25.
    AdHelper.addCoins(app, 25);
    Activity wall = openWall();

    assertTrue(texts(wall).contains("应用推荐"));
    assertTrue(texts(wall).containsAll(List.of("热门", "软件", "游戏")));
    assertTrue(texts(wall).stream().anyMatch(t -> t.startsWith("当前积分:25")));
    assertEquals(List.of("天天记账", "3.2M", "简单好用的记账本", "下载", "+20积分"), texts(row(wall, "天天记账")));
    assertEquals(List.of("开心消消乐园", "12.5M", "轻松休闲的消除游戏", "下载", "+30积分"), texts(row(wall, "开心消消乐园")));
    assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/aer.php") && r.contains("showintro=1")));
    assertEquals(View.VISIBLE, button(wall, "去广告").getVisibility());
    // Row icons load in the background, so this polls until every row's first ImageView holds one
    // of the two loaded drawable types.
    assertTrue(Sdk.waitFor(() -> all(wall.getWindow().getDecorView(), AppItemView.class).stream().allMatch(r -> {
      Drawable icon = all(r, ImageView.class).get(0).getDrawable();
      return icon instanceof TransitionDrawable || icon instanceof RecyclableBitmapDrawable;
    })));

    // The close control is taken to be the first ImageButton in the view tree, so moving another
    // ImageButton ahead of it breaks this.
    all(wall.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
    assertTrue(wall.isFinishing());
  }

  /** A bought banner removal hides the wall's 去广告 button. */
  @Test public void removeAdsButtonGoneAfterBannerRemoval() throws Exception {
    AdHelper.getPrefs(app).putValue("key_remove_banner", true);
    AdHelper.getPrefs(app).putValue("key_last_removed_time", System.currentTimeMillis());
    assertEquals(View.GONE, button(openWall(), "去广告").getVisibility());
  }

  /** Tap 下载: service downloads, badge shows %, then 安装 and the installer; installed: 打开 pays. */
  @Test public void wallDownloadInstallsThenOpensAndPays() throws Exception {
    Activity wall = openWall();
    badge(wall, "开心消消乐园").performClick();
    Intent download = shadowOf(app).getNextStartedService();
    Bundle data = download.getBundleExtra("data");
    assertEquals(598, data.getInt("what"));
    // The sample aer.php gives 开心消消乐园 the id "102".
    assertEquals("102", ((AppItem) data.getSerializable("obj")).id);

    ServiceController<AdService> service = Robolectric.buildService(AdService.class, download).create();
    synchronized (service.get()) { // the download cannot end while this is held
      service.startCommand(0, 1);
      // Reaching 100% must not start the installer while the service's lock is still held.
      assertTrue(Sdk.waitFor(() -> "100%".contentEquals(badge(wall, "开心消消乐园").getText())));
      assertNull(shadowOf(app).getNextStartedActivity());
    }
    assertTrue(Sdk.waitFor(() -> "安装".contentEquals(badge(wall, "开心消消乐园").getText())));
    File apk = assertInstaller(shadowOf(app).getNextStartedActivity());
    // The saved apk must have the full 197 bytes the server sent.
    assertEquals(197, apk.length());

    // A tap on 安装 reopens the installer for the same file and does not download again.
    badge(wall, "开心消消乐园").performClick();
    assertEquals(apk, assertInstaller(shadowOf(app).getNextStartedActivity()));

    install("com.example.xiaoxiao", 12);
    // A new wall is opened so its rows are built with the package now installed.
    Activity again = openWall();
    assertEquals("打开", badge(again, "开心消消乐园").getText().toString());
    assertTrue(texts(row(again, "开心消消乐园")).contains("+6积分"));
    badge(again, "开心消消乐园").performClick();
    assertEquals("com.example.xiaoxiao", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    assertEquals(30, AdHelper.getCoins(app));
    // The balance line updates in the background, so it is polled.
    assertTrue(Sdk.waitFor(() -> texts(again).stream().anyMatch(t -> t.startsWith("当前积分:30"))));
  }

  /** A tap on a running download stops it (583, or a second 598): status 583, no installer. */
  @Test public void tapWhileDownloadingStopsIt() throws Exception {
    // 2 << 20 is 2,097,152 bytes. That is large enough that the transfer is still running when the
    // taps below arrive.
    Files.write(Paths.get(dir.getRoot().getPath(), "files", "jizhang.apk"), new byte[2 << 20]);
    // This is the cache file the service writes to, so its length shows how far the transfer has
    // got.
    File file = AppUtil.getCacheFile(app, "http://files.ad.example/files/jizhang.apk");
    Activity wall = openWall();
    badge(wall, "天天记账").performClick();
    ServiceController<AdService> service =
        Robolectric.buildService(AdService.class, shadowOf(app).getNextStartedService()).create();
    // Holding AppTaskStore's lock blocks the transfer in its first progress update (updateTask).
    synchronized (AppTaskStore.class) {
      service.startCommand(0, 1);
      assertTrue(Sdk.waitFor(() -> file.length() > 0 && "0%".contentEquals(badge(wall, "天天记账").getText())));
      badge(wall, "天天记账").performClick();
      Intent stop = shadowOf(app).getNextStartedService();
      assertEquals(583, stop.getBundleExtra("data").getInt("what"));
      // ServiceController.startCommand always redelivers the intent the controller was built with,
      // so other intents go through onStartCommand directly.
      service.get().onStartCommand(stop, 0, 2);
    }
    Sdk.settle(500);
    // The broadcasts counted are all those of this test, so 1 means exactly one stop so far.
    assertEquals(1, stops("101"));
    assertEquals("继续", badge(wall, "天天记账").getText().toString());

    // A tap on the partial download sends 598; a second 598 for the URL stops it, even one that
    // arrives after the transfer but before the service ends the download (it holds this lock).
    synchronized (service.get()) {
      badge(wall, "天天记账").performClick();
      Intent again = shadowOf(app).getNextStartedService();
      assertEquals(598, again.getBundleExtra("data").getInt("what"));
      service.get().onStartCommand(again, 0, 3);
      // Waits up to 10 s for all 2,097,152 bytes, so a stalled transfer fails the assert below
      // instead of hanging.
      for (long end = System.currentTimeMillis() + 10000; file.length() < 2 << 20 && System.currentTimeMillis() < end; ) {
        Thread.sleep(10);
      }
      assertEquals(2 << 20, file.length());
      service.get().onStartCommand(again, 0, 4);
    }
    Sdk.settle(500);
    // The count includes the earlier stop, so 2 means this second 598 stopped it once more.
    assertEquals(2, stops("101"));
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  /** The notification's cmd 8 has the service download the saved item and report it. */
  @Test public void notificationTapDownloadsOrOpensAndReports() throws Exception {
    // The saved resource must be the one with id 31, which the cmd 8 intent names by data_key.
    AppTaskStore.saveResource(app, AppUtil.parseResources(read("announce.php")).get(0));
    Intent tap = AdHelper.buildServiceIntent(app, 8).putExtra("data_key", "31");
    ServiceController<AdService> service = Robolectric.buildService(AdService.class, tap).create();
    service.startCommand(0, 1);

    Bundle data = shadowOf(app).getNextStartedService().getBundleExtra("data");
    assertEquals(598, data.getInt("what"));
    assertEquals("http://files.ad.example/files/qingli.apk", ((BaseItem) data.getSerializable("obj")).url);
    // The URL is sent percent-encoded in the report's query.
    assertTrue(Sdk.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("/announce_app_download.php")
        && r.contains("ad=31") && r.contains("url=http%3A%2F%2Ffiles.ad.example%2Ffiles%2Fqingli.apk"))));

    install("com.example.qingli", 4);
    // This redelivers the same cmd 8 intent. With the package installed it launches the app and
    // starts no download.
    service.startCommand(0, 2);
    assertEquals("com.example.qingli", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    assertNull(shadowOf(app).getNextStartedService());
  }

  /** requestService starts the service with cmd 2, which runs the daily sync. */
  @Test public void requestServiceRunsDailySync() throws Exception {
    AdHelper.requestService(app);
    Intent sync = shadowOf(app).getNextStartedService();
    // The default of 0 makes a missing cmd extra fail the assert.
    assertEquals(2, sync.getIntExtra("cmd", 0));
    Robolectric.buildService(AdService.class, sync).create().startCommand(0, 1);
    for (String endpoint : new String[] { "/aer.php", "/folder.php", "/announce.php" }) {
      assertTrue(endpoint, Sdk.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith(endpoint))));
    }
  }

  private static String read(String name) throws Exception {
    // The path is relative, so tests must run with the project root as working directory.
    return new String(Files.readAllBytes(Paths.get("stubs/server/sample-data", name)), "UTF-8");
  }

  /** Opens the wall as the host does and waits for its first page's rows. */
  private Activity openWall() throws Exception {
    AdHelper.openAdWall(app, true, true);
    Intent intent = shadowOf(app).getNextStartedActivity();
    Activity wall = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
    // This assumes the first page always contains 天天记账. Otherwise openWall fails here.
    assertTrue(Sdk.waitFor(() -> row(wall, "天天记账") != null));
    return wall;
  }

  /** Installs a launchable package of this version. */
  private void install(String pkg, int versionCode) throws Exception {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.versionCode = versionCode;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    shadowOf(app.getPackageManager()).installPackage(info);
    // The package also gets a MAIN/LAUNCHER activity, so a launch intent for it resolves.
    ComponentName main = new ComponentName(pkg, pkg + ".Main");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
  }

  /** Status broadcasts 583 (download ended unfinished) for the item. */
  private long stops(String id) {
    return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.hasExtra("msg")
        && i.getBundleExtra("msg").getInt("what") == 583 && id.equals(i.getBundleExtra("msg").getString("aid"))).count();
  }

  private static File assertInstaller(Intent intent) {
    assertNotNull(intent);
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("application/vnd.android.package-archive", intent.getType());
    File file = new File(intent.getData().getPath());
    assertTrue(file.isFile());
    return file;
  }

  /**
   * Walks depth-first in preorder and includes the view itself, so get(0) is the topmost match. A
   * null view gives an empty list.
   */
  private static <T extends View> List<T> all(View view, Class<T> type) {
    List<T> found = new ArrayList<T>();
    if (type.isInstance(view)) {
      found.add(type.cast(view));
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        found.addAll(all(((ViewGroup) view).getChildAt(i), type));
      }
    }
    return found;
  }

  private static List<String> texts(View view) {
    List<String> texts = new ArrayList<String>();
    for (TextView t : all(view, TextView.class)) {
      // isShown also drops views under a hidden parent, so the list holds only visible text, in
      // tree order.
      if (t.isShown()) {
        texts.add(t.getText().toString());
      }
    }
    return texts;
  }

  private static List<String> texts(Activity activity) {
    return texts(activity.getWindow().getDecorView());
  }

  private static AppItemView row(Activity activity, String name) {
    for (AppItemView row : all(activity.getWindow().getDecorView(), AppItemView.class)) {
      // Gives null until a visible row shows the name. openWall polls on this.
      if (row.isShown() && texts(row).contains(name)) {
        return row;
      }
    }
    return null;
  }

  private static StateBadgeView badge(Activity activity, String name) {
    // If no row has the name, the list is empty and get(0) throws IndexOutOfBoundsException.
    return all(row(activity, name), StateBadgeView.class).get(0);
  }

  private static Button button(Activity activity, String text) {
    for (Button b : all(activity.getWindow().getDecorView(), Button.class)) {
      if (text.contentEquals(b.getText())) {
        return b;
      }
    }
    // A missing button gives null, and callers then fail on getVisibility.
    return null;
  }
}
