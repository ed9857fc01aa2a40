package dorvetro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Collects a notification's parts and posts it under one id.
 */
public class NotificationBuilder {
    private final Context context;
    private final int id;
    private String title;
    private String text;
    private Bitmap icon;
    private PendingIntent contentIntent;
    private int flags;
    /**
     * Fields that are never set stay null or 0: no large icon, no tap action, no defaults, no
     * extra flags.
     */
    private int defaults;

    public NotificationBuilder(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The large icon; null leaves only the small framework icon.
     */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setContentIntent(PendingIntent intent) {
        this.contentIntent = intent;
    }

    /**
     * Added to the notification's own flags.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setDefaults(int defaults) {
        this.defaults = defaults;
    }

    /**
     * Builds without a channel, which the manifest's target SDK 19 allows.
     */
    @SuppressWarnings("deprecation")
    public void show() {
        // A null contentIntent leaves a tap on the notification doing nothing.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setDefaults(defaults)
                .setWhen(System.currentTimeMillis())
                .build();
        // OR-ed in after build() so the flags build() set are kept; flags of 0 add nothing.
        notification.flags |= flags;
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification instead of adding one.
        manager.notify(id, notification);
    }
}
