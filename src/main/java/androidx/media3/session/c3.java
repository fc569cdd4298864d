package androidx.media3.session;

import androidx.media3.common.MediaItem;

import java.util.Collections;

import ru.mirilia.mds.Player;
import ru.mirilia.mds.tools.AppSettings;

public final class c3 {
    public final Player a;

    public c3(Player player) {
        this.a = player;
    }

    // Restores the last played book at its saved position, or an empty playlist if there is none.
    public com.google.common.util.concurrent.w a() {
        Player player = this.a;
        player.logger.log("MDS_Player", "onPlaybackResumption called");
        int lastBookId = AppSettings.getPreferences().getInt("lastBookId", -1);
        // An absent flag counts as online.
        boolean lastBookOnline = AppSettings.getPreferences().getBoolean("lastBookOnline", true);
        // The stored id defaults to -1 when absent, so a missing or non-positive id skips the
        // lookup.
        if (lastBookId > 0) {
            androidx.media3.common.MediaItem buildMediaItem = player.buildMediaItem(lastBookId, lastBookOnline);
            // A null item falls through to the empty result at position 0.
            if (buildMediaItem != null) {
                return com.google.android.gms.dynamite.f.p(new g2(com.google.common.collect.s0.y(buildMediaItem), Player.getResumePosition(lastBookId)));
            }
        }
        return com.google.android.gms.dynamite.f.p(new g2(Collections.EMPTY_LIST, 0L));
    }
}
