package ru.mirilia.mds;

import androidx.appcompat.app.g0;
import androidx.media3.exoplayer.i0;

/**
 * Both overridden calls log and then open the next book. They never call through to the wrapped
 * player.
 */
public final class SkipForwardingPlayer extends g0 {
    public final Player player;

    public SkipForwardingPlayer(Player player, i0 wrapped) {
        super(wrapped);
        this.player = player;
    }

    @Override
    public final void Y0() {
        this.player.logger.log("MDS_Player", "ForwardingPlayer.seekToNext -> nextBook()");
        this.player.openNextBook();
    }

    @Override
    public final void y0() {
        this.player.logger.log("MDS_Player", "ForwardingPlayer.seekToNextMediaItem -> nextBook()");
        this.player.openNextBook();
    }
}
