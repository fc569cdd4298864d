/*
 * Immutable snapshot of an s0 holder, compared and hashed field by field.
 */
package androidx.media3.exoplayer;

import java.util.Objects;

public final class t0
{
    public final long a;
    public final float b;
    public final long c;

    /**
     * Copies the holder's values, so later changes to the holder do not affect this object.
     */
    public t0(s0 builder)
    {
        this.a = builder.a;
        this.b = builder.b;
        this.c = builder.c;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof t0))
        {
            return false;
        }
        t0 other = (t0) obj;
        // All three fields must match exactly, with the float compared using ==.
        return this.a == other.a && this.b == other.b && this.c == other.c;
    }

    @Override
    public final int hashCode()
    {
        return Objects.hash(new Object[] { Long.valueOf(this.a), Float.valueOf(this.b), Long.valueOf(this.c) });
    }
}
