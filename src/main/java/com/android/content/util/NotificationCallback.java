package com.android.content.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

import dorvetro.AdHelper;
import dorvetro.AppTaskStore;
import dorvetro.NotificationBuilder;
import dorvetro.ResourceItem;

/**
 * Announce callback: picks one recommended item at random and shows it as a notification.
 */
class NotificationCallback implements ResponseCallback {
  private final Context context;
  
  NotificationCallback(Context context) {
    this.context = context;
  }
  
  /**
   * Picks one item at random from the filtered list, records it, shows it as a notification and
   * reports the visit.
   */
  @Override public void onResponse(String response) {
    if ("error".equals(response)) {
      return;
    }
    
    // Written only after a non-error response, before the list is parsed.
    AdHelper.getPrefs(context).putValue("key_notification_task", 
        System.currentTimeMillis());
    
    AppUtil.onAnnounceLoaded(context);
    
    ArrayList<ResourceItem> list = AppUtil.parseResources(response);
    ArrayList<ResourceItem> retain = AppUtil.filterResources(context, list);

    int size = retain.size();
    if (size > 0) {
      // Math.random is in [0,1), so the index runs from 0 to size-1; size 3 gives 0, 1 or 2.
      int random = (int) (Math.random() * size);
      ResourceItem item = retain.get(random);
      ResourceItem stored = AppTaskStore.findResource(context, item.id);
      // New items are saved with order 1; known items are only updated by id.
      if (stored == null) {
        item.order = 1;
        AppTaskStore.saveResource(context, item);
      } else {
        AppTaskStore.updateResource(context, item.id);
      }
      
      Bitmap icon = AppUtil.loadBitmap(context, item.icon, -1);
      icon = BitmapUtil.scaleIcon(context, icon);

      Intent intent = AdHelper.buildServiceIntent(context, 8);
      intent.putExtra("data_key", item.id);
      // The id must parse as an int. The offset gives each item its own notification id and
      // request code, for example id 12 gives 59450, so FLAG_UPDATE_CURRENT replaces extras only
      // for the same item.
      int notifyId = Integer.parseInt(item.id) + 59438;
      PendingIntent pIntent = PendingIntent.getService(context, notifyId, intent, 
          PendingIntent.FLAG_UPDATE_CURRENT);
      
      NotificationBuilder builder = new NotificationBuilder(context, notifyId);
      builder.setTitle(item.name);
      builder.setText(AppUtil.getAppLabel(context) + "推荐:" + item.intro);
      builder.setIcon(icon);
      builder.setContentIntent(pIntent);
      builder.setFlags(Notification.FLAG_AUTO_CANCEL);
      builder.setDefaults(Notification.DEFAULT_LIGHTS);
      
      builder.show();
      
      AdRequester.reportAnnounceVisit(context, item);
    } 
  }
}
