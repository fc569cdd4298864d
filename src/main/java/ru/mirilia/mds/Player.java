package ru.mirilia.mds;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.a0;
import androidx.media3.common.b0;
import androidx.media3.common.c0;
import androidx.media3.common.f0;
import androidx.media3.common.h1;
import androidx.media3.common.k0;
import androidx.media3.common.l0;
import androidx.media3.common.p1;
import androidx.media3.common.r0;
import androidx.media3.common.u0;
import androidx.media3.common.util.n0;
import androidx.media3.common.v0;
import androidx.media3.common.w0;
import androidx.media3.common.x0;
import androidx.media3.common.y0;
import androidx.media3.datasource.x;
import androidx.media3.exoplayer.i0;
import androidx.media3.exoplayer.z;
import androidx.media3.session.b3;
import androidx.media3.session.c2;
import androidx.media3.session.c3;
import androidx.media3.session.d0;
import androidx.media3.session.d3;
import androidx.media3.session.e0;
import androidx.media3.session.legacy.j0;
import androidx.media3.session.n1;
import androidx.media3.session.o1;
import androidx.media3.session.s1;
import androidx.media3.session.w1;
import androidx.media3.session.x1;

import com.google.android.gms.ads.internal.util.h0;
import com.google.android.gms.internal.measurement.z3;
import com.google.android.gms.measurement.internal.p3;
import com.google.common.collect.q0;
import com.google.common.collect.s0;
import com.google.common.collect.z1;
import com.google.firebase.crashlytics.internal.model.t1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class Player extends Service implements w0 {
    public final Object      sessionLock = new Object();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by session.a.i_2 and always accessed under sessionLock.
     */
    public final androidx.collection.f sessionMap = new androidx.collection.f(0);

    public ru.mirilia.mds.tools.AppLogger logger;
    public i0         exoPlayer;
    public SkipForwardingPlayer playbackController;
    public o1 mediaSession;
    public d3 libraryStub;
    public Book currentBook;
    public Handler saveHandler;
    public androidx.browser.customtabs.j sessionHolder;
    public ru.mirilia.mds.tools.VolumeState volumeState;
    public final Handler progressHandler = new Handler(Looper.getMainLooper());
    public static final int DEFAULT_FLAGS = 0;

    public h0 headsetReceiver;
    public boolean bookEnded; // true once the end of the current book has been handled

    public final c3 sessionCallback = new c3(this);
    public c2 sessionManager;
    public androidx.appcompat.app.j notificationProvider;

    public long bookStartMillis;


    public final p3 progressUpdater = new p3(13, this);

    /**
     * Returns 0 when there is no saved position, when read state is 1, or when anything throws,
     * including an unparseable plrSeekBack setting.
     */
    public static long getResumePosition(int bookId) {
        try {
            Book book = new Book(bookId);
            if (book.getPosition() <= 0 || book.getReadState() == 1) {
                return 0;
            }

            // Отматываем сохранённую позицию назад на plrSeekBack секунд
            long res = book.getPosition();
            long moveBack = Long.parseLong(ru.mirilia.mds.tools.AppSettings.getPrefs().getString("plrSeekBack", "10"));
            // Example: a saved 95000 ms with plrSeekBack "10" gives 85000 ms. A saved 4000 ms
            // would go negative and is clamped to 0 on the next line.
            res -= moveBack * 1000L;
            if (res < 0) res = 0;
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The session must be non-null and not yet released. Registering the same instance again is
     * allowed, but a different session with the same id fails the check.
     */
    public final void registerSession(o1 session) {
        t1.s(session, "session must not be null");
        t1.n("session is already released", !session.a.k());
        o1 addedSession;
        synchronized (this.sessionLock) {
            addedSession = (o1) this.sessionMap.get(session.a.i_2);
            t1.n(
                    "Session ID should be unique",
                    addedSession == null || addedSession == session);
            this.sessionMap.put(session.a.i_2, session);
        }

        // Only a first registration posts the b3 task, so re-registering does not repeat it.
        if (addedSession == null) {
            n0.N(this.mainHandler, new b3(this, session, 0));
        }
    }

    /**
     * Periodic saving runs only when forceSave is on: message 0 goes to saveHandler after 15000
     * ms. Stopping clears every pending message and callback on that handler.
     */
    public final void setAutoSave(boolean start) {
        logger.log("MDS_Player", "Set autoSave "+start);
        if(start) {
            boolean force = ru.mirilia.mds.tools.AppSettings.sharedPrefs.getBoolean("forceSave", false);
            if(force) saveHandler.sendEmptyMessageDelayed(0, 15000L);
        } else saveHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Tries to create the session first and skips saving if that fails. commit writes
     * synchronously. currentBook must be non-null.
     */
    public final void saveLastBook() {
        if(mediaSession == null) initMediaSession();
        if(mediaSession == null) return;
        ru.mirilia.mds.tools.AppSettings.getPrefs().edit().putInt("lastBookId", currentBook.id).commit();
    }

    public final long getCurrentPosition() {
        if(exoPlayer == null) return 0;
        return Math.max(0, exoPlayer.c1());
    }

    /**
     * Created lazily and must not be called before onCreate attaches the base context. The builder
     * is marked used once the factory is built, and the notification provider is created only
     * once.
     */
    public final c2 getSessionManager() {
        if (sessionManager == null) {
            t1.s(getBaseContext(), "Accessing service context before onCreate()");

            Context applicationContext = getApplicationContext();
            androidx.media3.common.audio.e providerBuilder = new androidx.media3.common.audio.e(applicationContext);
            t1.w(!providerBuilder.c);
            androidx.media3.session.n notificationFactory = new androidx.media3.session.n(providerBuilder);
            providerBuilder.c = true;

            if (this.notificationProvider == null) {
                this.notificationProvider = new androidx.appcompat.app.j(5, this);
            }
            sessionManager =
                    new c2(
                            this,
                            notificationFactory,
                            this.notificationProvider);
        }
        return sessionManager;
    }

    /**
     * A copy taken under the lock, so callers iterate without holding it and are unaffected by
     * later register or unregister calls.
     */
    public final ArrayList getSessions() {
        ArrayList sessionList;
        synchronized (this.sessionLock) {
            sessionList = new ArrayList(this.sessionMap.values());
        }
        return sessionList;
    }

    /**
     * Idempotent. The player is created first because the session wraps playbackController. On
     * failure, mediaSession stays null and the user sees a toast.
     */
    public final void initMediaSession() {
        if(mediaSession != null) return;
        initPlayer2();

        try {
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            mediaSession = new n1(this, playbackController, sessionCallback).a();

            sessionHolder = new androidx.browser.customtabs.j(0);
            sessionHolder.b = false;
            sessionHolder.d_2 = mediaSession;
            sessionHolder.e = this;
        } catch (Exception e) {
            logger.log("MDS_Player", "Exception in initMediaSession!");
            if(!ru.mirilia.mds.tools.AppSettings.getVersion().contains("dev")) com.google.firebase.crashlytics.b.a().b(e);
            Toast.makeText(this, "Ошибка создании МедиаСессии. Сообщите, пожалуйста, разработчикам как получилось", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Idempotent. The step setting is in seconds: "15" gives 15000 ms, written to both builder
     * fields. A step of 0 fails the positivity checks.
     */
    public final void initPlayer2() {
        if(exoPlayer != null) return;
        logger.logStep("initPlayer()");

        long moveStep = Integer.parseInt(ru.mirilia.mds.tools.AppSettings.getPrefs().getString("moveStep", "15")) * 1000;
        androidx.media3.exoplayer.m timelineHolder = new androidx.media3.exoplayer.m(this);

        t1.o(moveStep > 0L);
        t1.w(!timelineHolder.y);
        timelineHolder.n = moveStep;
        t1.o(moveStep > 0L);
        t1.w(!timelineHolder.y);
        timelineHolder.o_2 = moveStep;
        exoPlayer = timelineHolder.a();

        exoPlayer.n_2.a(this);

        androidx.media3.common.d audioAttributes1 = new androidx.media3.common.d(1, 0, 1, 1, 0, false, true);
        i0 exoPlayer2 = this.exoPlayer;
        exoPlayer2.Y(audioAttributes1, true);

        // Built last so that it wraps the fully configured player.
        playbackController = new SkipForwardingPlayer(this,exoPlayer);
    }

    public final boolean hasSession(o1 session) {
        boolean containsKey;
        synchronized (this.sessionLock) {
            containsKey = this.sessionMap.containsKey(session.a.i_2);
        }
        return containsKey;
    }

    /**
     * The current book is stopped and its position saved first. A next book opens only when the
     * queue is enabled and holds more than one id. Example: [12, 40, 7] becomes [40, 7], is saved,
     * and 40 opens. With one entry or none, nothing opens.
     */
    public final void openNextBook() {
        stopPlayback();

        ru.mirilia.mds.tools.Analytics savedBooks = ru.mirilia.mds.tools.Analytics.instance;
        ArrayList<Integer> bookIDs = (ArrayList<Integer>) savedBooks.bookIds;
        int nextBookID = 0;
        if (ru.mirilia.mds.tools.AppSettings.isQueueEnabled() && bookIDs.size() > 1) {
            // The finished head is removed and persisted before the new head is read.
            bookIDs.remove(0);
            savedBooks.save();
            nextBookID = bookIDs.get(0);
        }


        int finBookID = nextBookID;
        if (finBookID != 0) {
            ArrayList<String> playFiles = new ArrayList<>();
            String[] columns = {"_id", "name", "author", "downloaded", "read", "favorite", "size", "bites",
                    "radioStation", "readedAt", "rating"
            };
            String selection = "_id = ?";
            String[] selectionArgs = {String.valueOf(finBookID)};
            Cursor cursor = Book.db.query("books", columns, selection, selectionArgs, null, null, null);

            boolean downloaded = false;
            // Only the downloaded flag from this row affects what follows. A missing row leaves it
            // false, and the book is then opened online.
            if (cursor.moveToFirst()) {
                int _ID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String author = cursor.getString(cursor.getColumnIndexOrThrow("author"));
                downloaded = cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) == 1;
                int read = cursor.getInt(cursor.getColumnIndexOrThrow("read"));
                int favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));
                String size = cursor.getString(cursor.getColumnIndexOrThrow("size"));
                int bites = cursor.getInt(cursor.getColumnIndexOrThrow("bites"));
                String radioStation = cursor.getString(cursor.getColumnIndexOrThrow("radioStation"));
                String readedAt = cursor.getString(cursor.getColumnIndexOrThrow("readedAt"));
                int rating = cursor.getInt(cursor.getColumnIndexOrThrow("rating"));
                String readedDate = "";
                if (readedAt.contains(" ")) {
                    readedDate = readedAt.split("\\s")[0];
                }
            }
            else {
                cursor.close();
            }
            cursor.close();


            columns = new String[] {"url"};
            selection = "recordId = ?";
            selectionArgs = new String[]{String.valueOf(finBookID)};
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
            openBook(finBookID, online);
        }
    }

    /**
     * Other actions, a null intent or action, and a call before the media session exists all
     * return null.
     */
    public final IBinder bindSession(Intent intent) {
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        if (action == null) {
            return null;
        }
        if ("androidx.media3.session.MediaSessionService".equals(action)) {
            return libraryStub;
        }
        if (!"android.media.browse.MediaBrowserService".equals(action)) {
            return null;
        }
        if (TextUtils.isEmpty("android.media.session.MediaController")) {
            okio.c.k("packageName should be nonempty");
            return null;
        }
        Bundle rootHints = Bundle.EMPTY;
        if (mediaSession == null) {
            return null;
        }
        o1 session = this.mediaSession;
        // bindSession can run on every bind, which is why registerSession tolerates the same
        // session again.
        registerSession(session);
        w1 sessionImpl = session.a;
        s1 browserService;
        // Created under the session's lock, so concurrent binds share the single instance stored
        // in w_2.
        synchronized (sessionImpl.a) {
            if (sessionImpl.w_2 == null) {
                androidx.media3.session.legacy.n0 token =
                        ((j0) sessionImpl.h.m.c_3).c;

                s1 newBrowserService = new s1(sessionImpl);
                newBrowserService.c(token);
                sessionImpl.w_2 = newBrowserService;
            }
            browserService = sessionImpl.w_2;
        }
        return browserService.onBind(new Intent("android.media.browse.MediaBrowserService"));
    }

    /** @noinspection deprecation*/
    @Override
    public final IBinder onBind(Intent intent) {
        // This is a media3 SessionService or a legacy MediaBrowserService.
        if (intent == null) {
            return null;
        }
        // Library binds get the stub directly and never reach bindSession.
        if ("androidx.media3.session.MediaLibraryService".equals(intent.getAction())) {
            return libraryStub;
        }
        return bindSession(intent);
    }

    /**
     * super.onCreate runs here, not in onCreate. The stub must exist before any bind, because
     * onBind returns it.
     */
    public final void onCreateService() {
        super.onCreate();
        d3 serv = new d3(this);
        this.libraryStub = serv;
    }

    /**
     * Also runs super.onDestroy. libraryStub is nulled, so any later onBind for the library action
     * returns null.
     */
    public final void onDestroyService() {
        super.onDestroy();
        c2 service = this.sessionManager;
        if (service != null) {
            service.a();
        }
        d3 serviceImpl = this.libraryStub;
        if (serviceImpl != null) {
            serviceImpl.b_3.clear();
            serviceImpl.c.removeCallbacksAndMessages(null);
            Iterator it = serviceImpl.d.iterator();
            while (it.hasNext()) {
                z3.k((androidx.media3.session.p) it.next());
            }
            serviceImpl.d.clear();
            this.libraryStub = null;
        }
    }

    /**
     * Drops foreground and cancels notification 1001 unless this service holds the session and
     * service.d(session) is true. Otherwise it builds an update for that session.
     */
    public final void updateNotification(o1 session, boolean startInForegroundRequired) {
        final int startId;
        s0 mediaButtons;
        final c2 service = getSessionManager();
        if (!service.b_3.hasSession(session) || !service.d(session)) {
            int sdk = Build.VERSION.SDK_INT;
            Service b_3 = service.b_3;
            // 1 is the platform's STOP_FOREGROUND_REMOVE flag for the int overload available from
            // API 24.
            if (sdk >= 24) {
                b_3.stopForeground(1);
            } else {
                b_3.stopForeground(true);
            }
            service.l = false;

            if (service.k != null) {
                service.d.b.cancel(null, 1001);
                // The counter is bumped in both branches. The update posted below carries the
                // value taken here as startId.
                service.j++;
                service.k = null;
            }
        } else {
            startId = ++service.j;

            e0 mediaController = service.b(session);
            mediaController.g();
            d0 controllerState = mediaController.d_2;
            if (controllerState.c()) {
                mediaButtons = controllerState.d();
            } else {
                // Without controller state, the media button list is empty.
                q0 emptyItr = s0.c;
                mediaButtons = z1.f;
            }

            z onNotificationReady = new z(service, startId, session, 4);
            // The looper comes from the session's player, so the update runs on that player's
            // thread.
            n0.N(new Handler(((y0) session.a.t.b).j1()), new x1(0, service, session, mediaButtons, onNotificationReady, startInForegroundRequired));
        }
    }

    @Override
    public final void onAudioAttributesChanged(androidx.media3.common.d audioAttributes) {

    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {

    }

    @Override
    public final void onAvailableCommandsChanged(u0 availableCommands) {

    }

    @Override
    public final void onCreate(){
        // This comes first so libraryStub exists. The logger must be set before initMediaSession,
        // which logs on failure.
        onCreateService();
        logger = ru.mirilia.mds.tools.AppLogger.instance;
        logger.log("MDS_Player", "onCreate()");
        initMediaSession();

        // The VolumeState instance is shared across service restarts. Volume -1 means not yet
        // loaded, and play2 replaces it with the saved "volume" value.
        if(ru.mirilia.mds.tools.VolumeState.instance == null) {
            ru.mirilia.mds.tools.VolumeState volumeState = new ru.mirilia.mds.tools.VolumeState();
            volumeState.player = null;
            volumeState.volume = (float) -1.0;

            ru.mirilia.mds.tools.VolumeState.instance = volumeState;
        }
        volumeState = ru.mirilia.mds.tools.VolumeState.instance;
        volumeState.player = this;

        // Handler(Callback) uses the calling thread's looper. onCreate runs on the main thread, so
        // delayed saves run there.
        saveHandler = new Handler(delayedSaver);
        headsetReceiver = new h0(4);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
        // This registration is undone by unregisterReceiver in onDestroy.
        androidx.core.app.c.i(this, headsetReceiver, intentFilter, null, 2);
    }

    @Override
    public final void onCues(androidx.media3.common.text.c cueGroup) {

    }

    @Override
    public final void onCues(List cues) {

    }

    /**
     * Progress updates are cancelled and playback stopped, which saves the position, before the
     * player is released. The session is removed from o1.c under o1.b before it is released, and
     * any failure there is ignored.
     */
    @Override
    public final void onDestroy(){
        logger.logStep("Player onDestroy()");

        sessionHolder.g();

        if (exoPlayer != null) {
            try{
                logger.log("MDS_Player", "Player releaseMP()");
                progressHandler.removeCallbacks(progressUpdater);
                stopPlayback();
                exoPlayer.q();
                exoPlayer = null;
                playbackController = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(mediaSession != null) {
            try {
                synchronized (o1.b) {
                    o1.c.remove(mediaSession.a.i_2);
                }
                mediaSession.a.y();
            } catch (Exception e) {}
            mediaSession = null;
        }

        sessionHolder.g();

        unregisterReceiver(headsetReceiver);
        // Leaves the shared VolumeState without a reference to this destroyed service.
        volumeState.player = null;
        // This must stay last, because it calls super.onDestroy and drops the library stub.
        onDestroyService();
    }

    @Override
    public final void onDeviceInfoChanged(androidx.media3.common.j deviceInfo) {

    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {

    }

    @Override
    public final void onEvents(y0 player, v0 events) {
        //log events
        StringBuilder sb = new StringBuilder();
        androidx.media3.common.o eventFlags = events.a;
        for (int i = 0; i < eventFlags.a.size(); i++) {
            sb.append(eventFlags.b(i)).append(',');
        }
        logger.log("MDS_Player", "onEvents " + sb);

        if (eventFlags.a.get(4) || eventFlags.a.get(7)) {
            onPlaybackStateChanged(player.I());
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
     * Reads the extras written by buildMediaItem. Items without a positive bookId are ignored. If
     * Book construction throws, the previous currentBook stays.
     */
    @Override
    public final void onMediaItemTransition(MediaItem mediaId, int discontinuityReason){
        if (mediaId == null || mediaId.d.I == null) return;
        BaseBundle bun = mediaId.d.I;
        int bookId = bun.getInt("bookId", -1);
        boolean online = bun.getBoolean("online", true);
        if(bookId > 0) {
            try {
                currentBook = new Book(bookId);
                bookStartMillis = System.currentTimeMillis();
                saveLastBook();
                sessionHolder.o(3, currentBook.author, currentBook.name);
            } catch (Exception ex) {
                logger.log("MDS_Player", "Error in onMediaItemTransition: "+ex.getMessage());
            }
        }
    }

    @Override
    public final void onMediaMetadataChanged(l0 mediaMetadata) {

    }

    @Override
    public final void onMetadata(androidx.media3.common.n0 metadata) {

    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (exoPlayer != null) {
            onPlaybackStateChanged(exoPlayer.I());
        }
    }

    @Override
    public final void onPlaybackParametersChanged(androidx.media3.common.s0 playbackParameters) {

    }

    /**
     * Handling can arrive from onEvents, onPlayWhenReadyChanged and onPlayerError, so repeated
     * calls with the same state must be harmless. bookEnded keeps the end branch to one run per
     * book.
     */
    @Override
    public final void onPlaybackStateChanged(int playbackState){
        if(mediaSession == null || exoPlayer == null) return;

        // Map the player state to the state shown by the session
        int sessionState;
        // Mapping: 1 goes to 0, 2 goes to 6, 3 goes to 3 or 2 depending on exoPlayer.Q(), 4 goes
        // to 1, and anything else goes to 0. These values go to sessionHolder.o and to nothing
        // else.
        if (playbackState == 1) sessionState = 0;
        else if (playbackState == 2) sessionState = 6;
        else if (playbackState == 3) {
            boolean playing = exoPlayer.Q();
            sessionState = playing ? 3 : 2;
            if (playing) {
                ru.mirilia.mds.tools.AppSettings.getPrefs().edit().putInt("lastDuration", (int) exoPlayer.getDuration()).apply();
                saveLastBook();
                // Cleared here so that a later reach of state 4 runs the end-of-book branch again.
                bookEnded = false;
                exoPlayer.getDuration();
            }
            else {
                // Reaching state 3 while not playing saves the position.
                savePosition();
            }

        } else if (playbackState == 4) {
            if(!bookEnded) {
                bookEnded = true;
                logger.log("MDS_Player", "Player.bookEnd()");
                // Stops, and so saves, before openNextBook replaces the item.
                stopPlayback();
                logger.logStep("Player rebuildListView()");
                ru.mirilia.mds.tools.AppSettings.rebuildListView();
                sendBroadcast(new Intent("ru.mirilia.mds.playEnd"));
                openNextBook();
            }
            sessionState = 1;
        } else {
            sessionState = 0;
        }

        // Broadcast a updateUi to the media session
        if (currentBook != null)
            sessionHolder.o(sessionState, currentBook.author, currentBook.name);

        // Sent on every call, even when the state did not change.
        Intent stateIntent = new Intent("ru.mirilia.mds.playState");
        stateIntent.putExtra("state", exoPlayer != null && exoPlayer.Q());
        sendBroadcast(stateIntent);
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    /**
     * Nothing is rethrown. Errors only refresh state and get logged.
     */
    @Override
    public final void onPlayerError(r0 error){
        onPlaybackStateChanged(exoPlayer.I());
        Throwable loaderError = error.getCause();
        if(loaderError instanceof x) {
            Throwable error1 = (x) loaderError;
            if (error1 instanceof androidx.media3.datasource.z) {
                Throwable error2 = (androidx.media3.datasource.z) error1;
                logger.log("MDS_Player", error2.getMessage());
                return;
            }
            loaderError = error1.getCause();
            if(loaderError != null) logger.log("MDS_Player", loaderError.getMessage());
        }
    }

    @Override
    public final void onPlayerErrorChanged(r0 playbackError) {

    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public final void onPlaylistMetadataChanged(l0 mediaMetadata) {

    }

    @Override
    public final void onPositionDiscontinuity(int reason) {

    }

    @Override
    public final void onPositionDiscontinuity(x0 oldPosition, x0 newPosition, int reason){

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
     * the book and then calls play2 again.
     */
    @Override
    public final int onStartCommand(Intent i, int flags, int startId) {
        boolean bookOnline;
        int bookID;
        sessionHolder.o(2, "МДС", "Выберете книгу");

        if (i != null) {
            if (i.hasExtra("bookId") && i.hasExtra("online")) {
                bookID = i.getIntExtra("bookId", 0);
                bookOnline = i.getBooleanExtra("online", true);
                logger.log("MDS_Player", "onStartCommand: bookId=" + bookID);
                openBook(bookID, bookOnline);
            }
            if (i.hasExtra("resume")) {
                logger.log("MDS_Player", "onStartCommand: resume");
                if(exoPlayer != null) play2();
                else {
                    // Used when no player exists yet, for example after the service is recreated.
                    bookID = ru.mirilia.mds.tools.AppSettings.getPrefs().getInt("lastBookId", 1334);
                    bookOnline = ru.mirilia.mds.tools.AppSettings.getPrefs().getBoolean("lastBookOnline", true);
                    openBook(bookID, bookOnline);
                }
            }
        } else logger.log("MDS_Player", "onStartCommand: no extra!");

        // 3 is START_REDELIVER_INTENT: if the process is killed, the service restarts with the
        // last intent delivered again.
        return 3;
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // The service keeps running when the flag l is set and any session's player is playing.
        // Otherwise it releases the manager, calls p0(false) on each player, and stops itself.
        if (getSessionManager().l) {
            ArrayList sessions = getSessions();
            for (int i = 0; i < sessions.size(); i++) {
                if (((y0) ((o1) sessions.get(i)).a.t.b).isPlaying()) {
                    return;
                }
            }
        }

        getSessionManager().a();
        ArrayList sessions = getSessions();
        for (int i = 0; i < sessions.size(); i++) {
            ((y0) ((o1) sessions.get(i)).a.t.b).p0(false);
        }
        stopSelf();
    }

    @Override
    public final void onTimelineChanged(h1 timeline, int reason){

    }

    @Override
    public final void onTrackSelectionParametersChanged(androidx.media3.common.n1 parameters) {

    }

    @Override
    public final void onTracksChanged(p1 tracks) {

    }

    @Override
    public final void onVideoSizeChanged(androidx.media3.common.s1 videoSize) {

    }

    @Override
    public final void onVolumeChanged(float volume) {

    }



    /**
     * An IllegalStateException is rethrown below API 31, or when androidx.core.graphics.f.x
     * rejects it. Otherwise it is logged, the task is posted to the main handler, and the method
     * returns false instead of throwing.
     */
    public final boolean startForegroundSafely(o1 session, boolean startInForegroundRequired) {
        try {
            c2 sessionManager = getSessionManager();
            // The manager's answer, not the caller's flag, decides how the notification is
            // updated.
            boolean foregroundStarted = sessionManager.c(startInForegroundRequired);
            updateNotification(session, foregroundStarted);
            return true;
        } catch (IllegalStateException e) {
            if (Build.VERSION.SDK_INT < 31 || !androidx.core.graphics.f.x(e)) {
                throw e;
            }

            androidx.media3.common.util.b.e("MSessionService", "Failed to start foreground", e);

            androidx.activity.m task = new androidx.activity.m(24, this);
            Handler handler = this.mainHandler;
            handler.post(task);

            return false;
        }
    }

    /**
     * The previous book is stopped, and so saved, before exoPlayer.R() and the new item. If the
     * item cannot be built, the player is left stopped with nothing new loaded.
     */
    public final void openBook(int bookID, boolean bookOnline) {
        logger.log("MDS_Player", String.format(Locale.getDefault(), "Player.open(%d,%b)",bookID,bookOnline));

        if (exoPlayer == null) initPlayer2();
        else {
            stopPlayback();
            exoPlayer.R();
        }

        MediaItem sourceToPlay = buildMediaItem(bookID, bookOnline);
        if(sourceToPlay != null) {
            exoPlayer.x0(sourceToPlay);
            long seek = getResumePosition(bookID);

            i0 obj = exoPlayer;
            // Both branches seek, so an item never starts from a position left by the previous
            // book.
            if (seek > 0) obj.u(seek);
            else obj.u(0);
            exoPlayer.prepare();
            play2();
        }
    }

    /**
     * Does nothing without a player. The volume is applied even if already playing, and the rest
     * is skipped when exoPlayer.Q() is true. currentBook must be set by the last line.
     */
    public final void play2(){
        logger.log("MDS_Player", "Player play()");

        if (exoPlayer == null) return;

        ru.mirilia.mds.tools.VolumeState volumeState = this.volumeState;
        if (volumeState.volume == (float) -1) {
            volumeState.volume = ru.mirilia.mds.tools.AppSettings.getPrefs().getFloat("volume", 1.0f);

        }
        exoPlayer.setVolume(volumeState.volume);

        if (exoPlayer != null && exoPlayer.Q()) return;

        sessionHolder.g();
        logger.log("MDS_Player", "start: current position is " + getCurrentPosition());
        exoPlayer.p0(true);

        logger.logStep("Player setupHandler()");

        progressHandler.removeCallbacks(progressUpdater);
        // The progress updater restarts 333 ms after play. Removing it first keeps only one
        // pending copy.
        progressHandler.postDelayed(progressUpdater, 333);
        setAutoSave(true);
        broadcastPlaying(true);
        sessionHolder.o(3, currentBook.author, currentBook.name);
    }

    /**
     * The session must be registered, or the check fails. Removal posts b3 with 1 on the main
     * handler.
     */
    public final void unregisterSession(o1 session) {
        t1.s(session, "session must not be null");
        synchronized (this.sessionLock) {
            boolean containsKey = this.sessionMap.containsKey(session.a.i_2);
            t1.n("session not found", containsKey);
            this.sessionMap.remove(session.a.i_2);
        }
        n0.N(this.mainHandler, new b3(this, session, 1));
    }

    /** @noinspection deprecation*/
    public final MediaItem buildMediaItem(int bookId, boolean online) {
        try {
            Book book = new Book(bookId);
            if(book.downloaded) online = false;

            Uri folder = Uri.parse(online ? book.getUrl() : book.getLocalPath());

            Bundle extras = new Bundle();
            extras.putInt("bookId", bookId);
            extras.putBoolean("online", online);

            k0 mediaMetadataBuilder = new k0();
            mediaMetadataBuilder.a = book.name;
            mediaMetadataBuilder.b = book.author;
            mediaMetadataBuilder.H = extras;
            l0 metadata = new l0(mediaMetadataBuilder);

            a0 drmBuilder = new a0();
            t1.w((Uri) drmBuilder.e == null || (UUID) drmBuilder.d != null);
            MediaItem src = new MediaItem(
                    String.valueOf(bookId),
                    new androidx.media3.common.z(new androidx.media3.common.x()),
                    folder != null ? new androidx.media3.common.e0(folder, null, (UUID) drmBuilder.d != null ? new b0(drmBuilder) : null, null, Collections.EMPTY_LIST, null, z1.f, -9223372036854775807L) : null,
                    new androidx.media3.common.d0(new c0()),
                    metadata,
                    f0.d
            );

            return src;
        }
        catch (MissingFileException mf) {
            logger.log("MDS_Player", "Player: FileNoFound " + mf.getMessage());
            // A missing file is shown to the user. Other errors are reported to Crashlytics except
            // in builds whose version contains "dev".
            ru.mirilia.mds.tools.AppSettings.showMessage(mf.getMessage());
            return null;
        }
        catch (Exception e) {
            logger.log("MDS_Player", "Player: Error resolving media item " + e.getMessage());
            if (!ru.mirilia.mds.tools.AppSettings.getVersion().contains("dev")) com.google.firebase.crashlytics.b.a().b(e);
            return null;
        }
    }


    public final androidx.media3.common.util.m delayedSaver = new androidx.media3.common.util.m(4, this);

    /**
     * Does nothing without a current book and player. A book counts as completed when the
     * remaining time is within secsBeforeEnd seconds. A completed book gets the completed mark
     * instead of a saved position.
     */
    public final void savePosition() {
        if (currentBook != null && exoPlayer != null) {
            int state = exoPlayer.I();
            logger.log("MDS_Player", "Player.save() state: "+ state);

            boolean isCompleted = false;
            if (exoPlayer == null) {
                logger.log("MDS_Player", "chIsCompleted: exoPlayer is null");
            } else {
                long currentPosition = getCurrentPosition();
                long duration = exoPlayer.getDuration();

                // -9223372036854775807L is media3's unset-time marker, so an unknown duration
                // never marks a book completed.
                if (duration == -9223372036854775807L || duration <= 0) {
                    logger.log("MDS_Player", "chIsCompleted: duration is unset or 0 ("+duration+")");
                } else {
                    String secsBeforeEndStr = ru.mirilia.mds.tools.AppSettings.getPrefs().getString("secsBeforeEnd", "60");
                    int secsBeforeEnd = Integer.parseInt(Objects.requireNonNull(secsBeforeEndStr)) * 1000;
                    long diff = duration - currentPosition;
                    // Example: duration 3600000, position 3550000, secsBeforeEnd "60" gives diff
                    // 50000 <= 60000, so the book is completed.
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
                currentBook.setCompleted(true);
                logger.logStep("Player rebuildListView()");
                ru.mirilia.mds.tools.AppSettings.rebuildListView();

                if(ru.mirilia.mds.tools.AppSettings.getPrefs().getBoolean("removeAfter", false) && currentBook.downloaded) {
                    currentBook.deleteFiles();
                }
                sendBroadcast(new Intent("ru.mirilia.mds.bookMarkCompleted"));
                return;
            }
            else {
                long pos = getCurrentPosition();
                logger.log("MDS_Player", "Player.save() "+ pos);
                // A position of 0 never overwrites a stored position.
                if(pos > 0) {
                    currentBook.setPosition((int) pos);
                }
            }
        }
    }

    /**
     * Restricted to the app's own package. Position and duration are added only when playing is
     * true.
     */
    public final void broadcastPlaying(boolean state) {
        Intent i = new Intent("ru.mirilia.mds.playing");
        i.putExtra("playing", state);

        i.setPackage(ru.mirilia.mds.tools.AppSettings.getAppPackage());
        if(state) {
            i.putExtra("pos", getCurrentPosition());
            i.putExtra("duration", exoPlayer.getDuration());
        }
        sendBroadcast(i);
    }


    /**
     * Order matters: the position is saved before autosave and progress updates are cancelled. The
     * notification is removed with foreground, and sessionHolder.b is cleared last.
     */
    public final void stopPlayback(){
        logger.logVerbose("Player stop()");
        if(exoPlayer == null) return;
        broadcastPlaying(false);
        // Only called when the state is 3 and exoPlayer.Q() is true, so a stop in any other state
        // does not change this flag.
        if(exoPlayer.I() == 3 && exoPlayer.Q()) exoPlayer.p0(false);

        savePosition();
        setAutoSave(false);
        progressHandler.removeCallbacks(progressUpdater);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(Service.STOP_FOREGROUND_REMOVE); //Android 7.0 or above
        else stopForeground(true);

        sessionHolder.b = false;
    }
}
