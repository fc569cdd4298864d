/*
 * Serves two unrelated roles depending on the constructor, so e, f, b, c and d change meaning
 * between them. With a clock it is a u0 position source: b holds a base position, d the realtime
 * at which counting started, and c whether it is running. With a store and key it caches one long
 * preference: b is the default value, d the cached value, and c whether the cache has been loaded.
 * Calls from one role must not be mixed with objects built for the other.
 */
package androidx.media3.exoplayer;

import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.g0;
import androidx.media3.common.util.n0;

import com.google.android.gms.measurement.internal.d1;

import java.util.Objects;

public final class s1
        implements u0
{
    /**
     * Holds the clock in the position role and the preference key in the preference role.
     */
    public final Object e;
    /**
     * Holds the current PlaybackParameters in the position role and the preference store in the
     * other.
     */
    public Object f;
    public long b;
    public boolean c;
    public long d;

    public s1(g0 clock)
    {
        this.e = clock;
        this.f = PlaybackParameters.d;
    }

    public s1(d1 store, String key, long defaultValue)
    {
        this.b = defaultValue;
        Objects.requireNonNull(store);
        this.f = store;
        com.google.android.gms.common.internal.y.e(key);
        this.e = key;
    }

    @Override
    public final void a(PlaybackParameters parameters)
    {
        // While running, the elapsed time is folded into the base position first, so time that
        // already passed keeps the old speed and only later time uses the new one.
        if (this.c)
        {
            c(b());
        }
        this.f = parameters;
    }

    @Override
    public final long b()
    {
        long position = this.b;
        if (this.c)
        {
            ((g0) this.e).getClass();
            long elapsedRealtime = SystemClock.elapsedRealtime() - this.d;
            PlaybackParameters parameters = (PlaybackParameters) this.f;
            // At speed 1.0 the elapsed realtime goes through n0.I. Otherwise it is multiplied by
            // parameters.c before being added to the base position.
            return position + (parameters.a == 1.0f ? n0.I(elapsedRealtime) : elapsedRealtime * parameters.c);
        }
        return position;
    }

    public final void c(long position)
    {
        this.b = position;
        if (this.c)
        {
            ((g0) this.e).getClass();
            // Restarting the count at now keeps b() from adding time that passed before this new
            // base position.
            this.d = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public final boolean d()
    {
        return false;
    }

    public void e()
    {
        // Calling it again while already running keeps the original start time.
        if (!c)
        {
            ((g0) e).getClass();
            d = SystemClock.elapsedRealtime();
            c = true;
        }
    }

    public long f()
    {
        // Reads the preference on the first call only. Later calls return the cached value, even
        // if the stored preference has changed since.
        if (!this.c)
        {
            this.c = true;
            this.d = ((d1) this.f).p().getLong((String) this.e, this.b);
        }
        return this.d;
    }

    /**
     * Writes through SharedPreferences with apply(), which commits asynchronously, and updates the
     * cached value at once.
     */
    public void g(long value)
    {
        SharedPreferences.Editor edit = ((d1) this.f).p().edit();
        edit.putLong((String) this.e, value);
        edit.apply();
        this.d = value;
    }

    @Override
    public final PlaybackParameters getPlaybackParameters()
    {
        return (PlaybackParameters) this.f;
    }
}
