package dorvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class InitAdsTest {
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  private StandInAdServer server;

  @After public void stop() {
    server.stop();
  }

  /** initAds registers, arms the daily alarm and runs the first sync from the server's data. */
  @Test public void initAdsRegistersArmsAlarmAndSyncs() throws Exception {
    String sample = "stubs/server/sample-data/";
    // The test serves the three sample endpoints that the first sync fetches.
    server = Sdk.server(dir.getRoot(),
        "aer.php", new String(Files.readAllBytes(Paths.get(sample + "aer.php")), "UTF-8"),
        "folder.php", new String(Files.readAllBytes(Paths.get(sample + "folder.php")), "UTF-8"),
        "announce.php", new String(Files.readAllBytes(Paths.get(sample + "announce.php")), "UTF-8"));
    Application app = RuntimeEnvironment.getApplication();
    android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();

    AdHelper.initAds(host);

    // Setup finishes on background threads, so all three results are awaited together. They are a
    // registered id of at least 1001, three wall items and a posted notification.
    assertTrue(Sdk.waitFor(() -> AdHelper.getPrefs(app).getLong("key_id", -1) >= 1001
        && AppTaskStore.getItemsByCategory(app, -1).size() == 3
        && !shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty()));
    // device-1 is the ANDROID_ID that Sdk.server sets.
    assertTrue(server.requests().contains("/register.php?code=device-1"));
    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    assertNotNull(shadowOf(am).peekNextScheduledAlarm());
    assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(am).peekNextScheduledAlarm().getIntervalMs());
    // The alarm's PendingIntent keeps the intent it fires, and that intent carries cmd 2.
    Intent sync = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
    assertEquals(2, sync.getIntExtra("cmd", 0));
  }
}
