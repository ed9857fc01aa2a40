/*
 * Runs on the UI thread. It decodes the downloaded image to fit the dialog width, which is reduced
 * by a 23dp margin, and shows it in an InstallPromptView dialog. It then wires up the dismiss
 * handlers and records the run count at which the prompt was shown.
 */
package dorvetro;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;

import com.android.content.util.AppUtil;
import com.android.content.util.PrefsStore;
import com.android.content.view.InstallPromptView;

import java.io.File;

/**
 * 
 * 显示广告。在ui线程
 *
 */
class ShowRecommendRunnable
implements Runnable
{
private final DownloadItem item;
/** 文件 */
private final File file;
private final Activity activity;

/**
 * 构造方法
 */
ShowRecommendRunnable(DownloadCallback outer, Activity activity, File file, DownloadItem item)
{
	this.outer = outer;
  this.activity = activity;
  this.file = file;
  this.item = item;
}
final DownloadCallback outer;

@Override
public void run()
{
  int horizontalMargin = AppUtil.dpToPx(this.activity, 23.0F);
  int[] size = AdHelper.getDialogSize(activity, horizontalMargin);
  int dialogWidth = size[0];

  Bitmap networkImage = AppUtil.decodeBitmap(file, dialogWidth);
  // A failed or recycled decode returns before showing the dialog, so the shown-at count below is
  // not updated.
  if ((networkImage == null) || (networkImage.isRecycled())) {
	  return;
  }
  InstallPromptView promptView = new InstallPromptView(this.activity);
  promptView.bind(item, networkImage);
  Dialog dialog = AppUtil.showDialog(this.activity, promptView, false);
  promptView.setDismissCallback(new DismissRunnable(this, dialog));
  dialog.setOnDismissListener(new RecommendDismissListener(this, this.activity));
  PrefsStore store = AdHelper.getPrefs(this.activity);
  // Saves the current launch count, defaulting to 1, as the count at the last recommendation.
  store.putValue("key_last_showed_recommend_times", store.getInt("key_run_times", 1));
}
}
