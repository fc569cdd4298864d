/*
 * Runs audiobook playback as a media session service. It owns one ExoPlayer, wraps it in a
 * SkipForwardingPlayer that the MediaSession exposes, and listens to the player's events itself.
 * Start intents lead to openBook, which stops and saves the previous book, builds a MediaItem from
 * the book's local path or first URL, seeks to the saved position and calls play. While playing,
 * progressUpdater broadcasts the position each second and, when forceSave is on, saveHandler saves
 * it every 15 seconds; stopPlayback undoes all of this. Player states are mapped to numeric states
 * for sessionHolder, and the end of a book stops playback, broadcasts playEnd and moves on through
 * openNextBook.
 */
package ru.mirilia.mds;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import ru.mirilia.mds.receivers.MusicIntentReceiver;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.Logger;
import ru.mirilia.mds.tools.PlayListHelper;
import ru.mirilia.mds.tools.VolumeControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts both as the service that hands out the session and as the listener registered on exoPlayer
 * in initPlayer, so the player callbacks below run on this instance.
 */
public class Player extends MediaSessionService implements androidx.media3.common.Player.Listener {
    public Logger logger;
    /**
     * Created lazily by initPlayer and set to null in onDestroy, so the null checks below cover
     * the time before creation and after release.
     */
    public ExoPlayer         exoPlayer;
    /**
     * The MediaSession is built on this wrapper, so session controllers act through it rather than
     * on exoPlayer directly.
     */
    public SkipForwardingPlayer playbackController;
    public MediaSession mediaSession;
    public Book currentBook;
    /**
     * Runs delayedSaver on message 0. It is built in onCreate, so setAutoSave must not run before
     * onCreate.
     */
    public Handler saveHandler;
    public SessionHolder sessionHolder;
    public VolumeControl volumeState;
    /**
     * Main-looper handler that schedules progressUpdater; stopPlayback and onDestroy remove its
     * pending callbacks.
     */
    public final Handler progressHandler = new Handler(Looper.getMainLooper());
    public static final int DEFAULT_FLAGS = 0;

    public MusicIntentReceiver headsetReceiver;
    public boolean bookEnded; // true once the end of the current book has been handled

    public final SessionCallback sessionCallback = new SessionCallback(this);

    /**
     * Wall-clock time at which onMediaItemTransition last switched currentBook.
     */
    public long bookStartMillis;


