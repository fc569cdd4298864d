/*
 * Mutable holder whose three fields are copied as they stand into an immutable t0.
 */
package androidx.media3.exoplayer;

public final class s0
{
    public long a;
    public float b;
    public long c;

    public s0()
    {
        // The no-arg constructor starts each field at the most negative finite value of its type,
        // with the longs one above Long.MIN_VALUE.
        b = -3.4028235E38f;
        a = -9223372036854775807L;
        c = -9223372036854775807L;
    }

    /**
     * Leaves every field at zero instead of those starting values.
     */
    public s0(int i)
    {
    }
}
