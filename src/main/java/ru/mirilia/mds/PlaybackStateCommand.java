/*
 * Applies one of two updates to a PlaybackController when run with a MediaController: kind 0
 * refreshes the position only while the controller is playing, and any other kind copies the
 * controller's buffering state. Both paths cast the player's field c to PlaybackController, so
 * that field must hold one when execute runs.
 */
package ru.mirilia.mds;

import androidx.media3.common.util.z;
import androidx.media3.session.MediaController;

public final class PlaybackStateCommand implements ru.mirilia.mds.tools.PlayerCommand {
    public final z player;
    public final int kind;

    public PlaybackStateCommand(z player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final void execute(MediaController mediaController) {
        switch (this.kind) {
            case 0:
                if (mediaController.isPlaying()) {
                    ((PlaybackController) this.player.c).updatePosition();
                    return;
                }
                return;
            default:
                int playbackState = mediaController.getPlaybackState();
                PlaybackController ref = (PlaybackController) this.player.c;
                // Only the buffering state turns buffering on. Every other state turns it off.
                if (playbackState == androidx.media3.common.Player.STATE_BUFFERING) {
                    ref.setBuffering(true);
                    return;
                } else {
                    ref.setBuffering(false);
                    return;
                }
        }
    }
}
