package com.android.content.util;

import android.content.Context;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the ad server. Non-sync requests share a pool of three threads, so at most three
 * run at once and the rest queue.
 */
public class HttpRequest {
  /**
   * Any other method value is sent as POST.
   */
  static final int GET = 6;
  /** Thread pool for parallel requests */
  private static final ExecutorService executor = Executors.newFixedThreadPool(3);
  
  Bundle params;
  String url;
  private int method;
  private boolean sync = false;
  Context context;
  
  public HttpRequest(Context context, Bundle params, String url, int method, boolean sync) {
    this.params = params;
    this.url = url;
    this.method = method;
    this.sync = sync;
    this.context = context;
  }
  
  /**
   * Joins key=value pairs with "&" and URL-encodes the values as UTF-8, but not the keys. For
   * example, userid 12 and product "a b" give "?userid=12&product=a+b", in the Bundle's key order.
   * A value that fails to encode is dropped, but its separator is still written.
   */
  private String buildQuery(Bundle params, boolean withQuestionMark) {
    if (params != null) {
      StringBuilder builder = new StringBuilder();
      Set<String> keys = params.keySet();
      Iterator<String> it = keys.iterator();
      while (it.hasNext()) {
        String key = it.next();
        String value = null;
        try {
          value = URLEncoder.encode((String) params.get(key), "UTF-8");
        } catch (Exception e1) {
          e1.printStackTrace();
        }
        if (value != null) {
          String kvPair = key + "=" + value;
          builder.append(kvPair);
        }
        if (it.hasNext()) {
          builder.append("&");
        }
      }
      return withQuestionMark ? "?" + builder.toString() : builder.toString();
    }
    return "";
  }
  
  /**
   * Returns the body, or "error" on a non-200 status or an IOException. Connect and read each time
   * out after 5 seconds. Every line gets the platform line separator, so the body ends with one.
   */
  String doRequest(String baseUrl, Bundle params) {
    URL url = null;
    HttpURLConnection conn = null;
    String result = "error";
    try {
      if (method == GET) {
        String getUrl = baseUrl + buildQuery(params, true);
        url = new URL(getUrl);
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("encoding", "UTF-8");
        conn.setRequestMethod("GET");
        conn.setUseCaches(false);
        conn.setReadTimeout(5000);
        conn.setConnectTimeout(5000);
      } else {
        url = new URL(baseUrl);
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("encoding", "UTF-8");
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setReadTimeout(5000);
        conn.setConnectTimeout(5000);
        conn.setDoOutput(true);

        String post = buildQuery(params, false);
        // With no parameters, the POST is sent without a body.
        if (post != null && post.length() > 0) {
          PrintWriter writer = new PrintWriter(conn.getOutputStream());
          writer.print(post);
          writer.flush();
          writer.close();
        }
      }
      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        InputStream is = conn.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line = null;
        String lineEnd = System.getProperty("line.separator");
        if (lineEnd == null) {
          lineEnd = "\n";
        }
        while ((line = reader.readLine()) != null) {
          builder.append(line);
          builder.append(lineEnd);
        } 
        result = builder.toString();
        
        reader.close();
        is.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
    return result;
  }
  
  public void execute(ResponseCallback callback) {
    if (sync) {
      new RequestTask(this, callback).run();
    } else {
      executor.submit(new RequestTask(this, callback));
    }
  }
}
