/*
 * Connects an activity to the Player media browser service. Once connected, it attaches a media
 * controller built from the service's session token to that activity, so the activity can drive
 * playback through it. onStart opens the connection and onStop closes it.
 */
package ru.mirilia.mds.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import ru.mirilia.mds.Player;

public class MediaBrowserHelper {

		Activity activity;
    MediaBrowserCompat mMediaBrowser;

    public MediaBrowserHelper(final Activity activity) {
        this.activity = activity;
        MediaBrowserCompat.ConnectionCallback callback = new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                // The session token is only available after the connection succeeds, which is why
                // the controller is built in this callback rather than in the constructor.
                MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();
                MediaControllerCompat mediaController = null;
                try {
                    mediaController = new MediaControllerCompat(Helper.getAppContext(), token);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getInstance().log(e.toString());
                }
                // If building the controller threw, null is attached to the activity.
                MediaControllerCompat.setMediaController(activity, mediaController);
            }

            @Override
            public void onConnectionSuspended() {
                Logger.getInstance().log("Warn: MediaBrowserCompat.ConnectionCallback -> onConnectionSuspended()");
            }

            @Override
            public void onConnectionFailed() {
                // The Service has refused our connection
                Logger.getInstance().log("Error: MediaBrowserCompat.ConnectionCallback -> onConnectionFailed");
            }
        };

        mMediaBrowser = new MediaBrowserCompat(activity, new ComponentName(activity, Player.class), callback,null);
    }

    public void onStart() {
        mMediaBrowser.connect();
    }

    public void onStop() {
        mMediaBrowser.disconnect();
    }

}
