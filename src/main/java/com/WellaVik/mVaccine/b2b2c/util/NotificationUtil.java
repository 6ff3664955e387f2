/*
 * Builds the scan's notifications; on Android 8.0 and later the shared channel is created or
 * updated on every build call. ongoing decides whether the notification stays in the bar or is
 * cleared when tapped, and silent decides whether the default sound, vibration and light are
 * added.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/** The scan's notifications (scan running, scan result) on the package's own channel. */
public final class NotificationUtil {
    static final String CHANNEL_ID = "mvaccine";

    /** ongoing keeps it in the bar while the scan runs; silent posts it without sound or vibration. */
    public static Notification buildNotification(Context context, PendingIntent intent, String title, String text,
                                                 String ticker, int icon, boolean ongoing, boolean silent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists is allowed and keeps the user's settings for
            // it; the channel id also serves as its visible name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title).setContentText(text).setTicker(ticker).setSmallIcon(icon)
                .setContentIntent(intent).setOngoing(ongoing).setAutoCancel(!ongoing)
                .setOnlyAlertOnce(silent);
        if (!silent) {
            // DEFAULT_ALL requests the default sound, vibration and light; on Android 8.0 and
            // later the channel's settings decide these.
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        return builder.build();
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    private NotificationUtil() {
    }
}