    /**
     * While the player is to play, sends the position every second. It keeps ticking through a
     * pause, so a resume through the session brings the updates back; stopPlayback ends it.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Once onDestroy sets exoPlayer to null, the loop ends because it no longer posts
            // itself again.
            if (exoPlayer == null) return;
            if (exoPlayer.getPlayWhenReady()) broadcastPlaying(true);
            // Rescheduling itself forms the loop. play removes any pending copy before posting, so
            // repeated play calls do not start a second loop.
            progressHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Pauses on the "ru.mirilia.mds.play" broadcast with play false (PlayHelper.fade, the
     * headset receiver).
     */
    public final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to true, so a broadcast without it never pauses.
            if (exoPlayer != null && !intent.getBooleanExtra("play", true)) exoPlayer.pause();
        }
    };

    /**
     * Returns 0 for a book with no saved progress or whose getReadInt() is 1. Otherwise it returns
     * the saved position moved back by plrSeekBack seconds and floored at 0. Any exception, such
     * as a failed Book load or an unparsable preference, also yields 0.
     */
    public static long getResumePosition(int bookId) {
        try {
            Book book = new Book(bookId);
            if (book.getProgress() <= 0 || book.getReadInt() == 1) {
                return 0;
            }

            // Отматываем сохранённую позицию назад на plrSeekBack секунд
            long res = book.getProgress();
            long moveBack = Long.parseLong(Helper.getPr().getString("plrSeekBack", "10"));
            // Example: saved 125000 ms with plrSeekBack "10" gives 125000 - 10000 = 115000 ms;
            // saved 4000 ms gives -6000, which the next line clamps to 0.
            res -= moveBack * 1000L;
            if (res < 0) res = 0;
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * With true, schedules one message 0 in 15 s, but only if the forceSave preference is set;
     * delayedSaver then saves and calls this again, forming a 15 s save loop. With false, every
     * pending message and callback on saveHandler is removed, which ends that loop.
     */
    public final void setAutoSave(boolean start) {
        logger.log("MDS_Player", "Set autoSave "+start);
        if(start) {
            boolean force = Helper.getPr().getBoolean("forceSave", false);
            if(force) saveHandler.sendEmptyMessageDelayed(0, 15000L);
        } else saveHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores currentBook's id as lastBookId, which the resume path of onStartCommand reads when no
     * player exists. commit writes synchronously. currentBook must be non-null, and nothing is
     * stored if no session can be created.
     */
    public final void saveLastBook() {
        if(mediaSession == null) initMediaSession();
        if(mediaSession == null) return;
        Helper.getPr().edit().putInt("lastBookId", currentBook.id).commit();
    }

    public final long getCurrentPosition() {
        if(exoPlayer == null) return 0;
        // Clamped so callers never see a negative position; 0 without a player.
        return Math.max(0, exoPlayer.getCurrentPosition());
    }


    public final void initMediaSession() {
        // A second call returns at once. initPlayer runs first because the session is built around
        // playbackController, which initPlayer creates.
        if(mediaSession != null) return;
        initPlayer();

        try {
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            // Controllers reach the player through playbackController and send their commands to
            // sessionCallback.
            mediaSession = new MediaSession.Builder(this, playbackController).setCallback(sessionCallback).build();
            addSession(mediaSession);

            sessionHolder = new SessionHolder(this);
        } catch (Exception e) {
            logger.log("MDS_Player", "Exception in initMediaSession!");
            if(!Helper.getVersion().contains("dev")) com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(this, "Ошибка создании МедиаСессии. Сообщите, пожалуйста, разработчикам как получилось", Toast.LENGTH_LONG).show();
        }
    }

    public final void initPlayer() {
        // Idempotent; both openBook and initMediaSession call it.
        if(exoPlayer != null) return;
        logger.log("initPlayer()");

        // moveStep is in seconds: the default "15" becomes 15000 ms, used for both the seek-back
        // and the seek-forward increment.
        long moveStep = Integer.parseInt(Helper.getPr().getString("moveStep", "15")) * 1000;
        exoPlayer = new ExoPlayer.Builder(this)
                .setSeekBackIncrementMs(moveStep)
                .setSeekForwardIncrementMs(moveStep)
                .build();

        exoPlayer.addListener(this);

        AudioAttributes audioAttributes1 = new AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH).setUsage(C.USAGE_MEDIA).build();
        // Passing true lets ExoPlayer manage audio focus itself; the speech content type marks the
        // stream as spoken audio.
        exoPlayer.setAudioAttributes(audioAttributes1, true);

        // Must come after the player is built, since the wrapper is built around it.
        playbackController = new SkipForwardingPlayer(this,exoPlayer);
    }


    /**
     * Stops the current book, then opens another only when Helper.isThanks() is true and the saved
     * list holds more than one id. In that case the head entry is dropped, the new order is saved
     * and the new head is opened. Example: [12, 7, 30] becomes [7, 30] and book 7 opens. In every
     * other case nextBookID stays 0 and nothing is opened.
     */
    public final void openNextBook() {
        stopPlayback();

        PlayListHelper savedBooks = PlayListHelper.instance;
        ArrayList<Integer> bookIDs = (ArrayList<Integer>) savedBooks.list;
        int nextBookID = 0;
        if (Helper.isThanks() && bookIDs.size() > 1) {
            bookIDs.remove(0);
            savedBooks.saveOrder();
            nextBookID = bookIDs.get(0);
        }


        if (nextBookID != 0) {
            ArrayList<String> playFiles = new ArrayList<>();
            String[] columns = {"_id", "name", "author", "downloaded", "read", "favorite", "size", "bites",
                    "radioStation", "readedAt", "rating"
            };
            String selection = "_id = ?";
            String[] selectionArgs = {String.valueOf(nextBookID)};
            // The books row supplies the downloaded flag: a downloaded book opens offline,
            // otherwise online. A missing row leaves downloaded false.
            Cursor cursor = Book.db.query("books", columns, selection, selectionArgs, null, null, null);

            boolean downloaded = false;
            if (cursor.moveToFirst()) {
                downloaded = cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) == 1;
            }
            else {
                cursor.close();
            }
            cursor.close();


            columns = new String[] {"url"};
            selection = "recordId = ?";
            selectionArgs = new String[]{String.valueOf(nextBookID)};
            cursor = Book.db.query("files", columns, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                String playFile = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                playFiles.add(playFile);
                while (cursor.moveToNext()) {
                    playFile = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                    playFiles.add(playFile);
                }
            }
            cursor.close();

            boolean online = !downloaded;
            openBook(nextBookID, online);
        }
    }

    @Override
    public final MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        // Returns null when initMediaSession failed.
        return mediaSession;
    }



    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {

    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {

    }

    @Override
    public final void onAvailableCommandsChanged(androidx.media3.common.Player.Commands availableCommands) {

    }

    @Override
    public final void onCreate(){
        // The logger must be set before initMediaSession, which logs on failure.
        super.onCreate();
        logger = Logger.getInstance();
        logger.log("MDS_Player", "onCreate()");
        initMediaSession();

        // The VolumeControl instance is shared across service restarts. Volume -1 means not yet
        // loaded, and play replaces it with the saved "volume" value.
        volumeState = VolumeControl.getInstance();
        volumeState.setListener(this);

        // Built on the main thread in onCreate, so delayedSaver runs on the main looper alongside
        // the player callbacks.
        saveHandler = new Handler(delayedSaver);
        headsetReceiver = new MusicIntentReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Headset-plug and becoming-noisy broadcasts both go to MusicIntentReceiver.
        intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
        // These registrations are undone by unregisterReceiver in onDestroy.
        ContextCompat.registerReceiver(this, headsetReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        ContextCompat.registerReceiver(this, pauseReceiver, new IntentFilter("ru.mirilia.mds.play"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public final void onCues(CueGroup cueGroup) {

    }

    @Override
    public final void onCues(List cues) {

    }

    /**
     * Progress updates are cancelled and playback stopped, which saves the position, before the
     * player is released. Any failure while releasing the session is ignored.
     */
    @Override
    public final void onDestroy(){
        logger.log("Player onDestroy()");

        sessionHolder.hide();

        if (exoPlayer != null) {
            try{
                logger.log("MDS_Player", "Player releaseMP()");
                progressHandler.removeCallbacks(progressUpdater);
                stopPlayback();
                exoPlayer.release();
                exoPlayer = null;
                playbackController = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(mediaSession != null) {
            try {
                mediaSession.release();
            } catch (Exception e) {}
            mediaSession = null;
        }

        sessionHolder.hide();

        unregisterReceiver(headsetReceiver);
        unregisterReceiver(pauseReceiver);
        // Leaves the shared VolumeControl without a reference to this destroyed service.
        volumeState.setListener(null);
        // This must stay last.
        super.onDestroy();
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {

    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {

    }

    @Override
    public final void onEvents(androidx.media3.common.Player player, androidx.media3.common.Player.Events events) {
        //log events
        StringBuilder sb = new StringBuilder();
        // Events are logged as their integer codes, for example "onEvents 4,7," for a
        // playback-state change plus an is-playing change.
        for (int i = 0; i < events.size(); i++) {
            sb.append(events.get(i)).append(',');
        }
        logger.log("MDS_Player", "onEvents " + sb);

        // ExoPlayer also calls onPlaybackStateChanged directly, so one change can run it twice.
        // The bookEnded flag keeps the end-of-book work from repeating, and the rest only sends
        // the same state again.
        if (events.contains(androidx.media3.common.Player.EVENT_PLAYBACK_STATE_CHANGED)
                || events.contains(androidx.media3.common.Player.EVENT_IS_PLAYING_CHANGED)) {
            onPlaybackStateChanged(player.getPlaybackState());
        }

    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {

    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {

    }

    /**
     * Fires when setMediaItem loads the item built by buildMediaItem, whose bookId extra selects
     * currentBook. Items without extras or with an id of 0 or less are ignored.
     */
    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int discontinuityReason){
        if (mediaItem == null || mediaItem.mediaMetadata.extras == null) return;
        Bundle bun = mediaItem.mediaMetadata.extras;
        int bookId = bun.getInt("bookId", -1);
        boolean online = bun.getBoolean("online", true);
        if(bookId > 0) {
            // If loading the Book throws, the error is only logged and currentBook keeps its
            // previous value.
            try {
                currentBook = new Book(bookId);
                bookStartMillis = System.currentTimeMillis();
                saveLastBook();
                sessionHolder.show(3, currentBook.author, currentBook.name);
            } catch (Exception ex) {
                logger.log("MDS_Player", "Error in onMediaItemTransition: "+ex.getMessage());
            }
        }
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

    }

    @Override
    public final void onMetadata(Metadata metadata) {

    }

    /**
     * Play and pause change playWhenReady without a new playback state, so the mapping is run
     * again to update the session and the playState broadcast.
     */
    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (exoPlayer != null) {
            onPlaybackStateChanged(exoPlayer.getPlaybackState());
        }
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public final void onPlaybackStateChanged(int playbackState){
        // Nothing is shown or broadcast until both the session and the player exist.
        if(mediaSession == null || exoPlayer == null) return;

        // Map the player state to the state shown by the session
        int sessionState;
        // Mapping: idle goes to 0, buffering to 6, ready to 3 or 2 depending on getPlayWhenReady(),
        // ended to 1, and anything else to 0. These values go to sessionHolder.show and to
        // nothing else.
        if (playbackState == androidx.media3.common.Player.STATE_IDLE) sessionState = 0;
        else if (playbackState == androidx.media3.common.Player.STATE_BUFFERING) sessionState = 6;
        else if (playbackState == androidx.media3.common.Player.STATE_READY) {
            boolean playing = exoPlayer.getPlayWhenReady();
            sessionState = playing ? 3 : 2;
            if (playing) {
                // Each change to ready-and-playing records the duration in ms, narrowed to int,
                // and saves the last book id.
                Helper.getPr().edit().putInt("lastDuration", (int) exoPlayer.getDuration()).apply();
                saveLastBook();
                // Cleared here so that a later end of the book runs the end-of-book branch again.
                bookEnded = false;
                exoPlayer.getDuration();
            }
            else {
                // Getting ready while not playing saves the position.
                savePosition();
            }

        } else if (playbackState == androidx.media3.common.Player.STATE_ENDED) {
            if(!bookEnded) {
                bookEnded = true;
                logger.log("MDS_Player", "Player.bookEnd()");
                // At this point the position is at the duration, so with the default secsBeforeEnd
                // the save inside stopPlayback marks the book read; playWhenReady is also cleared
                // before the next book opens.
                stopPlayback();
                logger.log("Player rebuildListView()");
                Helper.rebuildListView();
                sendBroadcast(new Intent("ru.mirilia.mds.playEnd"));
                openNextBook();
            }
            sessionState = 1;
        } else {
            sessionState = 0;
        }

        // Broadcast a updateUi to the media session
        if (currentBook != null)
            sessionHolder.show(sessionState, currentBook.author, currentBook.name);

        Intent stateIntent = new Intent("ru.mirilia.mds.playState");
        // Carries playWhenReady, not the mapped state, and is sent after every mapping.
        stateIntent.putExtra("state", exoPlayer != null && exoPlayer.getPlayWhenReady());
        sendBroadcast(stateIntent);
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    @Override
    public final void onPlayerError(PlaybackException error){
        // After an error ExoPlayer is idle, so the session gets state 0 first. Only HTTP data
        // source causes are logged afterwards: a bad response code by its own message, any other
        // HTTP failure by the message of its underlying cause, if there is one.
        onPlaybackStateChanged(exoPlayer.getPlaybackState());
        Throwable loaderError = error.getCause();
        if(loaderError instanceof HttpDataSource.HttpDataSourceException) {
            if (loaderError instanceof HttpDataSource.InvalidResponseCodeException) {
                logger.log("MDS_Player", loaderError.getMessage());
                return;
            }
            loaderError = loaderError.getCause();
            if(loaderError != null) logger.log("MDS_Player", loaderError.getMessage());
        }
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException playbackError) {

    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {

    }

    @Override
    public final void onPositionDiscontinuity(int reason) {

    }

    @Override
    public final void onPositionDiscontinuity(androidx.media3.common.Player.PositionInfo oldPosition, androidx.media3.common.Player.PositionInfo newPosition, int reason){

    }

    @Override
    public final void onRenderedFirstFrame() {

    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public final void onSeekBackIncrementChanged(long seekBackIncrementMs) {

    }

    @Override
    public final void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {

    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {

    }

    /**
     * Opening needs both the bookId and online extras. An intent that also carries resume opens
     * the book and then calls play again.
     */
    @Override
    public final int onStartCommand(Intent i, int flags, int startId) {
        // The notification's buttons send media button intents, which the session handles.
        if (i != null && Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())) return super.onStartCommand(i, flags, startId);
        boolean bookOnline;
        int bookID;
        // Shown before the extras are handled so the notification has content at once; play or
        // onMediaItemTransition replaces it later.
        sessionHolder.show(2, "МДС", "Выберете книгу");

        if (i != null) {
            if (i.hasExtra("bookId") && i.hasExtra("online")) {
                bookID = i.getIntExtra("bookId", 0);
                bookOnline = i.getBooleanExtra("online", true);
                logger.log("MDS_Player", "onStartCommand: bookId=" + bookID);
                openBook(bookID, bookOnline);
            }
            if (i.hasExtra("resume")) {
                logger.log("MDS_Player", "onStartCommand: resume");
                // With a player, resume just calls play, which returns early after setting the
                // volume if the player is already playing. Without one, the last saved book and
                // mode are opened.
                if(exoPlayer != null) play();
                else {
                    bookID = Helper.getPr().getInt("lastBookId", 1334);
                    bookOnline = Helper.getPr().getBoolean("lastBookOnline", true);
                    openBook(bookID, bookOnline);
                }
            }
        } else logger.log("MDS_Player", "onStartCommand: no extra!");

        // If the process is killed, the service restarts with the last intent delivered again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // The service keeps running while a session's player is playing. Otherwise it pauses the
        // players and stops itself.
        if (isPlaybackOngoing()) return;
        pauseAllPlayersAndStopSelf();
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason){

    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {

    }

    @Override
    public final void onTracksChanged(Tracks tracks) {

    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {

    }

    @Override
    public final void onVolumeChanged(float volume) {

    }




    /**
     * The previous book is stopped, and so saved, before exoPlayer.stop() and the new item. If the
     * item cannot be built, the player is left stopped with nothing new loaded.
     */
    public final void openBook(int bookID, boolean bookOnline) {
        logger.log("MDS_Player", String.format(Locale.getDefault(), "Player.open(%d,%b)",bookID,bookOnline));

        if (exoPlayer == null) initPlayer();
        else {
            stopPlayback();
            exoPlayer.stop();
        }

        MediaItem sourceToPlay = buildMediaItem(bookID, bookOnline);
        if(sourceToPlay != null) {
            exoPlayer.setMediaItem(sourceToPlay);
            long seek = getResumePosition(bookID);

            // Seeking before prepare sets where loading starts. A book with no progress or marked
            // read starts at 0.
            if (seek > 0) exoPlayer.seekTo(seek);
            else exoPlayer.seekTo(0);
            exoPlayer.prepare();
            play();
        }
    }

    /**
     * Does nothing without a player. The volume is applied even if already playing, and the rest
     * is skipped when exoPlayer.getPlayWhenReady() is true. currentBook must be set by the last line.
     */
    public final void play(){
        logger.log("MDS_Player", "Player play()");

        if (exoPlayer == null) return;

        // getVolume loads the saved "volume" value the first time.
        exoPlayer.setVolume(volumeState.getVolume());

        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) return;

        sessionHolder.hide();
        logger.log("MDS_Player", "start: current position is " + getCurrentPosition());
        exoPlayer.setPlayWhenReady(true);

        logger.log("Player setupHandler()");

        progressHandler.removeCallbacks(progressUpdater);
        // The first tick comes after 333 ms, then one every second.
        progressHandler.postDelayed(progressUpdater, 333);
        setAutoSave(true);
        broadcastPlaying(true);
        sessionHolder.show(3, currentBook.author, currentBook.name);
    }

    /**
     * Called by VolumeControl.
     */
    public final void setVolume(float volume) {
        // Before the player exists the value is dropped; play applies the stored volume later.
        if (exoPlayer != null) exoPlayer.setVolume(volume);
    }


    /** @noinspection deprecation*/
    public final MediaItem buildMediaItem(int bookId, boolean online) {
        // A downloaded book plays from local storage whatever online says; otherwise the first URL
        // is used. The bookId and online extras are read back by onMediaItemTransition. Returns
        // null after a FileNoFound, with a toast, or any other error, which is logged and sent to
        // Crashlytics outside dev builds; openBook then loads nothing.
        try {
            Book book = new Book(bookId);
            if(book.downloaded) online = false;

            Uri folder = Uri.parse(online ? book.getFirstUrl() : book.getSDPath());

            Bundle extras = new Bundle();
            extras.putInt("bookId", bookId);
            extras.putBoolean("online", online);

            MediaMetadata metadata = new MediaMetadata.Builder()
                    .setTitle(book.name)
                    .setArtist(book.author)
                    .setExtras(extras)
                    .build();

            return new MediaItem.Builder()
                    .setMediaId(String.valueOf(bookId))
                    .setUri(folder)
                    .setMediaMetadata(metadata)
                    .build();
        }
        catch (Book.FileNoFound mf) {
            logger.log("MDS_Player", "Player: FileNoFound " + mf.getMessage());
            Helper.toast(mf.getMessage(), Toast.LENGTH_LONG);
            return null;
        }
        catch (Exception e) {
            logger.log("MDS_Player", "Player: Error resolving media item " + e.getMessage());
            if (!Helper.getVersion().contains("dev")) com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }


    /**
     * Message 0 from setAutoSave: saves the position and schedules the next save.
     */
    public final Handler.Callback delayedSaver = msg -> {
        savePosition();
        // setAutoSave reads forceSave again, so turning the preference off ends the loop after
        // this save.
        setAutoSave(true);
        return true;
    };

    /**
     * Needs a current book and a player. Completion is checked first: with a known duration and at
     * most secsBeforeEnd seconds left, the book is marked read, the list is rebuilt,
     * currentBook.delete() runs for a downloaded book when removeAfter is set, and
     * bookMarkCompleted is broadcast, all without storing a position. Otherwise a position above 0
     * is stored as progress in ms.
     */
    public final void savePosition() {
        if (currentBook != null && exoPlayer != null) {
            int state = exoPlayer.getPlaybackState();
            logger.log("MDS_Player", "Player.save() state: "+ state);

            boolean isCompleted = false;
            if (exoPlayer == null) {
                logger.log("MDS_Player", "chIsCompleted: exoPlayer is null");
            } else {
                long currentPosition = getCurrentPosition();
                long duration = exoPlayer.getDuration();

                // An unknown duration never marks a book completed.
                if (duration == C.TIME_UNSET || duration <= 0) {
                    logger.log("MDS_Player", "chIsCompleted: duration is unset or 0 ("+duration+")");
                } else {
                    String secsBeforeEndStr = Helper.getPr().getString("secsBeforeEnd", "60");
                    int secsBeforeEnd = Integer.parseInt(Objects.requireNonNull(secsBeforeEndStr)) * 1000;
                    long diff = duration - currentPosition;
                    // Example: duration 3600000, position 3560000 and secsBeforeEnd "60" give diff
                    // 40000 <= 60000, so the book counts as completed. At position 3500000 the
                    // diff of 100000 exceeds the limit, so progress is saved instead.
                    isCompleted = diff <= secsBeforeEnd;
                    logger.log("MDS_Player", "chIsCompleted: res=" + isCompleted
                            + ", book=" + (currentBook != null ? currentBook.name : "null")
                            + ", pos=" + currentPosition
                            + ", dur=" + duration
                            + ", diff=" + diff
                            + ", limit=" + secsBeforeEnd
                    );
                }
            }
            if(isCompleted){
                logger.log("MDS_Player", "Player.save() book completed");
                logger.log("MDS_Player", "Player.bookMarkCompleted()");
                currentBook.setRead(true);
                logger.log("Player rebuildListView()");
                Helper.rebuildListView();

                if(Helper.getPr().getBoolean("removeAfter", false) && currentBook.downloaded) {
                    currentBook.delete();
                }
                sendBroadcast(new Intent("ru.mirilia.mds.bookMarkCompleted"));
                return;
            }
            else {
                long pos = getCurrentPosition();
                logger.log("MDS_Player", "Player.save() "+ pos);
                // A position of 0 leaves the stored progress as it was, so a player stopped at the
                // start does not wipe it.
                if(pos > 0) {
                    currentBook.setProgress((int) pos);
                }
            }
        }
    }

    /**
     * Limited to this app's package. pos and duration are attached only when state is true, and
     * duration is C.TIME_UNSET while unknown; a call with true needs a live exoPlayer.
     */
    public final void broadcastPlaying(boolean state) {
        Intent i = new Intent("ru.mirilia.mds.playing");
        i.putExtra("playing", state);

        i.setPackage(Helper.getPackageName());
        if(state) {
            i.putExtra("pos", getCurrentPosition());
            i.putExtra("duration", exoPlayer.getDuration());
        }
        sendBroadcast(i);
    }


    /**
     * Order matters: the position is saved before autosave and progress updates are cancelled. The
     * notification is removed with foreground, and sessionHolder.foreground is cleared last.
     */
    public final void stopPlayback(){
        logger.log("Player stop()");
        if(exoPlayer == null) return;
        // Listeners hear playing=false before the save and the cleanup.
        broadcastPlaying(false);
        // Cleared in every state, also at the end of a book, so that the next play starts the
        // progress updates, the saves and the notification again.
        if(exoPlayer.getPlayWhenReady()) exoPlayer.setPlayWhenReady(false);

        savePosition();
        setAutoSave(false);
        progressHandler.removeCallbacks(progressUpdater);
        // Removes the foreground notification. STOP_FOREGROUND_REMOVE exists from API 24; older
        // versions use the boolean overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(Service.STOP_FOREGROUND_REMOVE); //Android 7.0 or above
        else stopForeground(true);

        sessionHolder.foreground = false;
    }
}
