/*
 * Holds a pair of non-negative tolerances, before and after a requested position, and uses them to
 * snap that position to one of two candidate sync points. The window is position minus the before
 * tolerance through position plus the after tolerance. If both candidates fall in the window, the
 * nearer one wins. If neither does, the lower bound is returned. With zero tolerances the position
 * is returned unchanged.
 */
package androidx.media3.exoplayer;

import androidx.media3.common.util.n0;

import com.google.firebase.crashlytics.internal.model.t1;

public final class r1
{
    /**
     * Unbounded tolerance before the position and none after it, so only candidates at or before
     * the position can be chosen.
     */
    public static final r1 c;
    public static final r1 d;
    public final long a;
    public final long b;

    static
    {
        r1 zeroTolerance = new r1(0, 0);
        new r1(Long.MAX_VALUE, Long.MAX_VALUE);

        c = new r1(Long.MAX_VALUE, 0);
        new r1(0, Long.MAX_VALUE);
        // Zero tolerance both ways, which makes a() return the requested position unchanged.
        d = zeroTolerance;
    }

    /**
     * Both tolerances are checked to be non-negative before being stored, so the window's lower
     * bound never lies above the position.
     */
    public r1(long toleranceBefore, long toleranceAfter)
    {
        t1.o(toleranceBefore >= 0);
        t1.o(toleranceAfter >= 0);
        this.a = toleranceBefore;
        this.b = toleranceAfter;
    }

    /**
     * Example with tolerances 100/100 and positionUs 1000: the window is 900..1100, firstSyncUs
     * 950 and secondSyncUs 1080 both fit, and 950 is returned because its distance of 50 is
     * smaller than 80.
     */
    public final long a(long positionUs, long firstSyncUs, long secondSyncUs)
    {
        long toleranceBefore = this.a;
        long toleranceAfter = this.b;
        if (toleranceBefore == 0 && toleranceAfter == 0)
        {
            return positionUs;
        }
        String utilString = n0.a_3;
        long naiveDifference = positionUs - toleranceBefore;

        // Saturating subtraction; a saturated result falls back to Long.MIN_VALUE.
        long saturated = ((toleranceBefore ^ positionUs) >= 0) | ((positionUs ^ naiveDifference) >= 0) ? naiveDifference : ((naiveDifference >>> 63) ^ 1) + Long.MAX_VALUE;
        // If the subtraction overflowed, the lower bound is pinned to Long.MIN_VALUE instead of
        // wrapping around to a large positive value.
        long minPositionUs = (saturated == Long.MIN_VALUE && naiveDifference != Long.MIN_VALUE) || (saturated == Long.MAX_VALUE && naiveDifference != Long.MAX_VALUE) ? Long.MIN_VALUE : saturated;
        long maxPositionUs = n0.a(positionUs, toleranceAfter);
        boolean firstInRange = minPositionUs <= firstSyncUs && firstSyncUs <= maxPositionUs;
        boolean secondInRange = minPositionUs <= secondSyncUs && secondSyncUs <= maxPositionUs;
        if (firstInRange && secondInRange)
        {
            // On equal distances the first candidate is preferred.
            return Math.abs(firstSyncUs - positionUs) <= Math.abs(secondSyncUs - positionUs) ? firstSyncUs : secondSyncUs;
        }
        if (firstInRange)
        {
            return firstSyncUs;
        }
        // When neither candidate is in range, the window's lower bound is returned, not the
        // original position.
        return secondInRange ? secondSyncUs : minPositionUs;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || r1.class != obj.getClass())
        {
            return false;
        }
        r1 other = (r1) obj;
        return this.a == other.a && this.b == other.b;
    }

    @Override
    public final int hashCode()
    {
        return ((int) this.b) + (((int) this.a) * 31);
    }
}
