/*
 * Robolectric tests for the Player media service. setUp starts a local HttpServer through
 * BookListServer over TestData.FILE and loads TestData with that server's base URL, so online
 * playback fetches from it. tearDown lifts the audio hold, destroys the service and stops the
 * server. Tests start Player through play, the way an intent with bookId and online extras would,
 * or connect a media3 MediaController. They then move the Robolectric clock with waitFor or
 * idleFor and check exoPlayer state, stored Book progress, broadcasts, notifications, toasts and
 * the PlayListHelper queue.
 */
package ru.mirilia.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import booklist.BookListServer;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.PlayListHelper;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final int READY = androidx.media3.common.Player.STATE_READY;
    private HttpServer server;
    private Application app;
    /**
     * Static, so tearDown can destroy whichever service the test built, whether through play or
     * directly.
     */
    private static org.robolectric.android.controller.ServiceController<Player> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which is read back from the server address
        // for the base URL.
        server = BookListServer.start(0, Paths.get(TestData.FILE));
        TestData.load("http://localhost:" + server.getAddress().getPort() + "/");
        // the test books are shorter than the default 60 s
        Helper.getPr().edit().putString("secsBeforeEnd", "5").commit();
    }

    @After
    public void tearDown() {
        // Raising the limit first lets a playback thread parked in the audio listener leave its
        // loop before the service is destroyed.
        audioLimit = Long.MAX_VALUE;
        service.destroy();
        server.stop(0);
    }

    /** Runs the main looper and the clock until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds, each with 100 ms of looper time and 10 ms of real sleep: about 40 s of
        // simulated time. The real sleep gives the player's background threads time to run. If the
        // condition still fails, assertTrue fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Player as PlayHelper starts it. */
    private static Player play(int bookId, boolean online) {
        // startCommand(0, 1) passes flags 0 and start id 1, with the extras on the intent given to
        // the builder.
        service = Robolectric.buildService(Player.class, new Intent().putExtra("bookId", bookId).putExtra("online", online));
        return service.create().startCommand(0, 1).get();
    }

    private long broadcasts(String action) {
        // Counts every broadcast with this action that the shadow application has recorded during
        // the test.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    /**
     * Volatile because the thread writing audio reads it in the listener loop while tearDown
     * changes it.
     */
    private static volatile long audioLimit;
    /**
     * Bytes the listener has seen since the last holdAudioAfter call.
     */
    private static long audioWritten;

    /**
     * Robolectric's audio output takes a whole book at once, so a book would end under a check;
     * past limit bytes the player's writes wait until the test ends.
     */
    private static void holdAudioAfter(long limit) {
        audioLimit = limit;
        audioWritten = 0;
        // Each write adds its length, then waits in 1 ms steps while the total is over the limit.
        // With limit 0, the first non-empty write blocks, so playback stays near its start while
        // the test checks states.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            audioWritten += data.length;
            while (audioWritten > audioLimit) java.util.concurrent.locks.LockSupport.parkNanos(1000000);
        });
    }

    /** How many position updates the seek bar gets in the next two seconds. */
    private long positionsIn2s() {
        // Counts only playing broadcasts that carry pos, the seek bar updates, before and after
        // two seconds of looper time.
        java.util.function.LongSupplier positions = () -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "ru.mirilia.mds.playing".equals(i.getAction()) && i.hasExtra("pos")).count();
        long before = positions.getAsLong();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return positions.getAsLong() - before;
    }

    @Test
    public void playsOnlineFromTheResumePosition() throws Exception {
        // Stored progress 20000 minus a plrSeekBack of 5 s gives the expected start of 15000 ms.
        // The position is read right after start, before any audio has loaded.
        new Book(103).setProgress(20000);
        Helper.getPr().edit().putString("plrSeekBack", "5").commit();
        Player player = play(103, true);
        assertEquals(15000, player.exoPlayer.getCurrentPosition());
        waitFor(() -> player.exoPlayer.getDuration() > 0);
        assertTrue(player.exoPlayer.getPlayWhenReady());
        assertEquals(103, Helper.getPr().getInt("lastBookId", 0));
        // The served book lasts 40 s. The notification with this id shows the author as its title
        // and the book name as its text.
        assertEquals(40000, player.exoPlayer.getDuration());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(543321);
        assertEquals("Айзек Азимов", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Поющий колокольчик", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void readBookStartsAtZeroAndPlaysTheDownloadedFile() throws Exception {
        // Writes a local wav for 101, then marks the book downloaded, gives it progress and marks
        // it read. The server is stopped, so only the file can play. The start is 0 because
        // setRead drops the stored 5000.
        Book book = new Book(101);
        try (FileOutputStream out = new FileOutputStream(new File(Helper.getHomeDir(), "grom.wav"))) {
            out.write(BookListServer.wav(160044));
        }
        book.setDownloaded(true, false);
        book.setProgress(5000);
        book.setRead(true);
        server.stop(0);
        Player player = play(101, false);
        assertEquals(0, player.exoPlayer.getCurrentPosition());
        assertTrue(player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("files/grom.wav"));
        waitFor(() -> player.exoPlayer.getPlaybackState() == READY);
    }

    @Test
    public void missingFileShowsItsMessageAndPlaysNothing() {
        // No file exists for 104, so offline play shows a toast and sets no media item.
        Player player = play(104, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Похоже книга не скачена", ShadowToast.getTextOfLatestToast());
        assertNull(player.exoPlayer.getCurrentMediaItem());
    }

    @Test
    public void playingSendsPositionAndDuration() throws Exception {
        Player player = play(103, true);
        waitFor(() -> player.exoPlayer.getDuration() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // reduce keeps the last matching broadcast, the newest update. It must be limited to this
        // package and carry the 40000 ms duration.
        Intent playing = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "ru.mirilia.mds.playing".equals(i.getAction()) && i.hasExtra("pos"))
                .reduce((a, b) -> b).get();
        assertEquals(app.getPackageName(), playing.getPackage());
        assertEquals(40000, playing.getLongExtra("duration", 0));
        assertTrue(playing.getLongExtra("pos", -1) >= 0);
    }

    /** Pauses through the session at once and moves to 12 s, as a controller would. */
    private static void pauseAt12s(Player player) throws InterruptedException {
        player.mediaSession.getPlayer().pause();
        player.mediaSession.getPlayer().seekTo(12000);
        // The check waits for READY after the seek, so the position is settled when progress is
        // read.
        waitFor(() -> player.exoPlayer.getPlaybackState() == READY);
    }

    @Test
    public void positionIsSavedOnPauseAndStopButNotEvery15sWithoutForceSave() throws Exception {
        // Progress is reset to 1 after each check so the next check shows a new save. Pausing and
        // stopPlayback each store 12000, while 16 s of idle time without forceSave store nothing.
        Player player = play(103, true);
        pauseAt12s(player);
        assertEquals(12000, new Book(103).getProgress());
        new Book(103).setProgress(1);
        player.stopPlayback();
        assertEquals(12000, new Book(103).getProgress());
        new Book(103).setProgress(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(1, new Book(103).getProgress());
    }

    @Test
    public void forceSaveSavesEvery15s() throws Exception {
        // With forceSave on, the periodic save writes 12000 again once its 15 s period has passed
        // within the 16 s of idle time.
        Helper.getPr().edit().putBoolean("forceSave", true).commit();
        Player player = play(103, true);
        pauseAt12s(player);
        new Book(103).setProgress(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(12000, new Book(103).getProgress());
    }

    /** A controller bound to Player's session, as Bluetooth, the lock screen or the system's resumption connect. */
    private MediaController connect(Player player) throws Exception {
        ComponentName component = new ComponentName(app, Player.class);
        // Registers the binder returned by Player.onBind for this component, so the controller's
        // bind reaches the running service instead of a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                player.onBind(new Intent(androidx.media3.session.MediaSessionService.SERVICE_INTERFACE)));
        com.google.common.util.concurrent.ListenableFuture<MediaController> future =
                new MediaController.Builder(app, new SessionToken(app, component)).buildAsync();
        waitFor(future::isDone);
        return future.get();
    }

    @Test
    public void sessionControllerShowsTheBookSeeksSavesAndStops() throws Exception {
        Player player = play(103, true);
        player.mediaSession.getPlayer().pause();
        MediaController controller = connect(player);
        // Waits until seeking is granted, then checks that the controller's metadata mirrors the
        // book name and author.
        waitFor(() -> controller.isCommandAvailable(androidx.media3.common.Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM));
        assertEquals("Поющий колокольчик", controller.getMediaMetadata().title.toString());
        assertEquals("Айзек Азимов", controller.getMediaMetadata().artist.toString());
        // A seek from the controller is saved as progress once the player is ready at 12000. stop
        // from the controller returns the player to STATE_IDLE.
        controller.seekTo(12000);
        waitFor(() -> player.exoPlayer.getPlaybackState() == READY && player.exoPlayer.getCurrentPosition() == 12000);
        assertEquals(12000, new Book(103).getProgress());
        controller.stop();
        waitFor(() -> player.exoPlayer.getPlaybackState() == androidx.media3.common.Player.STATE_IDLE);
        controller.release();
    }

    private static Intent mediaButton(Context app, int keyCode) {
        // A media button intent aimed at Player with a key-down event, as a notification button
        // delivers it.
        return new Intent(Intent.ACTION_MEDIA_BUTTON, null, app, Player.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void notificationButtonsPauseAndResumeWithProgress() throws Exception {
        // Limit 0 keeps the audio from running ahead. After PAUSE there must be no position
        // updates for two seconds, and after PLAY there must be some. Start ids 2 and 3 follow the
        // first command's 1.
        holdAudioAfter(0);
        Player player = play(103, true);
        service.withIntent(mediaButton(app, android.view.KeyEvent.KEYCODE_MEDIA_PAUSE)).startCommand(0, 2);
        waitFor(() -> !player.exoPlayer.getPlayWhenReady());
        assertEquals(0, positionsIn2s());
        service.withIntent(mediaButton(app, android.view.KeyEvent.KEYCODE_MEDIA_PLAY)).startCommand(0, 3);
        waitFor(() -> player.exoPlayer.getPlayWhenReady());
        assertTrue(positionsIn2s() > 0);
    }

    @Test
    public void endOfBookMarksItReadDeletesItAndOpensTheNextOne() throws Exception {
        // The queue only moves on with thanks set; the test that leaves it out expects the player
        // to stay on its book.
        Helper.setThanks(true);
        Helper.getPr().edit().putBoolean("removeAfter", true).putBoolean("forceSave", true).commit();
        File file = new File(Helper.getHomeDir(), "grom.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(BookListServer.wav(160044));
        }
        new Book(101).setDownloaded(true, false);
        holdAudioAfter(160000 + 8000); // the first book and half a second of the next
        // 103 gets progress 20000 and no readedAt, and both books are queued. Playback starts on
        // 101's local file, and after its end the player must move to 103. The forced save must
        // then store 10000 for 103, 101 must be read and its file deleted, one playEnd must be
        // sent, and only 103 may remain queued.
        new Book(103).setProgress(20000);
        android.content.ContentValues noDate = new android.content.ContentValues();
        noDate.putNull("readedAt");
        Book.db.update("books", noDate, "_id = ?", new String[]{"103"});
        PlayListHelper.instance.addBook(103);
        PlayListHelper.instance.addBook(101);
        Player player = play(101, false);
        waitFor(() -> player.currentBook != null && player.currentBook.getId() == 103);
        // the seek bar follows the next book, and the forced save keeps its position
        assertTrue(positionsIn2s() > 0);
        new Book(103).setProgress(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(10000, new Book(103).getProgress());
        assertTrue(new Book(101).isRead());
        assertFalse(file.exists());
        assertTrue(broadcasts("ru.mirilia.mds.bookMarkCompleted") > 0);
        assertEquals(1, broadcasts("ru.mirilia.mds.playEnd"));
        assertEquals(java.util.Arrays.asList(103), PlayListHelper.list);
    }

    @Test
    public void withinSecsBeforeEndTheBookIsCompletedAndSkipOpensTheNext() throws Exception {
        Helper.setThanks(true);
        // A 60 s window and a 40 s book put the whole book inside the end window. seekToNext
        // therefore marks 103 read at once, and 104 becomes the head of the queue.
        Helper.getPr().edit().putString("secsBeforeEnd", "60").commit();
        PlayListHelper.instance.addBook(104);
        PlayListHelper.instance.addBook(103);
        Player player = play(103, true);
        player.mediaSession.getPlayer().pause();
        waitFor(() -> player.exoPlayer.getDuration() > 0);
        player.mediaSession.getPlayer().seekToNext();
        assertTrue(new Book(103).isRead());
        assertEquals(104, PlayListHelper.list.get(0).intValue());
        waitFor(() -> player.currentBook.getId() == 104);
    }

    @Test
    public void withoutPurchaseTheQueueDoesNotAdvance() throws Exception {
        // Without thanks set, 101 plays to its end and one playEnd is sent. The player stays on
        // 101 with both queue entries kept.
        PlayListHelper.instance.addBook(104);
        PlayListHelper.instance.addBook(101);
        Player player = play(101, true);
        waitFor(() -> broadcasts("ru.mirilia.mds.playEnd") == 1);
        assertEquals(101, player.currentBook.getId());
        assertEquals(2, PlayListHelper.list.size());
    }

    @Test
    public void noisyAudioPausesWhenPauseOnHeadIsOn() throws Exception {
        Player player = play(103, true);
        // With pauseOnHead left at its stored value, becoming noisy pauses playback. With it off,
        // a headset unplug event (state 0) must leave playback going.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.exoPlayer.getPlayWhenReady());
        Helper.getPr().edit().putBoolean("pauseOnHead", false).commit();
        player.exoPlayer.play();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.exoPlayer.getPlayWhenReady());
    }

    @Test
    public void playOnAFreshPlayerResumesTheLastBookAtItsPosition() throws Exception {
        holdAudioAfter(0);
        // lastBookId -1 leaves nothing to resume, so play from the controller loads no media item.
        Helper.getPr().edit().putInt("lastBookId", -1).commit();
        // Built without an intent, so only create runs, and the first play comes from the
        // controller.
        service = Robolectric.buildService(Player.class);
        Player player = service.create().get();
        MediaController controller = connect(player);
        controller.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(player.exoPlayer.getCurrentMediaItem());
        // With lastBookId 103, progress 12000 and plrSeekBack 0, play must load media id 103 at
        // exactly 12000 and set it playing.
        Helper.getPr().edit().putString("plrSeekBack", "0").putInt("lastBookId", 103).commit();
        new Book(103).setProgress(12000);
        controller.play();
        waitFor(() -> player.exoPlayer.getCurrentMediaItem() != null);
        assertEquals("103", player.exoPlayer.getCurrentMediaItem().mediaId);
        assertEquals(12000, player.exoPlayer.getCurrentPosition());
        assertTrue(player.exoPlayer.getPlayWhenReady());
        controller.release();
    }

    @Test
    public void seekStepsFollowMoveStep() throws Exception {
        // moveStep 5 gives 5 s steps: from 20000, seekBack lands on 15000, and two seekForward
        // calls land on 25000.
        Helper.getPr().edit().putString("moveStep", "5").commit();
        Player player = play(103, true);
        player.mediaSession.getPlayer().pause();
        waitFor(() -> player.exoPlayer.getPlaybackState() == READY);
        player.mediaSession.getPlayer().seekTo(20000);
        player.mediaSession.getPlayer().seekBack();
        assertEquals(15000, player.exoPlayer.getCurrentPosition());
        player.mediaSession.getPlayer().seekForward();
        player.mediaSession.getPlayer().seekForward();
        assertEquals(25000, player.exoPlayer.getCurrentPosition());
    }
}
