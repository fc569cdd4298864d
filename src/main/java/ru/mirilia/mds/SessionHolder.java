/*
 * Builds the playback notification for Player on one fixed id and channel. The first show promotes
 * the service to the foreground with it. Later calls only replace it through NotificationManager,
 * and the foreground field records which of the two has happened. The channel is created in the
 * constructor on Android 8 and newer, where notifications need a channel to appear.
 */
package ru.mirilia.mds;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ru.mirilia.mds.tools.NotificationHelper;

/**
 * The state shown to the user while Player runs: a notification with the author and the name of
 * the book and whether it plays (state 3), is paused (2), loads (6) or stopped (0, 1). Player
 * runs in the foreground while it shows.
 */
public final class SessionHolder {
    public boolean foreground = false;
    private final Player service;

    public SessionHolder(Player service) {
        this.service = service;
        // Creating a channel that already exists does no harm, so each new holder can do it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(NotificationHelper.CHANNEL_NAME, "MDS Media playback", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void show(int state, String author, String name) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
        Intent open = new Intent(service, Drawer.class);
        Notification notification = new NotificationCompat.Builder(service, NotificationHelper.CHANNEL_NAME)
                .setSmallIcon(R.drawable.ic_stat_mds_notification)
                .setContentTitle(author)
                .setContentText(name)
                .setSubText(state == 3 ? "Играет" : state == 6 ? "Загрузка" : "Пауза")
                .setContentIntent(PendingIntent.getActivity(service, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(state == 3)
                .build();
        if (!foreground) {
            service.startForeground(NotificationHelper.NOTIFICATION_ID, notification);
            foreground = true;
        } else {
            manager.notify(NotificationHelper.NOTIFICATION_ID, notification);
        }
    }

    public void hide() {
        ((NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE)).cancel(NotificationHelper.NOTIFICATION_ID);
    }
}
