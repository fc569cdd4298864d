/*
 * Stores one int value plus a kind selector and implements several unrelated callbacks around that
 * value. The extra constructors fix the kind and keep only the int. The session-facing methods use
 * the value as a command id or key.
 */
package androidx.media3.exoplayer;

import android.os.Bundle;

import androidx.media3.common.Player;
import androidx.media3.common.util.n;
import androidx.media3.session.c3;
import androidx.media3.session.e4;
import androidx.media3.session.f2;
import androidx.media3.session.i4;
import androidx.media3.session.k1;
import androidx.media3.session.m1;
import androidx.media3.session.t1;
import androidx.media3.session.u1;
import androidx.media3.session.v3;
import androidx.media3.session.w1;
import androidx.media3.session.y;
import androidx.media3.session.z0;

import com.google.common.base.Function;

import ru.mirilia.mds.tools.PlayerCommand;

public final class w implements n, Function, k1, androidx.media3.common.util.i, v3, PlayerCommand {
    public final int b;
    public final int c_3;

    public w(int value, int kind) {
        this.b = kind;
        this.c_3 = value;
    }

    /**
     * Stores only the value under kind 3. The analytics object and both positions are not kept.
     */
    public w(androidx.media3.exoplayer.analytics.a analytics, int value, androidx.media3.common.x0 oldPosition, androidx.media3.common.x0 newPosition) {
        this.b = 3;
        this.c_3 = value;
    }

    /**
     * Stores only the value under kind 9. The name, the first int and the session are dropped.
     */
    public w(String name, int first, int value, m1 session) {
        this.b = 9;
        this.c_3 = value;
    }

    /**
     * Stores only the value under kind 5. The command and both bundles are dropped.
     */
    public w(int value, i4 command, Bundle args, Bundle extras) {
        this.b = 5;
        this.c_3 = value;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.b;
        int value = this.c_3;
        switch (kind) {
            case 6:
                ((e4) obj).z0(value);
                return;
            case 7:
                ((e4) obj).g0(value);
                return;
            case 8:
                ((e4) obj).H0(value);
                return;
            default:
                ((e4) obj).X0(value);
                return;
        }
    }

    @Override // com.google.common.base.Function
    public final Object apply(Object obj) {
        Integer num = (Integer) obj;
        return Integer.valueOf(this.c_3);
    }

    @Override // ru.mirilia.mds.tools.PlayerCommand
    public final void execute(y controller) {
        // Seeks the controller to the stored value.
        controller.seekTo(this.c_3);
    }

    @Override // androidx.media3.session.v3
    public final Object d(w1 session, f2 controllerInfo, int sequence) {
        c3 callback = session.E;
        session.z(controllerInfo);
        callback.getClass();
        com.google.common.util.concurrent.w future = com.google.android.gms.dynamite.f.p(androidx.media3.session.w.b(-6));
        future.a(new t1(session, future, controllerInfo, this.c_3, 1), new u1(session, 0));
        return future;
    }

    @Override // androidx.media3.session.k1
    public final void h(z0 impl) {
        if (!impl.c() || impl.l.get(this.c_3) == null) {
            return;
        }
        okio.c.c();
    }

    @Override
    public final void invoke(Object obj) {
        int kind = this.b;
        int value = this.c_3;
        switch (kind) {
            case 0:
                ((Player.Listener) obj).onAudioSessionIdChanged(value);
                return;
            case 1:
                ((Player.Listener) obj).onRepeatModeChanged(value);
                return;
            // Kind 3 records the value on the analytics collector. A value of 1 also sets its v
            // flag, which stays set because no branch clears it.
            case 3:
                androidx.media3.exoplayer.analytics.m collector = (androidx.media3.exoplayer.analytics.m) obj;
                collector.getClass();
                if (value == 1) {
                    collector.v = true;
                }
                collector.l_2 = value;
                return;
            // Kind 1 and every unlisted kind, including 5 and 9, report a repeat mode change with
            // the value.
            default:
                ((Player.Listener) obj).onRepeatModeChanged(value);
                return;
        }
    }
}
