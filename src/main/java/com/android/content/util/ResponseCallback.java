package com.android.content.util;

/**
 * Runs on a pool thread unless the request was sync.
 */
public interface ResponseCallback {
  /** Called with the response text, or with "error" when the request fails. */
  void onResponse(String response);
}
