package com.android.content.util;

/**
 * A non-null callback gets "error" when there is no network or doRequest throws. An Error is
 * passed on after the callback has run.
 */
class RequestTask implements Runnable {
  private ResponseCallback callback;
  final HttpRequest owner;

  RequestTask(HttpRequest owner, ResponseCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void run() {
    if (!AppUtil.isNetworkAvailable(owner.context)) {
      if (callback != null) {
        callback.onResponse("error");
      }
      return;
    }

    String result;
    try {
      result = owner.doRequest(owner.url, owner.params);
    } catch (Exception e) {
      e.printStackTrace();
      if (callback != null) {
        callback.onResponse("error");
      }
      return;
    } catch (Error e) {
      if (callback != null) {
        callback.onResponse("error");
      }
      throw e;
    }
    if (callback != null) {
      callback.onResponse(result);
    }
  }
}
