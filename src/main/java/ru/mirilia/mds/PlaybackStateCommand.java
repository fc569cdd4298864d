package ru.mirilia.mds;

import androidx.media3.common.util.z;
import androidx.media3.session.y;

/**
 * Kind 0 refreshes position only while playing. Any other kind sets the buffering flag from the
 * controller's playback state.
 */
public final class PlaybackStateCommand implements ru.mirilia.mds.tools.PlayerCommand {
    public final z player;
    public final int kind;

    public PlaybackStateCommand(z player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final void execute(y mediaController) {
        switch (this.kind) {
            case 0:
                if (mediaController.isPlaying()) {
                    ((PlaybackController) this.player.c).updatePosition();
                    return;
                }
                return;
            default:
                int playbackState = mediaController.I();
                // player.c must hold a PlaybackController, or the cast throws.
                PlaybackController ref = (PlaybackController) this.player.c;
                // Only state value 2 turns buffering on. Every other state turns it off.
                if (playbackState == 2) {
                    ref.setBuffering(true);
                    return;
                } else {
                    ref.setBuffering(false);
                    return;
                }
        }
    }
}
