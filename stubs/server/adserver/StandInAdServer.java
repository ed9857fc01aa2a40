// A plain stand-in for the ad server, which can't be had here. It is not the real
// service: it answers each endpoint with what a data folder holds, hands out ids,
// accepts reports, logs every request and serves the files that item URLs name.
// The SDK reaches it as an HTTP proxy (http.proxyHost/http.proxyPort), so the
// .example addresses in the code stay as they are.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class StandInAdServer {
  /** Endpoints answered with the data file of the same name. */
  private static final List<String> DATA = Arrays.asList(
      "aer.php", "hengfu.php", "announce.php", "folder.php", "update_one_bylan.php");
  /** Report endpoints: logged and answered with "ok". */
  private static final List<String> REPORTS = Arrays.asList(
      "aer_down.php", "hengfu_download.php", "announce_app_download.php", "hengfu_install.php",
      "icon_visit.php", "hengfu_show.php", "aer_install.php", "announce_visit.php");

  private final File dataDir;
  private final AtomicLong nextId = new AtomicLong(1001);
  private final List<String> log = new ArrayList<String>();
  private HttpServer server;
  private ExecutorService executor;

  public StandInAdServer(File dataDir) {
    this.dataDir = dataDir;
  }

  /** Binds 127.0.0.1 on a free port, starts serving and returns the port. */
  public int start() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    executor = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "stand-in-ad-server");
      t.setDaemon(true);
      return t;
    });
    server.setExecutor(executor);
    server.createContext("/", this::handle);
    server.start();
    return port();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /** Routes the JVM's plain HTTP traffic (every .example host) through this server. */
  public void useAsProxy() {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", Integer.toString(port()));
  }

  public void stop() {
    if (server != null) {
      server.stop(0);
      executor.shutdownNow();
      server = null;
    }
  }

  /** The requests so far, in arrival order, each as path?query. */
  public synchronized List<String> requests() {
    return new ArrayList<String>(log);
  }

  private synchronized void record(String line) {
    log.add(line);
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      // An absolute request URI (proxy style) still gives just the path here.
      URI uri = ex.getRequestURI();
      String path = uri.getPath() == null ? "/" : uri.getPath();
      String query = uri.getRawQuery();
      String line = query == null ? path : path + "?" + query;
      record(line);
      System.out.println("stand-in server: " + ex.getRequestMethod() + " " + line);

      String name = path.substring(path.lastIndexOf('/') + 1);
      if (Arrays.asList(path.split("/")).contains("..")) {
        sendText(ex, 403, "forbidden");
      } else if (name.equals("register.php")) {
        sendText(ex, 200, Long.toString(nextId.getAndIncrement()));
      } else if (REPORTS.contains(name)) {
        sendText(ex, 200, "ok");
      } else if (DATA.contains(name)) {
        File file = new File(dataDir, name);
        if (file.isFile()) {
          send(ex, 200, "text/plain; charset=utf-8", Files.readAllBytes(file.toPath()));
        } else {
          sendText(ex, 404, "not found");
        }
      } else {
        serveFile(ex, path);
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      sendText(ex, 500, "error");
    } finally {
      ex.close();
    }
  }

  private void serveFile(HttpExchange ex, String path) throws IOException {
    File file = new File(dataDir, path.replaceFirst("^/+", ""));
    if (path.equals("/") || !file.isFile()) {
      sendText(ex, 404, "not found");
      return;
    }
    send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
  }

  private static String contentType(String name) {
    if (name.endsWith(".png")) {
      return "image/png";
    } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
      return "image/jpeg";
    } else if (name.endsWith(".apk")) {
      return "application/vnd.android.package-archive";
    } else if (name.endsWith(".json") || name.endsWith(".txt")) {
      return "text/plain; charset=utf-8";
    }
    return "application/octet-stream";
  }

  private static void sendText(HttpExchange ex, int code, String text) throws IOException {
    send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
  }

  /** Sends a fixed-length body, so Content-Length is set for download progress. */
  private static void send(HttpExchange ex, int code, String type, byte[] body)
      throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    OutputStream out = ex.getResponseBody();
    out.write(body);
    out.close();
  }

  /** Manual runs: java adserver.StandInAdServer [data folder]. */
  public static void main(String[] args) throws Exception {
    File dir = new File(args.length > 0 ? args[0] : "stubs/server/sample-data");
    if (!dir.isDirectory()) {
      System.err.println("no data folder: " + dir.getAbsolutePath());
      System.exit(1);
    }
    StandInAdServer server = new StandInAdServer(dir);
    int port = server.start();
    System.out.println("stand-in ad server on 127.0.0.1:" + port + ", data " + dir.getPath());
    System.out.println("use it as the HTTP proxy, e.g. curl -x http://127.0.0.1:" + port
        + " http://api.ad.example/aer.php");
    Thread.currentThread().join();
  }
}
