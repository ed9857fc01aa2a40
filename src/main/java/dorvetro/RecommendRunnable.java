/*
 * Picks a random download item, downloads its image_tan URL to a cache file, and hands progress to
 * DownloadCallback. With no items it finishes the activity and nothing is shown.
 */
package dorvetro;

import android.app.Activity;

import com.android.content.util.AppUtil;
import com.android.content.util.BackgroundExecutor;

import java.util.ArrayList;

class RecommendRunnable implements Runnable
{
  private final Activity activity;
  
  RecommendRunnable(Activity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    ArrayList<DownloadItem> downloadItems = AppTaskStore.getDownloadItems(
      this.activity);
    if (downloadItems.size() == 0)
    {
      this.activity.finish();
      return;
    }
    
    // The bounds are 0 and size - 1, so only existing indexes are passed.
    int index = AppUtil.randomInt(0, downloadItems.size() - 1);
    final DownloadItem item = downloadItems.get(index);
    String url = item.imageTan;
    String dest = AppUtil.getCacheFile(this.activity, url).getAbsolutePath();
    
    BackgroundExecutor.execute(url, dest, new DownloadCallback(this, this.activity, item));
  }
}
