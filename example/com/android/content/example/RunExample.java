package com.android.content.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import adserver.StandInAdServer;
import dorvetro.AdHelper;
import dorvetro.AppItem;
import dorvetro.AppTaskStore;
import dorvetro.ExchangeActivity;

/**
 * Starts the stand-in ad server on the sample data, runs HostActivity under Robolectric, prints
 * what the SDK did and saves the wall it reaches as target/wall.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunExample {
  /**
   * Runs the whole flow against the local server, then prints what the SDK left behind.
   */
  @Test public void run() throws Exception {
    StandInAdServer server = new StandInAdServer(new File("stubs/server/sample-data"));
    server.start();
    server.useAsProxy();
    try {
      Application app = RuntimeEnvironment.getApplication();
      // The fixed device code is set before the host starts, so the SDK reads it on its first
      // request.
      Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
      Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
      settle(3000);
      // The wall is the activity the host started; Robolectric does not launch it, so it is built
      // by hand.
      Intent wallIntent = shadowOf(app).getNextStartedActivity();
      Activity wall = Robolectric.buildActivity(ExchangeActivity.class, wallIntent).setup().get();
      settle(4000);

      // -1 means no id was stored.
      System.out.println("registered id: " + AdHelper.getPrefs(app).getLong("key_id", -1));
      NotificationManager nm = (NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE);
      for (Notification n : shadowOf(nm).getAllNotifications()) {
        System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE)
            + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
      }
      for (Intent i : shadowOf(app).getBroadcastIntents()) {
        if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
          System.out.println("shortcut: " + i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        }
      }
      for (Object item : AppTaskStore.getItemsByCategory(app, -1)) {
        AppItem ai = (AppItem) item;
        System.out.println("wall item: " + ai.name + " (+" + ai.coin + ")");
      }
      View root = wall.getWindow().getDecorView();
      // The decor view must be laid out; a width or height of 0 makes createBitmap throw.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      // The first draw starts the icons' 200 ms fade-in; draw again once it has ended.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      root.draw(new Canvas(bitmap));
      File png = new File("target/wall.png");
      try (FileOutputStream out = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("wall saved to " + png.getAbsolutePath() + " (host finishing: " + host.isFinishing() + ")");
    } finally {
      // Stopped even when a step fails, so the port is freed for the next run.
      server.stop();
    }
  }

  /** Lets the SDK's pool threads and the main looper run for a while. */
  private static void settle(long millis) throws InterruptedException {
    // Wall-clock time, because the SDK's pool threads run in real time while the main looper is
    // idled by hand.
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      // Runs what the pool threads posted to the main thread, every 100 ms.
      ShadowLooper.idleMainLooper();
      Thread.sleep(100);
    }
  }
}
