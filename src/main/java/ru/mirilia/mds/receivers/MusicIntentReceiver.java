package ru.mirilia.mds.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import ru.mirilia.mds.tools.AnalyticsHelper;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.Logger;

/**
 * Reacts to headset plug and audio becoming noisy broadcasts; every other action is ignored.
 */
public class MusicIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "MusicIntentReceiver";
    @Override
    public void onReceive(Context ctx, Intent intent) {

        boolean noisy = AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction());
        if (noisy || intent.getAction().equals(
                AudioManager.ACTION_HEADSET_PLUG)) {
            Log.i(TAG, "ACTION_HEADSET_PLUG.");
            // A "state" of 0 means unplugged; a missing extra is treated like a connect and only
            // logged.
            if (noisy || intent.hasExtra("state") && intent.getExtras().getInt("state") == 0) {
                Logger.getInstance().log("ACTION_HEADSET_PLUG Disconnected");
                Log.i(TAG, "ACTION_HEADSET_PLUG. Disconnected");

                // Pausing on unplug happens only when the user setting allows it.
                if (Helper.getPauseOnHead()) {
                    try {
                        // Asks the player to pause by its "ru.mirilia.mds.play" broadcast instead of
                        // calling it directly; send failures are reported, not rethrown.
                        ctx.sendBroadcast(new Intent("ru.mirilia.mds.play").putExtra("play", false).setPackage(ctx.getPackageName()));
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
