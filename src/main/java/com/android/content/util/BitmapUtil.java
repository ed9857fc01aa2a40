package com.android.content.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtil {
  /** 解码为桌面图标大小 */
  public static Bitmap decodeFile(Context context, File file) {
    // null if the file does not decode.
    return scaleIcon(context, BitmapFactory.decodeFile(file.getAbsolutePath()));
  }
  
  public static Bitmap scaleIcon(Context context, Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }
    // Scaled to a square of the platform launcher icon size, ignoring the aspect ratio.
    int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
    return Bitmap.createScaledBitmap(bitmap, size, size, true);
  }
}
