/*
 * Sets up and posts notifications. createChannels must run first, because it stores the
 * NotificationManager in the static field that showNotification uses. On Android O and later it
 * also registers two channels: "Crystal" at default importance and "Crystal_no_alert" at low
 * importance without sound. buildNotification copies a NotificationConfig onto a builder for the
 * given channel id, and showNotification always posts under id 1, so each call replaces the
 * previous notification.
 */
package happy.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import happy.entity.NotificationConfig;

@SuppressWarnings("deprecation")
public class NotificationHelper {

    public static NotificationManager notificationManager;

    public static void createChannels(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel importanceChannel = new NotificationChannel("Crystal", "基本通知", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(importanceChannel);

            NotificationChannel importanceChannel_no_alert = new NotificationChannel("Crystal_no_alert", "下载通知", NotificationManager.IMPORTANCE_LOW);
            // Passing null to setSound silences every notification posted to this channel.
            importanceChannel_no_alert.setSound(null, null);
            notificationManager.createNotificationChannel(importanceChannel_no_alert);
        }
    }

    public static Notification buildNotification(Context context, NotificationConfig notificationConfig, String channelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(notificationConfig.getContentTitle());
        builder.setSmallIcon(notificationConfig.getIcon());
        builder.setWhen(notificationConfig.getWhen());
        builder.setContentIntent(notificationConfig.getmPendingIntent());
        builder.setDefaults(notificationConfig.getDefaults());
        builder.setTicker(notificationConfig.getTickerText());
        builder.setAutoCancel(notificationConfig.isAutoCancel());
        builder.setLargeIcon(notificationConfig.getBigIconbitmap());
        builder.setOngoing(notificationConfig.isOnGoing());
        builder.setContentText((CharSequence) notificationConfig.getContentText());
        Notification notification = builder.build();
        // The config's flags and defaults are written directly onto the built Notification. This
        // replaces the flags the builder set from autoCancel and ongoing, since those two settings
        // are stored as flags as well.
        notification.flags = notificationConfig.getFlags();
        notification.defaults = notificationConfig.getDefaults();
        return notification;
    }

    public static void showNotification(Notification notification){
        notificationManager.notify(1, notification);
    }
}
