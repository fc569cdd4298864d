package ru.mirilia.mds.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.session.MediaButtonReceiver;

import ru.mirilia.mds.tools.AnalyticsHelper;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.Logger;

/**
 * Reacts only to headset plug broadcasts; every other action is ignored.
 */
public class MusicIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "MusicIntentReceiver";
    @Override
    public void onReceive(Context ctx, Intent intent) {

        if (intent.getAction().equals(
                AudioManager.ACTION_HEADSET_PLUG)) {
            Log.i(TAG, "ACTION_HEADSET_PLUG.");
            // A "state" of 0 means unplugged; a missing extra is treated like a connect and only
            // logged.
            if (intent.hasExtra("state") && intent.getExtras().getInt("state") == 0) {
                Logger.getInstance().log("ACTION_HEADSET_PLUG Disconnected");
                Log.i(TAG, "ACTION_HEADSET_PLUG. Disconnected");

                // Pausing on unplug happens only when the user setting allows it.
                if (Helper.getPauseOnHead()) {
                    try {
                        // Sends a pause media-button event to the app's media button receiver
                        // instead of calling the player directly; send failures are reported, not
                        // rethrown.
                        MediaButtonReceiver.buildMediaButtonPendingIntent(ctx, PlaybackStateCompat.ACTION_PAUSE).send();
                    }
                    catch (Exception e){
                        AnalyticsHelper.getInstance().sendException(e);
                    }
                }
            }
            else
                Logger.getInstance().log("MusicIntentReceiver", "ACTION_HEADSET_PLUG Connected");
        }
    }
}
