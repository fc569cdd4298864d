/*
 * Runs one of three steps for a PlaybackController against a MediaController, picked by kind. Kind
 * 0 clears controllerPending, passes the player's playerListener to N0 and pushes media info and
 * the playback state into the player. Kind 1 refreshes the position only while playing, and any
 * other kind passes the same listener to E0.
 */
package ru.mirilia.mds;

import androidx.media3.session.MediaController;

public final class PlayerSetupCommand implements ru.mirilia.mds.tools.PlayerCommand {
    public final PlaybackController player;
    public final int kind;

    public PlayerSetupCommand(PlaybackController bookPlayer, int kind) {
        this.kind = kind;
        this.player = bookPlayer;
    }

    @Override
    public final void execute(MediaController mediaController) {
        switch (this.kind) {
            case 0:
                this.player.controllerPending = false;
                mediaController.N0(this.player.playerListener);
                this.player.updateMediaInfo(mediaController.b1(), mediaController);
                this.player.updatePlaybackState(mediaController.getPlaybackState());
                break;
            case 1:
                if (mediaController.isPlaying()) {
                    this.player.updatePosition();
                    break;
                }
                break;
            default:
                mediaController.E0(this.player.playerListener);
                break;
        }
    }
}
