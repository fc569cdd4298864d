/*
 * Builds and posts the foreground media notification for a media browser service, with pause and
 * stop actions tied to the given media session. On Android 10 and later, showWithDelay starts two
 * timers. One posts the notification after 500 ms if playback is still on. The other,
 * scheduleCheck, re-posts every 5 seconds while playback is on and no notification of this channel
 * is active, stopping at the first check that passes. PlayState supplies the playing flag, and
 * each timer runs its task once on its own thread.
 */
package ru.mirilia.mds.tools;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import java.util.Timer;
import java.util.TimerTask;

import ru.mirilia.mds.Drawer;
import ru.mirilia.mds.R;

public class NotificationHelper {
    public static final int NOTIFICATION_ID = 543321;
    /**
     * Serves as the channel id in show, createChannel and isReallyShowing, so all three stay in
     * agreement through this constant.
     */
    public static final String CHANNEL_NAME = "mds_notification_channel2";
    static final String TAG = "MDS_Notification";

    MediaSessionCompat mMediaSession;

    MediaBrowserServiceCompat mService;

    public NotificationHelper(MediaSessionCompat mediaSession, MediaBrowserServiceCompat Service) {
        mMediaSession = mediaSession;
        mService = Service;
    }

    /**
     * Takes author before title while show takes title first; each call swaps them so the title
     * becomes the content title.
     */
    public void showWithDelay(String author, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    if (PlayState.getInstance().isPlaying())
                        show(title, author);
                }
            }, 500);
            scheduleCheck(author, title);
        } else {
            show(title, author);
        }
    }

    public void scheduleCheck(final String author,final String title) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each check runs once on its own timer, which then ends its thread.
                timer.cancel();
                // A check that finds the notification missing hides it, re-posts it and schedules
                // the next check 5 seconds later. A check that passes ends the chain, so a
                // notification lost after that is not restored by it.
                if (PlayState.getInstance().isPlaying() && !isReallyShowing()){
                    hide();
                    show(title, author);
                    scheduleCheck(author, title);
                    Log.w(TAG, "Is playing and notifications was missing!");
                }
                else Log.d(TAG, "scheduleCheck pass");
            }
        }, 5000);
    }

    /**
     * Relies on getChannelId, which exists from API 26; showWithDelay reaches it only on Android
     * 10 and later. Any active notification on CHANNEL_NAME counts, whatever its id.
     */
    public boolean isReallyShowing() {
        NotificationManager manager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
        // Check if notification is shown
        StatusBarNotification[] notifications = manager.getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            String notificationChannelId = notification.getNotification().getChannelId();
            if  (notificationChannelId.equals(CHANNEL_NAME)) return true;
        }
        return false;
    }

    @SuppressLint("RestrictedApi")
    public void show(String title, String author) {
        Logger.getInstance().log(TAG, String.format("show(%s, %s);", title, author));
        // From Android 8 a notification needs its channel to exist. Creating a channel again with
        // an existing id does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createChannel();
        Intent uiLaunchIntent = new Intent(mService, Drawer.class);
        PendingIntent contentIntent;
        // FLAG_IMMUTABLE exists from API 23, and from API 31 a PendingIntent must state its
        // mutability; older versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            contentIntent = PendingIntent.getActivity(mService, 0, uiLaunchIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            contentIntent = PendingIntent.getActivity(mService, 0, uiLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, CHANNEL_NAME);

        // Swiping the notification away and the cancel button both send ACTION_STOP through the
        // media button receiver. The compact view shows actions 0 and 1, which are the pause and
        // stop actions in the order they are added.
        builder
                .setContentTitle(title)
                .setContentText(author)
                .setContentIntent(contentIntent)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(R.drawable.ic_stat_mds_notification)
                .addAction(new NotificationCompat.Action(R.drawable.ic_play_pause, "Пауза", MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_PLAY_PAUSE)))
                .addAction(new NotificationCompat.Action(R.drawable.ic_action_close, "Стоп", MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_STOP)))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mMediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_STOP))
                );

        // Every call uses the same NOTIFICATION_ID, so a repeat replaces the previous notification
        // and keeps the service in the foreground.
        mService.startForeground(NOTIFICATION_ID, builder.build());
    }

    public void hide() {
        Logger.getInstance().log(TAG, "hide()");
        NotificationManager manager=(NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by NOTIFICATION_ID, the id that show passes to startForeground.
        manager.cancel(NOTIFICATION_ID);
    }

    private void createChannel() {
        Logger.getInstance().log(TAG, "createChannel()");
        NotificationManager notificationManager = (NotificationManager)
                mService.getSystemService(Context.NOTIFICATION_SERVICE);
// The id of the channel.
        String channelId = CHANNEL_NAME;
        // The user-visible name of the channel.
        CharSequence name = "MDS Media playback";
        // The user-visible description of the channel.
        String description = "MDS Media playback controls";
        int importance = NotificationManager.IMPORTANCE_LOW;
        if (notificationManager == null) return;
        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
        mChannel.setDescription(description);
        mChannel.setShowBadge(true);
        mChannel.enableLights(false);
        mChannel.setSound(null, null);
        mChannel.enableVibration(false);
        mChannel.setBypassDnd(false);
// Public to show controls on the lockscreen.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);
    }

}
