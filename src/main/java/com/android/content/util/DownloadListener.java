package com.android.content.util;

/**
 * 下载回调:onUpdate(file, 已下载字节, 总字节),失败时不带参数;完成时 onDownloaded(file)
 */
public abstract class DownloadListener {
  public void onUpdate(Object... objects) {
  }
  
  public void onDownloaded(Object... objects) {
  }
}
