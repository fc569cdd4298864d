/*
 * Handles three broadcasts with one class, picking the behaviour by the kind given at
 * construction. Kind 0 sets the drawer's position seek bar from the "duration" and "pos" extras
 * while "playing" is true, kind 1 sets that bar's secondary progress from a "percent" extra, and
 * any other kind refreshes the drawer's book counts. The drawer is used only to find the seek bar
 * and to call updateBookCounts.
 */
package ru.mirilia.mds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.SeekBar;

import ru.mirilia.mds.tools.AnalyticsHelper;
import ru.mirilia.mds.tools.FirebaseHelper;

public final class PlaybackProgressReceiver extends BroadcastReceiver {
    public final Drawer drawer;
    public final int kind;

    public PlaybackProgressReceiver(Drawer drawer, int kind) {
        this.kind = kind;
        this.drawer = drawer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                try {
                    if (intent.getBooleanExtra("playing", false)) {
                        // The long extras are cast to int, as SeekBar takes int values.
                        int duration = ((int) intent.getLongExtra("duration", 0L));
                        int position = ((int) intent.getLongExtra("pos", 0L));
                        SeekBar playingPosition = this.drawer.findViewById(R.id.plSbPosition);
                        playingPosition.setMax(duration);
                        playingPosition.setProgress(position);
                    }
                    return;
                } catch (Exception e) {
                    Log.e("MDS_drawerActivity", e.getMessage());
                    AnalyticsHelper.getInstance().sendException(e);
                    FirebaseHelper.getInstance().sendException(e);
                    return;
                }
            case 1:
                try {
                    int percent = intent.getIntExtra("percent", 0);
                    SeekBar sbPosition = this.drawer.findViewById(R.id.plSbPosition);
                    // Unlike kind 0, a missing bar is skipped, and any exception here is dropped
                    // without logging.
                    if (sbPosition != null) {
                        // Scales the percent to the bar's range; with max 600000 and percent 25
                        // this is 150000.
                        sbPosition.setSecondaryProgress((sbPosition.getMax() * percent) / 100);
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    return;
                }
            default:
                Log.d("MDS_drawerActivity", "receiverBookCompeted");
                this.drawer.updateBookCounts();
                return;
        }
    }
}
