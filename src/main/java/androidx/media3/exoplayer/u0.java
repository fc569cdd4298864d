/*
 * Contract for a playback position source with adjustable parameters, implemented by s1.
 */
package androidx.media3.exoplayer;

import androidx.media3.common.PlaybackParameters;

public interface u0
{
    boolean d();

    PlaybackParameters getPlaybackParameters();

    long b();

    void a(PlaybackParameters playbackParameters);
}
