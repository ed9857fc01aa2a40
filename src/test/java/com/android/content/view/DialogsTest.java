package com.android.content.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import adserver.StandInAdServer;
import com.android.content.util.AppUtil;
import com.android.content.util.AssetPrefsLoader;
import dorvetro.AdHelper;
import dorvetro.AppItem;
import dorvetro.AppTaskStore;
import dorvetro.DownloadItem;
import dorvetro.Sdk;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
  /**
   * Each test gets a fresh folder, so endpoint bodies written by one test never reach another.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();
  private StandInAdServer server;

  @Before public void loadConfig() {
    // The dialog's 100-coin cost and 7 days come from this asset config, so it is loaded before
    // every test.
    new AssetPrefsLoader(app).loadAssetPrefs();
  }

  @After public void stop() {
    // Only the popup tests start a server; the dialog, wall and badge tests leave it null.
    if (server != null) {
      server.stop();
    }
  }

  /** The remove-ads dialog shows its title, the configured cost and days, three buttons and the balance. */
  @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void removalDialogShowsCostDaysButtonsAndBalance() throws Exception {
    // Coins are added before the dialog is built because the balance line is expected to read 42.
    AdHelper.addCoins(app, 42);
    Dialog dialog = AdHelper.createRemovalDialog(activity(), 0);
    // Idling lets the dialog lay out. Without it the decor view has zero size and createBitmap
    // would throw.
    ShadowLooper.idleMainLooper();
    View root = dialog.getWindow().getDecorView();

    assertTrue(dialog.isShowing());
    for (String s : new String[] {"温馨提示", "仅需100积分即可去除广告7天,试用免费精品应用获取积分!",
        "去广告", "免费获取积分", "取消", "您的当前积分:42"}) {
      assertNotNull(s, text(root, s));
    }
    Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(shot);
    // The canvas is filled with a known grey first, so the centre pixel check can tell drawn
    // dialog content from empty background.
    canvas.drawColor(0xff707070);
    root.draw(canvas);
    try (FileOutputStream out = new FileOutputStream("target/removal-dialog.png")) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The centre pixel differs from the fill only if the dialog actually painted there.
    assertTrue(shot.getPixel(root.getWidth() / 2, root.getHeight() / 2) != 0xff707070);
  }

  /** 去广告 with too few coins sends the user to the wall; with enough it buys removal; 取消 closes. */
  @Test public void removalButtonsFollowTheBalance() {
    Activity host = activity();
    View root = AdHelper.createRemovalDialog(host, 0).getWindow().getDecorView();

    // 99 is one coin short of the 100-coin cost, so the click must refuse, open the wall and leave
    // the balance alone.
    AdHelper.addCoins(app, 99);
    text(root, "去广告").performClick();
    assertEquals("积分不足.", ShadowToast.getTextOfLatestToast());
    assertEquals("com.android.content.Action.exchangeShortcut", shadowOf(host).getNextStartedActivity().getAction());
    assertEquals(99, AdHelper.getCoins(app));
    assertFalse(AdHelper.isBannerRemoved(app));

    // 99 + 31 = 130 coins, and buying removal at 100 leaves 30.
    AdHelper.addCoins(app, 31);
    text(root, "去广告").performClick();
    assertEquals(30, AdHelper.getCoins(app));
    assertTrue(AdHelper.isBannerRemoved(app));
    assertNull(shadowOf(host).getNextStartedActivity());
    boolean told = false;
    // Any broadcast on the exchange action carrying key_remove_banner true counts as the removal
    // being announced.
    for (Intent i : shadowOf(app).getBroadcastIntents()) {
      told |= AppUtil.getExchangeAction(app).equals(i.getAction()) && i.getBooleanExtra("key_remove_banner", false);
    }
    assertTrue(told);

    assertFalse(host.isFinishing());
    text(root, "取消").performClick();
    assertTrue(host.isFinishing());
  }

  /** The popup shows a fetched item's image; 立即安装 on an app not installed has it downloaded and reported. */
  @Test public void popupShowsFetchedImageAndInstallHasItDownloaded() throws Exception {
    // A single item with sdkcode 8, which the filter keeps.
    server = Sdk.server(dir.getRoot(), "hengfu.php", "[" + popup("23", "com.example.fresh", 8) + "]");
    Activity host = activity();
    AdHelper.showRecommend(host);
    Dialog dialog = awaitPopup();
    View root = dialog.getWindow().getDecorView();

    assertNotNull(imageBitmap(root));
    text(root, "立即安装").performClick();
    // The click starts a service rather than downloading inline. The item travels as the "obj"
    // serializable inside the "data" bundle.
    Intent service = shadowOf(app).getNextStartedService();
    assertEquals(-1, service.getIntExtra("cmd", 0));
    Bundle data = service.getBundleExtra("data");
    assertEquals(598, data.getInt("what"));
    assertEquals("23", ((DownloadItem) data.getSerializable("obj")).id);
    // The download report reaches the server from another thread, so the test waits for the
    // request instead of checking at once.
    assertTrue(Sdk.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("/hengfu_download.php") && r.contains("icid=23"))));
    assertFalse(dialog.isShowing());
    assertTrue(host.isFinishing());
  }

  /** Too-new, installed and SDK-less items are not stored; 立即安装 on an item installed meanwhile launches it. */
  @Test public void popupSkipsTooNewAndInstalledItemsAndLaunchesInstalledApp() throws Exception {
    // Item 20 loses its sdkcode, because the quoted "8" occurs only there. Item 21 has 36, which
    // is too new. Item 22 is installed before the fetch. Only item 23, with 35, should be stored.
    server = Sdk.server(dir.getRoot(), "hengfu.php", "[" + popup("20", "com.example.blank", 8).replace("\"8\"", "\"\"") + ","
        + popup("21", "com.example.newer", 36) + ","
        + popup("22", "com.example.have", 8) + "," + popup("23", "com.example.fresh", 35) + "]");
    // This package is installed before showRecommend, so the fetch itself must drop item 22.
    install("com.example.have");
    Activity host = activity();
    AdHelper.showRecommend(host);
    View root = awaitPopup().getWindow().getDecorView();

    ArrayList<DownloadItem> stored = AppTaskStore.getDownloadItems(app);
    assertEquals(1, stored.size());
    assertEquals("23", stored.get(0).id);

    // Installing after the item is stored makes the click launch the app instead of starting a
    // download.
    install("com.example.fresh");
    text(root, "立即安装").performClick();
    Intent launched = shadowOf(host).getNextStartedActivity();
    assertEquals("com.example.fresh", launched.getComponent().getPackageName());
    assertNull(shadowOf(app).getNextStartedService());
  }

  /** No items finishes the activity without a dialog; the close button dismisses and finishes. */
  @Test public void popupFinishesWithNoItemsOrOnClose() throws Exception {
    server = Sdk.server(dir.getRoot(), "hengfu.php", "[]");
    Activity empty = activity();
    AdHelper.showRecommend(empty);
    // The empty result is handled after a background fetch, so the test waits for finishing rather
    // than asserting at once.
    assertTrue(Sdk.waitFor(empty::isFinishing));
    assertNull(ShadowDialog.getLatestDialog());

    // The endpoint file is rewritten in the same folder, so the second showRecommend on the same
    // server gets one item.
    Files.write(new File(dir.getRoot(), "hengfu.php").toPath(), ("[" + popup("23", "com.example.fresh", 8) + "]").getBytes("UTF-8"));
    Activity host = activity();
    AdHelper.showRecommend(host);
    Dialog dialog = awaitPopup();
    assertFalse(host.isFinishing());
    // The first ImageButton in the dialog is taken to be its close button.
    first(dialog.getWindow().getDecorView(), ImageButton.class).performClick();
    // Idling runs the dismissal and finish posted by the click.
    ShadowLooper.idleMainLooper();
    assertFalse(dialog.isShowing());
    assertTrue(host.isFinishing());
  }

  /** Checking a tab turns the pager, and turning the pager checks its tab; one tab is checked at a time. */
  @Test public void wallTabsAndPagesSwitchBothWays() throws Exception {
    // The path is relative, so these tests must run from the project root.
    JSONArray ads = new org.json.JSONObject(new String(Files.readAllBytes(
        Paths.get("stubs/server/sample-data/aer.php")), "UTF-8")).getJSONArray("advertisement");
    ArrayList<AppItem> items = new ArrayList<AppItem>();
    for (int i = 0; i < ads.length(); i++) {
      items.add(new AppItem(ads.getJSONObject(i)));
    }
    AppTaskStore.saveWallData(app, items);
    Activity host = activity();
    host.setContentView(new RecommendView(host, true, true));
    ShadowLooper.idleMainLooper();
    View root = host.getWindow().getDecorView();
    // Tabs follow category order (-1, 1, 2), so 游戏 is page index 2.
    String[] names = {"热门", "软件", "游戏"};
    ViewPager pager = first(root, ViewPager.class);

    text(root, "游戏").performClick();
    assertEquals(2, pager.getCurrentItem());
    assertChecked(root, names, 2);

    ((android.support.v4.view.ViewPager) pager).setCurrentItem(1);
    assertEquals(1, pager.getCurrentItem());
    assertChecked(root, names, 1);

    CheckableButton fixed = new CheckableButton(host, true); // a plain colour has no size of its own
    fixed.setText("热门");
    // The button is measured with AT_MOST bounds. Its width must be positive yet stay within the
    // 200 offered.
    fixed.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
    assertTrue(fixed.getMeasuredWidth() > 0 && fixed.getMeasuredWidth() <= 200);
  }

  /** Each badge state shows its own word. */
  @Test public void badgeShowsEachStateWord() {
    StateBadgeView badge = new StateBadgeView(app);
    int[] states = {StateBadgeView.STATE_DOWNLOAD, StateBadgeView.STATE_DOWNLOADING, StateBadgeView.STATE_INCOMPLETE,
        StateBadgeView.STATE_INSTALL, StateBadgeView.STATE_OPEN, StateBadgeView.STATE_UPDATE};
    String[] words = {"下载", "下载中", "继续", "安装", "打开", "更新"};
    for (int i = 0; i < states.length; i++) {
      badge.setState(states[i]);
      assertEquals(words[i], badge.getText().toString());
    }
  }

  /**
   * Exactly the tab at index must be checked. Each assertion message names the tab that failed.
   */
  private static void assertChecked(View root, String[] names, int index) {
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], i == index, ((CheckableButton) text(root, names[i])).checked);
    }
  }

  /**
   * The activity is created, started and resumed, so it can host dialogs and record started
   * activities.
   */
  private static Activity activity() {
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /**
   * sdkcode is written as a quoted string and sizebytes as a bare number. An id of "8" would clash
   * with the replace in the skip test.
   */
  private static String popup(String id, String pkg, int sdk) {
    return "{\"id\":\"" + id + "\",\"name\":\"n" + id + "\",\"type\":\"1\",\"image\":\"http://files.ad.example/files/icon4.png\","
        + "\"url\":\"http://files.ad.example/files/pintu.apk\",\"intro\":\"i\",\"packname\":\"" + pkg + "\",\"sdkcode\":\""
        + sdk + "\",\"image_tan\":\"http://files.ad.example/files/popup.png\",\"sizebytes\":197}";
  }

  private static Dialog awaitPopup() throws InterruptedException {
    // The test assumes the most recent dialog is the popup. A null or hidden dialog keeps the wait
    // going.
    assertTrue(Sdk.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    return ShadowDialog.getLatestDialog();
  }

  /**
   * Adds a launcher activity for the package, which makes it count as installed and gives the
   * launch click a target.
   */
  private void install(String pkg) throws Exception {
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    ComponentName main = new ComponentName(pkg, pkg + ".Main");
    pm.addActivityIfNotPresent(main);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    pm.addIntentFilterForActivity(main, filter);
  }

  private static Bitmap imageBitmap(View root) {
    ImageView image = first(root, ImageView.class);
    // Returns null for a non-bitmap or missing drawable, so a placeholder fails the assertNotNull.
    return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
  }

  /**
   * Searches depth-first and returns the first view whose text matches exactly, or null if none
   * does.
   */
  private static TextView text(View v, String s) {
    if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
      return (TextView) v;
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      TextView t = text(((ViewGroup) v).getChildAt(i), s);
      if (t != null) {
        return t;
      }
    }
    return null;
  }

  /**
   * Searches depth-first with the root itself included, and returns null when no view has the
   * type.
   */
  private static <T extends View> T first(View v, Class<T> type) {
    if (type.isInstance(v)) {
      return type.cast(v);
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      T t = first(((ViewGroup) v).getChildAt(i), type);
      if (t != null) {
        return t;
      }
    }
    return null;
  }
}
