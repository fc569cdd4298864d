/*
 * Shows one download's progress as a system notification: the constructor reserves a notification
 * id and a tap intent that opens Drawer, downloadStarted posts an ongoing 0% notification,
 * progressUpdate replaces it with the current percent, and completed or error replaces it with a
 * dismissible final one. All four posting methods reuse the same id, so each call updates one
 * notification. downloadStarted must come first, since it is the only method that sets
 * mNotificationManager, which the other three use.
 */
package ru.mirilia.mds.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import ru.mirilia.mds.Book;
import ru.mirilia.mds.Drawer;
import ru.mirilia.mds.R;

public class DwldNotification {
    /**
     * Shared counter starting at 97100; each instance takes the next value, so downloads running
     * together get separate notifications.
     */
    public static int notificationCount = 97100;
    private final Context mContext;
    private final int NOTIFICATION_ID;
    private final Book book;
    private PendingIntent mContentIntent;
    private Notification notification;
    private final PendingIntent pendingIntent;
    private NotificationManager mNotificationManager;
    private static final String TAG = "MDS_DwldNotification";


    public DwldNotification(Context context, Book book) {
        mContext = context;
        this.book = book;
        this.NOTIFICATION_ID = notificationCount++;
        Log.i(TAG, "DwldNotification ID=" + NOTIFICATION_ID + " name " + book.getName());
        Intent notificationIntent = new Intent(context, Drawer.class);
        // FLAG_IMMUTABLE exists from API 23, and older versions fall back to FLAG_UPDATE_CURRENT.
        // Request code 0 and the same Drawer intent are used for every instance, so they all
        // resolve to one PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        mContentIntent = pendingIntent;
        // Channels exist from API 26, and a notification posted to a channel id that was never
        // created is not shown, so the channel is created before anything is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    public void downloadStarted() {
        Logger.getInstance().log("DwldNotification downloadStarted()");
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
                NotificationHelper.CHANNEL_NAME)
                .setContentTitle(book.getName())
                .setContentText("Загружено 0%")
                .setContentIntent(mContentIntent)
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        Notification notification = builder.build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void progressUpdate(int value) {
        // For value 25 the text becomes "Загружено 25 %"; %% prints a literal percent sign.
        String downloading = "Загружено " + "%d %%";
        String progressUpdate = String.format(downloading, value);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
                NotificationHelper.CHANNEL_NAME)
                .setContentTitle(book.getName())
                .setContentText(progressUpdate)
                .setContentIntent(mContentIntent)
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        Notification notification = builder.build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void completed() {
        Logger.getInstance().log("DwldNotification completed()");
        // Cancelling first and then posting with setOngoing(false) and the app icon lets the user
        // swipe the finished notification away.
        mNotificationManager.cancel(NOTIFICATION_ID);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
                NotificationHelper.CHANNEL_NAME)
                .setContentTitle(book.getName())
                .setContentText("Загружено")
                .setContentIntent(mContentIntent)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_stat_mds_notification);
        Notification notification = builder.build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void error(String errorText) {
        Logger.getInstance().log("DwldNotification error()");
        // Same replacement as completed, but the text is the error message passed in from
        // DownloadTask.
        mNotificationManager.cancel(NOTIFICATION_ID);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
                NotificationHelper.CHANNEL_NAME)
                .setContentTitle(book.getName())
                .setContentText(errorText)
                .setContentIntent(mContentIntent)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_stat_mds_notification);
        Notification notification = builder.build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager no channel can be made, so the method just returns.
        if (notificationManager == null)
            return;
        // Low importance shows the notification without sound. Creating a channel whose id already
        // exists does not change its importance, so the repeated call from each new instance is
        // harmless.
        final int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel =
                new NotificationChannel(NotificationHelper.CHANNEL_NAME, "MDS Media playback", importance);

        // Configure the notification channel.
        mChannel.setDescription("MDS Media playback controls");
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);
    }
}
