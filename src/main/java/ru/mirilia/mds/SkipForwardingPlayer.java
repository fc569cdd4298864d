package ru.mirilia.mds;

import androidx.media3.common.ForwardingPlayer;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * Both overridden calls log and then open the next book. They never call through to the wrapped
 * player. Skipping is offered whatever the wrapped player holds, as the next book comes from the
 * playlist.
 */
public final class SkipForwardingPlayer extends ForwardingPlayer {
    public final Player player;

    public SkipForwardingPlayer(Player player, ExoPlayer wrapped) {
        super(wrapped);
        this.player = player;
    }

    @Override
    public Commands getAvailableCommands() {
        return super.getAvailableCommands().buildUpon().add(COMMAND_SEEK_TO_NEXT).add(COMMAND_SEEK_TO_NEXT_MEDIA_ITEM).build();
    }

    @Override
    public boolean isCommandAvailable(int command) {
        return command == COMMAND_SEEK_TO_NEXT || command == COMMAND_SEEK_TO_NEXT_MEDIA_ITEM || super.isCommandAvailable(command);
    }

    @Override
    public final void seekToNext() {
        this.player.logger.log("MDS_Player", "ForwardingPlayer.seekToNext -> nextBook()");
        this.player.openNextBook();
    }

    @Override
    public final void seekToNextMediaItem() {
        this.player.logger.log("MDS_Player", "ForwardingPlayer.seekToNextMediaItem -> nextBook()");
        this.player.openNextBook();
    }
}
