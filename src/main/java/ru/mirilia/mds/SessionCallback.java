/*
 * Media3 session callback that answers a playback-resumption request by rebuilding one media item
 * from the book id and online flag kept in preferences, starting at that book's saved resume
 * position.
 */
package ru.mirilia.mds;

import androidx.media3.common.MediaItem;
import androidx.media3.session.MediaSession;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;

import ru.mirilia.mds.tools.Helper;

public final class SessionCallback implements MediaSession.Callback {
    public final Player player;

    public SessionCallback(Player player) {
        this.player = player;
    }

    // Restores the last played book at its saved position, or an empty playlist if there is none.
    @Override
    public ListenableFuture<MediaSession.MediaItemsWithStartPosition> onPlaybackResumption(MediaSession session, MediaSession.ControllerInfo controller) {
        player.logger.log("MDS_Player", "onPlaybackResumption called");
        int lastBookId = Helper.getPr().getInt("lastBookId", -1);
        boolean lastBookOnline = Helper.getPr().getBoolean("lastBookOnline", true);
        // Ids of zero or below, including the -1 default when nothing is stored, go straight to
        // the empty result.
        if (lastBookId > 0) {
            MediaItem buildMediaItem = player.buildMediaItem(lastBookId, lastBookOnline);
            // A null item from the player also falls through to the empty playlist.
            if (buildMediaItem != null) {
                // Start index 0 selects the single item in the list.
                return Futures.immediateFuture(new MediaSession.MediaItemsWithStartPosition(ImmutableList.of(buildMediaItem), 0, Player.getResumePosition(lastBookId)));
            }
        }
        return Futures.immediateFuture(new MediaSession.MediaItemsWithStartPosition(Collections.EMPTY_LIST, 0, 0L));
    }
}
