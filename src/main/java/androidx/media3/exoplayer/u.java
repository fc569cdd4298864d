/*
 * Stores an int value and a target object, and implements several unrelated callbacks that cast
 * the target to whatever type each callback expects. Only the interface method matching how the
 * object was built may be called, or a ClassCastException follows. The kind field selects the
 * Player.Listener event inside invoke. The other callbacks ignore the kind.
 */
package androidx.media3.exoplayer;

import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import androidx.core.view.accessibility.q;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.util.n;
import androidx.media3.session.c0;
import androidx.media3.session.e0;
import androidx.media3.session.e2;
import androidx.media3.session.f2;
import androidx.media3.session.k1;
import androidx.media3.session.y;
import androidx.media3.session.z0;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.common.collect.z1;
import com.google.firebase.crashlytics.internal.model.t1;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.mirilia.mds.MainScreen;
import ru.mirilia.mds.tools.PlayerCommand;

import yads.ao0;
import yads.gm1;
import yads.ne2;
import yads.nf1;

public final class u implements n, k1, androidx.media3.common.util.i, q, PlayerCommand, nf1 {
    public final int b_3;
    public final Object d;
    public final int c;

    /**
     * Argument order differs from field order: value goes to c, kind to b_3, and target to d.
     */
    public u(int value, int kind, Object target) {
        this.b_3 = kind;
        this.d = target;
        this.c = value;
    }

    /**
     * Fixes the kind at 2, which sends invoke to its default branch.
     */
    public u(int value, z1 list) {
        this.b_3 = 2;
        this.c = value;
        this.d = list;
    }

    /**
     * Calls get() on the completed future, which blocks if it is not done yet. Cancellation
     * becomes a result built with w.b(1), and execution failure or interruption a result built
     * with w.b(-1). The result is then sent to the controller's callback under the stored sequence
     * number. A RemoteException is logged rather than thrown.
     */
    @Override
    public final void accept(Object obj) {
        f2 controllerInfo = (f2) this.d;
        int sequence = this.c;
        androidx.media3.session.w result;
        Future future = (com.google.common.util.concurrent.y) obj;
        try {
            result = (androidx.media3.session.w) future.get();
            // A null result from the future is rejected here with the given message.
            t1.s(result, "LibraryResult must not be null");
        } catch (CancellationException e) {
            androidx.media3.common.util.b.n("MediaSessionStub", "Library operation cancelled", e);
            result = androidx.media3.session.w.b(1);
        } catch (ExecutionException | InterruptedException e) {
            androidx.media3.common.util.b.n("MediaSessionStub", "Library operation failed", e);
            result = androidx.media3.session.w.b(-1);
        }
        try {
            e2 callback = controllerInfo.d;
            callback.getClass();
            callback.f(sequence, result);
        } catch (RemoteException e) {
            androidx.media3.common.util.b.n("MediaSessionStub", "Failed to send result to browser " + controllerInfo, e);
        }
    }

    @Override // ru.mirilia.mds.tools.PlayerCommand
    public final void execute(y controller) {
        MainScreen screen = (MainScreen) this.d;
        if (controller.isPlaying()) {
            Log.d("MDS_MAIN", "updatePlaybackState: PLAYING");
            screen.playingView.setVisibility(0);
            screen.pausedView.setVisibility(8);
            if (this.c == 2) {
                screen.setIndicatorActive(true);
                return;
            } else {
                screen.setIndicatorActive(false);
                return;
            }
        }
        Log.d("MDS_MAIN", "updatePlaybackState: STOP/PAUSE");
        screen.playingView.setVisibility(8);
        screen.pausedView.setVisibility(0);
        screen.setIndicatorActive(false);
    }

    @Override
    public final void invoke(Object obj) {
        int kind = this.b_3;
        int value = this.c;
        Object target = this.d;
        switch (kind) {
            // Kind 0 reads the timeline from the j1 target's a field and passes the value as the
            // change reason. Kind 1 passes the target as the MediaItem. Other kinds go to ao0.a.
            case 0:
                ((Player.Listener) obj).onTimelineChanged(((j1) target).a, value);
                return;
            case 1:
                ((Player.Listener) obj).onMediaItemTransition((MediaItem) target, value);
                return;
            default:
                ao0.a((gm1) target, value, (ne2) obj);
                return;
        }
    }

    @Override // androidx.core.view.accessibility.q
    public final boolean g(View view) {
        int value = this.c;
        SideSheetBehavior behavior = (SideSheetBehavior) this.d;
        int ignored = SideSheetBehavior.x;
        behavior.w(value);
        return true;
    }

    @Override // androidx.media3.session.k1
    public final void h(z0 impl) {
        boolean changed;
        com.google.common.collect.s0 items = (com.google.common.collect.s0) this.d;
        if (!impl.c()) {
            return;
        }
        z1 previous = impl.u;
        z1 previousResolved = impl.v_2;
        impl.t = com.google.common.collect.s0.u(items);
        impl.u = z0.F(items, impl.s, impl.w, impl.z, impl.I);
        impl.v_2 = z0.E(impl.u, impl.s, impl.I, impl.w, impl.z);
        if (impl.u.equals(previous)) {
            changed = false;
        } else {
            changed = true;
        }
        impl.v_2.equals(previousResolved);
        e0 controller = impl.o();
        controller.getClass();
        // Must run on the controller's handler looper thread. The check fails otherwise.
        t1.w(Looper.myLooper() == controller.f.getLooper());
        c0 listener = controller.e;
        // The listener is always asked for the new list, but b() is called only when the rebuilt u
        // list differs from the old one.
        com.google.common.util.concurrent.w future = listener.d(impl.o(), impl.v_2);
        if (changed) {
            listener.b();
        }
        // When the future completes, a callback built from impl, the future, the value and the
        // fixed number 5 runs on the r.INSTANCE executor.
        future.a(new androidx.activity.o(impl, future, this.c, 5), com.google.common.util.concurrent.r.INSTANCE);
    }
}
