/*
 * Forwards one boolean to whichever receiver a callback hands it, with the kind choosing the
 * method. accept targets e4 methods, and invoke targets Player.Listener events or xn0.a.
 */
package androidx.media3.exoplayer;

import androidx.media3.common.Player;
import androidx.media3.common.util.n;
import androidx.media3.session.e4;

import yads.ne2;
import yads.nf1;
import yads.xn0;

public final class x implements n, androidx.media3.common.util.i, nf1 {
    public final int b;
    public final boolean c;

    public x(boolean value, int kind) {
        this.b = kind;
        this.c = value;
    }

    @Override
    public final void accept(Object obj) {
        // Kinds 3 and 4 each call their own method. Every other kind calls S.
        switch (this.b) {
            case 3:
                ((e4) obj).p0(this.c);
                return;
            case 4:
                ((e4) obj).I0(this.c);
                return;
            default:
                ((e4) obj).S(this.c);
                return;
        }
    }

    @Override
    public final void invoke(Object obj) {
        int kind = this.b;
        boolean value = this.c;
        // Kinds 0 and 2 both report a shuffle mode change and kind 1 reports skip silence. Any
        // other kind passes the value and the ne2 argument to xn0.a.
        switch (kind) {
            case 0:
                ((Player.Listener) obj).onShuffleModeEnabledChanged(value);
                return;
            case 1:
                ((Player.Listener) obj).onSkipSilenceEnabledChanged(value);
                return;
            case 2:
                ((Player.Listener) obj).onShuffleModeEnabledChanged(value);
                return;
            default:
                ne2 target = (ne2) obj;
                xn0.a(value, target);
                return;
        }
    }
}
