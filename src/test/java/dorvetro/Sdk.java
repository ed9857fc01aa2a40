package dorvetro;

import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import adserver.StandInAdServer;

/** Test support: the stand-in server on data a test writes, and waiting for the SDK's threads. */
public final class Sdk {
  /**
   * Writes each (endpoint, body) pair into dir, copies the sample icons and APKs beside them,
   * starts the stand-in server as the JVM's proxy and gives the device an ANDROID_ID.
   */
  public static StandInAdServer server(File dir, String... nameAndBody) throws IOException {
    // Arguments come as name and body pairs. An odd count throws when the last body is read.
    for (int i = 0; i < nameAndBody.length; i += 2) {
      Files.write(new File(dir, nameAndBody[i]).toPath(), nameAndBody[i + 1].getBytes(StandardCharsets.UTF_8));
    }
    File files = new File(dir, "files");
    files.mkdirs();
    // Files.copy fails on an existing target, so this runs once per folder. Later changes rewrite
    // endpoint files instead.
    for (File f : new File("stubs/server/sample-data/files").listFiles()) {
      Files.copy(f.toPath(), new File(files, f.getName()).toPath());
    }
    // The registration request carries this ANDROID_ID as its code.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, "device-1");
    StandInAdServer server = new StandInAdServer(dir);
    server.start();
    server.useAsProxy();
    return server;
  }

  /** Runs the main looper until the condition holds; false after thirty seconds. */
  public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
    // The deadline is 30 000 ms, or thirty seconds.
    long end = System.currentTimeMillis() + 30000;
    while (System.currentTimeMillis() < end) {
      // The looper is idled before each check so callbacks posted from background work run on the
      // main thread.
      ShadowLooper.idleMainLooper();
      if (condition.getAsBoolean()) {
        return true;
      }
      // The short sleep gives background threads time between checks.
      Thread.sleep(20);
    }
    return false;
  }

  /** Runs the main looper for a while, for checks that nothing happens. */
  public static void settle(long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
  }
}
