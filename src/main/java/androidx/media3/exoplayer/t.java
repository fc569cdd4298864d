/*
 * Forwards player state to a Player.Listener. It is used either as a per-event callback or as an
 * aggregated onEvents callback, and it reads fields of the shared i0 player at the moment it is
 * invoked.
 */
package androidx.media3.exoplayer;

import androidx.media3.common.FlagSet;
import androidx.media3.common.Player;
import androidx.media3.common.util.n;
import androidx.media3.common.util.o;

public final class t implements o, n {
    public final int b;
    public final i0 c;

    public t(i0 player, int kind) {
        this.b = kind;
        this.c = player;
    }

    @Override // androidx.media3.common.util.o
    public final void f(Object obj, FlagSet flags) {
        i0 player = this.c;
        ((Player.Listener) obj).onEvents(player.g, new Player.Events(flags));
    }

    @Override
    public final void invoke(Object obj) {
        // Kind 3 reports available commands. Every other kind reports playlist metadata.
        switch (this.b) {
            case 3:
                ((Player.Listener) obj).onAvailableCommandsChanged(this.c.P);
                return;
            default:
                ((Player.Listener) obj).onPlaylistMetadataChanged(this.c.R);
                return;
        }
    }
}
