/*
 * Receives download progress for the chosen item's image. When the file is complete it shows the
 * install prompt on the UI thread, and on a malformed update it finishes the activity.
 */
package dorvetro;

import android.app.Activity;

import com.android.content.util.DownloadListener;

import java.io.File;

/**
 * 
 * 广告加载实现
 *
 */
class DownloadCallback
  extends DownloadListener
{

private final DownloadItem item;

/** 调用者 */
private final Activity activity;

DownloadCallback(RecommendRunnable rRunnable, Activity activity, DownloadItem item)
  {
	this.outer = rRunnable;
    this.activity = activity;
    this.item = item;
  }
final RecommendRunnable outer;
  
  @Override
  public void onUpdate(Object... objects)
  {
    super.onUpdate(objects);
    // Updates are expected as {file, downloaded, total}; anything shorter ends the popup activity.
    if ((objects == null) || (objects.length < 3))
    {
      activity.finish();
      return;
    }
    File file = (File)objects[0];
    long downloaded = (Long)objects[1];
    long total = (Long)objects[2];
    // Partial updates, or a file that is missing on disk, are ignored until the download
    // completes.
    if ((downloaded >= total) && (file.exists()))
    {
      activity.runOnUiThread(new ShowRecommendRunnable(
        this, activity, file, this.item));
      return;
    }
  }
}
