/*
 * Drives the BookActions screen with Robolectric over the rows loaded by TestData, opened either
 * for one book or in random mode. Each test clicks a control, idles the main looper and then
 * checks the database, the settings, the started services and activities, the queued downloads,
 * toasts and dialogs. Together they cover what is shown for a book, the read, favorite, delete and
 * open actions, downloading, playing, random picking and the paid playlist.
 */
package ru.mirilia.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.PlayListHelper;

@RunWith(RobolectricTestRunner.class)
public class BookActionsTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test; the tests below use book ids 101, 103 and 104 from this data.
        TestData.load();
    }

    private static BookActions open(int bookId) {
        // The Book itself goes into the "book" extra, as BooksFragment does, and setup takes the
        // activity through create, start and resume.
        return Robolectric.buildActivity(BookActions.class,
                new Intent().putExtra("book", new Book(bookId))).setup().get();
    }

    private static BookActions openRandom() {
        // Random mode: no book is passed, so the screen picks one itself.
        return Robolectric.buildActivity(BookActions.class, new Intent().putExtra("random", true)).setup().get();
    }

    private static String text(BookActions screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(BookActions screen, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(BookActions screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs the work the click posted to the main thread before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheBookAndOneRowOfEachPair() {
        BookActions screen = open(101);
        assertEquals("Рэй Брэдбери", text(screen, R.id.author));
        assertEquals("И грянул гром", text(screen, R.id.name));
        assertEquals("2019-03-04", text(screen, R.id.date));
        assertEquals("Радио Россия", text(screen, R.id.station));
        // The expected size text is built from getSize, so the check follows whatever getSize
        // returns.
        assertEquals(new Book(101).getSize() + " MB", text(screen, R.id.size));
        assertEquals("0:10", text(screen, R.id.duration));
        assertEquals("10", text(screen, R.id.tvRating));
        Drawable star = ((TextView) screen.findViewById(R.id.tvRating)).getCompoundDrawablesRelative()[2];
        // For book 101, with no marks set, the rating star is tinted.
        assertNotNull(star.getColorFilter());
        // Each pair is either-or: exactly one row of download/delete, play/play online, read/not
        // read and favorite/not favorite is shown.
        assertTrue(shown(screen, R.id.rlDwld) && !shown(screen, R.id.rlDel));
        assertTrue(shown(screen, R.id.rlPlayOnline) && !shown(screen, R.id.rlPlay));
        assertTrue(shown(screen, R.id.rlRead) && !shown(screen, R.id.rlNotRead));
        assertTrue(shown(screen, R.id.rlFwrt) && !shown(screen, R.id.rlNotFwrt));
        // The random-mode buttons stay hidden when a book is passed in.
        assertFalse(shown(screen, R.id.llRandomBtns));
        BookActions other = open(103);
        // Book 103 shows no rating at all.
        assertFalse(shown(other, R.id.tvRating));
        new Book(104).setDownloaded(true, false);
        new Book(104).setRead(true);
        new Book(104).setFavorite(true);
        BookActions done = open(104);
        assertNotNull(((TextView) done.findViewById(R.id.tvRating)).getCompoundDrawablesRelative()[2]);
        // Once 104 is downloaded, read and favorite, the star is still there but has no tint, and
        // each pair flips to its other row.
        assertNull(((TextView) done.findViewById(R.id.tvRating)).getCompoundDrawablesRelative()[2].getColorFilter());
        assertTrue(shown(done, R.id.rlDel) && !shown(done, R.id.rlDwld));
        assertTrue(shown(done, R.id.rlPlay) && !shown(done, R.id.rlPlayOnline));
        assertTrue(shown(done, R.id.rlNotRead) && !shown(done, R.id.rlRead));
        assertTrue(shown(done, R.id.rlNotFwrt) && !shown(done, R.id.rlFwrt));
    }

    @Test
    public void marksChangeTheDatabaseAndCloseTheScreen() throws Exception {
        BookActions screen = open(101);
        click(screen, R.id.btnBookAcRead);
        assertTrue(new Book(101).isRead());
        // Every mark closes the screen, so each following click needs a newly opened one.
        assertTrue(screen.isFinishing());
        click(screen = open(101), R.id.btnBookAcNotRead);
        assertFalse(new Book(101).isRead());
        click(screen = open(101), R.id.btnBookAcFvrt);
        assertTrue(new Book(101).isFavorite());
        click(screen = open(101), R.id.btnBookAcNotFvrt);
        assertFalse(new Book(101).isFavorite());
        // A real file with the book's audio name must exist for the delete to remove it;
        // createNewFile returning true also proves it was not there before.
        File file = new File(Helper.getHomeDir(), "grom.wav");
        assertTrue(file.createNewFile());
        new Book(101).setDownloaded(true, false);
        click(screen = open(101), R.id.btnBookAcDel);
        assertFalse(file.exists());
        assertFalse(new Book(101).isDownloaded());
        assertTrue(screen.isFinishing());
        click(screen = open(101), R.id.btnBookAcOpen);
        // The open action starts a view of the book's web page, whose address ends with the book
        // id.
        assertEquals("http://mds-club.ru/cgi-bin/index.cgi?r=84&sbr=2&user=101",
                shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadQueuesTheFileAndRemembersTheBook() {
        BookActions screen = open(101);
        click(screen, R.id.btnBookAcDwld);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        java.util.Map<String, ?> downloads = app.getSharedPreferences("DownloadPrefs", Context.MODE_PRIVATE).getAll();
        // DownloadPrefs maps each download id, kept as a string key, to the book id, so the single
        // key found belongs to the new download.
        String downloadId = downloads.keySet().iterator().next();
        assertEquals(101, downloads.get(downloadId));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(Long.parseLong(downloadId)));
        assertEquals("http://localhost:8089/audio/grom.wav", request.getUri().toString());
        // The request saves grom.wav into the home folder under the same name.
        assertEquals(new File(Helper.getHomeDir(), "grom.wav").getAbsolutePath(), request.getDestination().getPath());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadOfflineOrWithoutFolderFails() {
        // A storage path that cannot be used makes the download show an error dialog instead of
        // queuing anything.
        Helper.getPr().edit().putString("storagePath", "/proc/no-such-dir").commit();
        click(open(101), R.id.btnBookAcDwld);
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the offline toast appears; neither of the two attempts queues a
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(open(101), R.id.btnBookAcDwld);
        assertEquals(app.getString(R.string.ErrOffLine), ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
    }

    @Test
    public void playPutsTheBookInThePlaylistAndStartsPlayer() {
        click(open(101), R.id.btnBookAcPlayOnLine);
        // Both play buttons start Player; the two starts differ in the online extra.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Player.class.getName(), service.getComponent().getClassName());
        assertEquals(101, service.getIntExtra("bookId", 0));
        assertTrue(service.getBooleanExtra("online", false));
        new Book(104).setDownloaded(true, false);
        click(open(104), R.id.btnBookAcPlay);
        service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(104, service.getIntExtra("bookId", 0));
        assertFalse(service.getBooleanExtra("online", true));
        // Each played book goes to the front of the playlist: 101 played first and then 104 gives
        // [104, 101].
        assertEquals(Arrays.asList(104, 101), PlayListHelper.list);
        // With the built-in player off, a book on a second storage goes to another app by content URI.
        Helper.getPr().edit().putBoolean("embeddedPlrSD", false)
                .putString("storagePath", new File(app.getCacheDir(), "card").getPath()).commit();
        click(open(104), R.id.btnBookAcPlay);
        // The started activity wraps the view intent in EXTRA_INTENT, as a chooser does, and the
        // wrapped data uses a content URI.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void randomModeSkipsPartsRefreshesAndEndsWithAToast() {
        // With 101 and 103 marked read, random mode picks 104.
        Book.setBulkRead(Arrays.asList(101, 103));
        BookActions screen = openRandom();
        assertEquals(104, screen.book.getId());
        assertFalse(shown(screen, R.id.llOptionsBtns));
        click(screen, R.id.btnBookAcRead2);
        assertTrue(new Book(104).isRead());
        // In random mode a mark does not close the screen; it swaps the row in place.
        assertFalse(screen.isFinishing());
        assertTrue(shown(screen, R.id.rlNotRead2));
        click(screen, R.id.btnBookAcNotRead2);
        assertFalse(new Book(104).isRead());
        ((CheckBox) screen.findViewById(R.id.cbCloseAfter)).setChecked(true);
        // The checkbox is checked in code first, so the click unchecks it and false is stored.
        click(screen, R.id.cbCloseAfter);
        assertFalse(Helper.getPr().getBoolean("closeAfter", true));
        new Book(104).setRead(true);
        // With 104 read as well, no book is left to pick: refresh shows the toast and finishes.
        click(screen, R.id.btnBookRefresh);
        assertEquals("Не могу выбрать подходящую книгу", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteAfterCheckboxStoresRemoveAfter() {
        BookActions screen = open(101);
        // One click checks the box from its unchecked start, so removeAfter is stored as true.
        click(screen, R.id.cbDeleteAfter);
        assertTrue(Helper.getPr().getBoolean("removeAfter", false));
    }

    @Test
    public void playlistIsPaid() {
        BookActions screen = open(101);
        click(screen, R.id.btnBookListAdd);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(screen.isFinishing());
        // Without a purchase the add button only opens a dialog; its positive button leads to
        // ThanksActivity and the playlist stays empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ThanksActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PlayListHelper.list.isEmpty());
    }

    @Test
    public void playlistAddAndRemoveWithAPurchase() {
        // setThanks(true) marks the app as paid, so the playlist actions run.
        Helper.setThanks(true);
        PlayListHelper.instance.addBook(103);
        click(open(101), R.id.btnBookListAdd);
        // addBook appends: 103 was already there, so 101 comes second and its playOrder is 2.
        assertEquals(Arrays.asList(103, 101), PlayListHelper.list);
        assertEquals(2, android.database.DatabaseUtils.longForQuery(Book.db, "select playOrder from books where _id = ?", new String[]{"101"}));
        BookActions screen = open(103);
        assertTrue(shown(screen, R.id.rlBookListRemove));
        click(screen, R.id.btnBookListRemove);
        assertEquals(Arrays.asList(101), PlayListHelper.list);
        // Removing 103 drops it from the list, resets its playOrder to 0 and closes the screen.
        assertEquals(0, android.database.DatabaseUtils.longForQuery(Book.db, "select playOrder from books where _id = ?", new String[]{"103"}));
        assertTrue(screen.isFinishing());
    }
}
