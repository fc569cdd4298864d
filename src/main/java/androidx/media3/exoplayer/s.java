/*
 * Stores two ints and a kind selector, and each callback interface it implements forwards the same
 * int pair to a different receiver. The session callbacks a and h always pass the pair through
 * unchanged. accept and invoke use the kind to pick which receiver method is called.
 */
package androidx.media3.exoplayer;

import android.os.RemoteException;

import androidx.media3.common.Player;
import androidx.media3.common.util.n;
import androidx.media3.session.e2;
import androidx.media3.session.e4;
import androidx.media3.session.k1;
import androidx.media3.session.l2;
import androidx.media3.session.z0;

import yads.ao0;
import yads.ne2;
import yads.nf1;

public final class s implements n, k1, l2, androidx.media3.common.util.i, nf1 {
    public final int b;
    public final int c;
    public final int d;

    /**
     * Argument order differs from field order: the third argument is the kind, and the first two
     * are stored in c and d.
     */
    public s(int first, int second, int kind) {
        this.b = kind;
        this.c = first;
        this.d = second;
    }

    @Override // androidx.media3.session.l2
    public final void a(e2 callback, int sequence) throws RemoteException {
        callback.S(sequence, this.c, this.d);
    }

    @Override
    public final void accept(Object obj) {
        // Kind 4 calls f0; every other kind calls L0 with the same pair.
        switch (this.b) {
            case 4:
                ((e4) obj).f0(this.c, this.d);
                return;
            default:
                ((e4) obj).L0(this.c, this.d);
                return;
        }
    }

    @Override // androidx.media3.session.k1
    public final void h(z0 impl) {
        impl.A(this.c, this.d);
    }

    @Override
    public final void invoke(Object obj) {
        // Kinds 0 and 1 both report a surface size of c by d. Any other kind treats the argument
        // as ne2 and hands it, with the pair, to ao0.a.
        switch (this.b) {
            case 0:
                ((Player.Listener) obj).onSurfaceSizeChanged(this.c, this.d);
                return;
            case 1:
                ((Player.Listener) obj).onSurfaceSizeChanged(this.c, this.d);
                return;
            default:
                ne2 target = (ne2) obj;
                ao0.a(this.c, this.d, target);
                return;
        }
    }
}
