package com.android.content.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads on a shared pool of two threads; further tasks queue until a thread is free.
 */
public class BackgroundExecutor {
  private static final ExecutorService executor = Executors.newFixedThreadPool(2);
  
  /** 在线程池中下载,取消 Future 即中断下载 */
  public static Future<?> execute(final String url, final String destPath, final DownloadListener listener) {
    return executor.submit(new Runnable() {
      @Override public void run() {
        download(url, destPath, listener);
      }
    });
  }
  
  /**
   * 在当前线程下载;进度百分比变化时回调 onUpdate,失败或中断时回调不带参数的 onUpdate
   */
  static boolean download(String url, String destPath, DownloadListener listener) {
    File file = new File(destPath);
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      // 5 s to connect and 5 s per read. A stalled read fails after the timeout.
      conn.setConnectTimeout(5000);
      conn.setReadTimeout(5000);
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new Exception("HTTP " + conn.getResponseCode());
      }
      long total = conn.getContentLength();
      long done = 0;
      int lastPercent = -1;
      InputStream in = conn.getInputStream();
      OutputStream out = new FileOutputStream(file);
      try {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
          // Interruption is checked only between reads, so a cancel takes effect after the current
          // read returns.
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
          }
          out.write(buffer, 0, n);
          done += n;
          // Example: total 100000, done 8192 gives 8. An unknown length (-1) gives -1.
          int percent = total > 0 ? (int) (done * 100 / total) : -1;
          // Progress is called only when the percent changes, so at most about 100 times. The
          // chunk that reaches total is left to the final call below.
          if (listener != null && percent != lastPercent && done < total) {
            listener.onUpdate(file, done, total);
          }
          lastPercent = percent;
        }
      } finally {
        out.close();
        in.close();
      }
      if (listener != null) {
        // When the length was unknown, done is reported as the total.
        listener.onUpdate(file, done, Math.max(total, done));
        listener.onDownloaded(file);
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      if (listener != null) {
        listener.onUpdate();
      }
      return false;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
