/*
 * Forwards a fixed AudioAttributes value to a Player.Listener.
 */
package androidx.media3.exoplayer;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Player;
import androidx.media3.common.util.n;

public final class v implements n {
    public final int b;
    public final AudioAttributes c;

    public v(AudioAttributes attributes, int kind) {
        this.b = kind;
        this.c = attributes;
    }

    @Override
    public final void invoke(Object obj) {
        // Both branches make the same call, so the kind has no effect here.
        switch (this.b) {
            case 0:
                ((Player.Listener) obj).onAudioAttributesChanged(this.c);
                return;
            default:
                ((Player.Listener) obj).onAudioAttributesChanged(this.c);
                return;
        }
    }
}
