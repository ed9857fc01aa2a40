package dorvetro;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.content.util.AdRequester;
import com.android.content.util.AppUtil;
import com.android.content.util.BackgroundExecutor;
import com.android.content.util.DownloadListener;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Future;

/**
 * The SDK's service ("<package>.Action.MyService"). The "cmd" extra selects the work: -1 runs the
 * message in the "data" bundle (what 598 downloads the item in "obj", what 583 stops the download
 * of the URL in "obj"), 8 opens the notified item under "data_key", 2 runs the daily sync. Other
 * commands change nothing.
 */
public class AdService
  extends Service
{
  /** Running downloads by URL. */
  private final HashMap<String, Future<?>> downloads = new HashMap<String, Future<?>>();
  private final HashMap<String, BaseItem> downloadItems = new HashMap<String, BaseItem>();
  
  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // A missing intent counts as command 0, which changes nothing.
    int cmd = intent == null ? 0 : intent.getIntExtra("cmd", 0);
    if (cmd == -1)
    {
      // Command -1 expects the "data" bundle to be present.
      Bundle data = intent.getBundleExtra("data");
      int what = data.getInt("what");
      if (what == 598)
      {
        download((BaseItem)data.getSerializable("obj"));
      }
      else if (what == 583)
      {
        stop(data.getString("obj"));
      }
    }
    else if (cmd == 8)
    {
      // findResource gives null when no notify row has that id, and then nothing is opened or
      // reported.
      ResourceItem item = AppTaskStore.findResource(this, intent.getStringExtra("data_key"));
      if (item != null)
      {
        AppUtil.openItem(this, item, false);
        AdRequester.reportAnnounceDownload(this, item.id, item.url);
      }
    }
    else if (cmd == 2)
    {
      AppUtil.sync(this);
    }
    // The service is not restarted after being killed, and the downloads map is lost with it.
    return START_NOT_STICKY;
  }
  
  /**
   * A second request for a URL that is still downloading stops it, as a tap on a running row does.
   */
  private synchronized void download(final BaseItem item)
  {
    // Both maps are guarded by this object's lock, so the check and the puts below cannot
    // interleave with stop or finish.
    if (this.downloads.containsKey(item.url))
    {
      stop(item.url);
      return;
    }
    final File file = AppUtil.getCacheFile(this, item.url);
    this.downloadItems.put(item.url, item);
    // The null entry registers the URL before sendStatus, so the 586 broadcast already lists it,
    // and stop before the future is set skips the cancel.
    this.downloads.put(item.url, null);
    sendStatus(item.id, 586);
    this.downloads.put(item.url, BackgroundExecutor.execute(item.url, file.getAbsolutePath(), new DownloadListener()
    {
      public void onUpdate(Object... objects)
      {
        // Fewer than three values is taken as a failed download and ends it like a stop (583);
        // otherwise objects[1] and objects[2] are the bytes done and the total.
        if (objects.length < 3)
        {
          finish(item.url, 583);
          return;
        }
        AppTaskStore.updateTask(AdService.this, item.id, file.getAbsolutePath(), (Long)objects[1], (Long)objects[2]);
        Intent intent = new Intent(AppUtil.getDownloadAction(AdService.this));
        // The task's current row after the update; null when the item has no task.
        intent.putExtra("download", AppTaskStore.getInstalledApps(AdService.this).get(item.id));
        sendBroadcast(intent);
      }
      
      public void onDownloaded(Object... objects)
      {
        // Only a download that was still registered installs, so one stopped in the meantime is
        // not installed.
        if (finish(item.url, 589))
        {
          AppUtil.installApk(AdService.this, file, item.itemType);
        }
      }
    }));
  }
  
  private synchronized void stop(String url)
  {
    Future<?> future = this.downloads.get(url);
    if (future != null)
    {
      future.cancel(true);
    }
    // finish broadcasts 583 only if the URL was still registered, so stopping twice broadcasts
    // once.
    finish(url, 583);
  }
  
  /**
   * Ends the download of url and broadcasts what; false when it had already ended.
   */
  private synchronized boolean finish(String url, int what)
  {
    // Both entries go before sendStatus, so the broadcast queue no longer lists this URL.
    BaseItem item = this.downloadItems.remove(url);
    this.downloads.remove(url);
    if (item != null)
    {
      sendStatus(item.id, what);
    }
    return item != null;
  }
  
  /**
   * Broadcasts msg {aid, what, data}, where data maps each URL being downloaded to true.
   */
  private void sendStatus(String id, int what)
  {
    // The broadcast carries a copy of the keys, not the live map.
    HashMap<String, Boolean> queue = new HashMap<String, Boolean>();
    for (String url : this.downloads.keySet())
    {
      queue.put(url, Boolean.TRUE);
    }
    Bundle msg = new Bundle();
    msg.putString("aid", id);
    msg.putInt("what", what);
    msg.putSerializable("data", queue);
    Intent intent = new Intent(AppUtil.getStatusAction(this));
    intent.putExtra("msg", msg);
    sendBroadcast(intent);
  }
}
