package com.android.content.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import dorvetro.AdHelper;

/**
 * Runs after the folder icon download. The shortcut is created and flagged only when the file
 * exists and decodes to a bitmap.
 */
class FolderIconTask extends DownloadListener {
  final FolderCallback outer;
  private final File iconFile;
  private final Context context;
  private final String folderName;
  
  FolderIconTask(FolderCallback folderCallback, File file, Context context, String name) {
    this.outer = folderCallback;
    iconFile = file;
    this.context = context;
    folderName = name;
  }

  @Override public void onDownloaded(Object... objects) {
    if (iconFile.exists()) {
      Bitmap bitmap = BitmapUtil.decodeFile(context, iconFile);
      if (bitmap != null) {
        AppUtil.createShortcut(context, folderName, bitmap);
        AdHelper.getPrefs(context).putValue("key_created_folder_shortcut", true);
      }
    }
  }
}
