/*
 * Robolectric tests for the Drawer activity. Each test loads TestData and sets AppRater.checked so
 * the rate dialog stays away, unless the test clears the flag itself. It then starts Drawer
 * through launch and drives it by clicking drawer items, sending broadcasts, pressing keys or
 * walking the lifecycle. The helpers turn work queued on the main looper into results: launch
 * idles after setup, click clicks one row and returns the next started activity, started empties
 * the record of started intents, and settle moves the clock until the drawer slide ends. Results
 * are read from views, Helper preferences, Book rows, shadow notifications, dialogs and the
 * process kill record.
 */
package ru.mirilia.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import ru.mirilia.mds.tools.DrawerItem;
import ru.mirilia.mds.tools.Helper;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestData.load();
        // AppRater.checked is static and keeps its value across launches. It is set here, and only
        // the rate dialog test clears it, once before each launch that should count.
        AppRater.checked = true;
    }

    /**
     * setup() moves the activity through create, start, resume and making it visible. Idling the
     * main looper afterwards lets posted work, such as list loading and dialogs, run before the
     * test looks.
     */
    private ActivityController<Drawer> launch(Intent intent) {
        ActivityController<Drawer> controller = Robolectric.buildActivity(Drawer.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Finds the drawer item with this key and clicks row i + 1. List positions sit one above
     * drawerItems indexes, which is also why the screen test subtracts one from the adapter count.
     * A key that matches no item throws AssertionError carrying the key.
     */
    private static Intent click(Drawer drawer, String key) {
        for (int i = 0; i < drawer.drawerItems.size(); i++) {
            if (((DrawerItem) drawer.drawerItems.get(i)).key.equals(key)) {
                drawer.drawerList.performItemClick(null, i + 1, i + 1);
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(drawer).getNextStartedActivity();
            }
        }
        throw new AssertionError(key);
    }

    /** The class names of the activities started so far, newest first. */
    private static java.util.List<String> started(android.app.Activity activity) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns, so the loop empties the
        // record. An intent without a component is named by its action, and one with an alert
        // extra gets that text appended, which is the form the push test matches.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(intent.getComponent() == null ? intent.getAction()
                    : intent.getComponent().getClassName() + (intent.hasExtra("alert") ? " " + intent.getStringExtra("alert") : ""));
        }
        return names;
    }

    /** Runs the drawer's slide to its end, as frames would. */
    private static void settle(Drawer drawer) {
        // Twenty 50 ms steps give the slide one second of clock time. computeScroll after each
        // step moves the layout on by the elapsed time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawer.drawerLayout.computeScroll();
        }
    }

    private static ListView bookList(Drawer drawer) {
        // The books fragment's root view is the ListView itself, so getView is cast directly.
        return (ListView) drawer.booksFragment.getView();
    }

    @Test
    public void screenShowsDrawerItemsCountsAndBooks() {
        // One read book and one favorite give counter texts of 1 for read, 0 for downloaded and 1
        // for favorite. Eight drawer items are expected, each with an icon, and the BooksFragment
        // list shows all four books.
        new Book(101).setRead(true);
        new Book(103).setFavorite(true);
        Drawer drawer = launch(null).get();
        assertEquals(8, drawer.drawerList.getAdapter().getCount() - 1);
        for (Object item : drawer.drawerItems) assertNotNull(((DrawerItem) item).icon);
        assertEquals("1", ((TextView) drawer.findViewById(R.id.tvRead)).getText().toString());
        assertEquals("0", ((TextView) drawer.findViewById(R.id.tvDwlded)).getText().toString());
        assertEquals("1", ((TextView) drawer.findViewById(R.id.tvFvrt)).getText().toString());
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BooksFragment);
        assertEquals(4, bookList(drawer).getCount());
    }

    @Test
    public void bookListFollowsSortSearchAndRebuild() {
        // Sorting by name ascending puts 104 first. Turning sortAZ off only shows once the list
        // reloads, and clearing the query later reloads it with 103 first.
        Helper.getPr().edit().putString("sort", "name").putBoolean("sortAZ", true).commit();
        Drawer drawer = launch(null).get();
        ListView list = bookList(drawer);
        assertEquals(104, list.getItemIdAtPosition(0));
        Helper.getPr().edit().putBoolean("sortAZ", false).commit();
        drawer.booksFragment.searchView.setQuery("булыч", false);
        assertEquals(1, list.getCount());
        // The query is kept in searchText, so a second Drawer launched afterwards restores it. Its
        // search view stays expanded, holds the same text and shows the same single book.
        assertEquals("булыч", Helper.getPr().getString("searchText", ""));
        Drawer restarted = launch(null).get();
        assertEquals(1, bookList(restarted).getCount());
        assertFalse(restarted.booksFragment.searchView.isIconified());
        assertEquals("булыч", restarted.booksFragment.searchView.getQuery().toString());
        drawer.booksFragment.searchView.setQuery("", false);
        assertEquals(103, list.getItemIdAtPosition(0));
        // Deleting 104 is seen only after the rebuild broadcast is handled on the main looper,
        // which the idle call runs. The list then holds three rows.
        Book.db.delete("books", "_id = ?", new String[]{"104"});
        app.sendBroadcast(new Intent("ru.mirilia.mds.rebuild"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getCount());
        // Clicking row 0 opens BookActions with the Book as a parcelable extra. Under name
        // descending that row is 103.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(BookActions.class.getName(), started.getComponent().getClassName());
        assertEquals(103, ((Book) started.getParcelableExtra("book")).getId());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        Drawer drawer = launch(null).get();
        // Each click returns the intent Drawer started. play_rand opens BookActions with a random
        // extra instead of a screen of its own.
        Intent random = click(drawer, "play_rand");
        assertEquals(BookActions.class.getName(), random.getComponent().getClassName());
        assertTrue(random.hasExtra("random"));
        assertEquals(HistoryActivity.class.getName(), click(drawer, "history").getComponent().getClassName());
        assertEquals(TimerActivity.class.getName(), click(drawer, "sleep_timer").getComponent().getClassName());
        assertEquals(PrefActivity.class.getName(), click(drawer, "preferences").getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), click(drawer, "help").getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(drawer, "about").getComponent().getClassName());
    }

    @Test
    public void drawerOpensAndClosesByMenuKeyAndHome() {
        Drawer drawer = launch(null).get();
        // The menu key and the Home item each toggle the drawer, and clicking an item closes it.
        // settle runs after each step so isDrawerOpen sees the finished slide.
        drawer.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(drawer);
        assertTrue(drawer.drawerLayout.isDrawerOpen(drawer.drawerList));
        click(drawer, "help");
        settle(drawer);
        assertFalse(drawer.drawerLayout.isDrawerOpen(drawer.drawerList));
        drawer.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        settle(drawer);
        assertTrue(drawer.drawerLayout.isDrawerOpen(drawer.drawerList));
        drawer.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(drawer);
        assertFalse(drawer.drawerLayout.isDrawerOpen(drawer.drawerList));
    }

    @Test
    public void exitStopsPlayerFinishesAndEndsTheProcess() {
        Drawer drawer = launch(null).get();
        // Clears kill records from earlier tests in the same process, so wasKilled reflects only
        // this exit.
        ShadowProcess.clearKilledProcesses();
        click(drawer, "exit");
        assertEquals(Player.class.getName(), shadowOf(drawer).getNextStoppedService().getComponent().getClassName());
        assertTrue(drawer.isFinishing());
        // Exit stops the Player service and finishes the activity at once. The process kill is
        // delayed: it has not happened when click returns, and it has after 500 ms of looper time.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void changelogShowsWhenTheVersionChanged() {
        // A stored lastVersion of 150 differs from the running version, so launch shows the
        // changelog dialog and replaces the stored value with 185.
        Helper.getPr().edit().putInt("lastVersion", 150).commit();
        launch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(185, Helper.getPr().getInt("lastVersion", 0));
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Ура!"));
    }

    @Test
    public void firstLaunchStoresVersionWithoutChangelogAndAsksForStorage() {
        Drawer drawer = launch(null).get();
        // With no lastVersion stored, the version is saved and no dialog appears. The second entry
        // of the permission request is the storage write permission.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(185, Helper.getPr().getInt("lastVersion", 0));
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                shadowOf(drawer).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void rateDialogFromThe51stLaunch() {
        AppRater.checked = false;
        Helper.getPr().edit().putInt("MDS_appRater", 49).commit();
        launch(null);
        assertEquals(50, Helper.getPr().getInt("MDS_appRater", 0));
        assertNull(ShadowDialog.getLatestDialog());
        AppRater.checked = false;
        Drawer drawer = launch(null).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, Helper.getPr().getInt("MDS_appRater", 0));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString().startsWith("market://"));
        Helper.getPr().edit().putInt("MDS_appRater", 50).commit();
        AppRater.checked = false;
        launch(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-2, Helper.getPr().getInt("MDS_appRater", 0));
    }

    @Test
    public void pushIntentOpensPushScreenAndBadJsonOpensNothing() {
        // The com.parse.Data extra is JSON, and its alert value is passed on as PushActivity's
        // alert extra. Malformed JSON leaves a single started intent, so no push screen is added.
        Intent push = new Intent().putExtra("com.parse.Data", "{\"title\":\"Новое\",\"alert\":\"Новые книги\"}");
        Drawer drawer = launch(push).get();
        assertTrue(started(drawer).contains(PushActivity.class.getName() + " Новые книги"));
        Intent bad = new Intent().putExtra("com.parse.Data", "{title");
        assertEquals(1, started(launch(bad).get()).size());
    }

    @Test
    public void notificationIntentCancelsItsNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 77, then launches with that id in NOTIFICATION_ID. Drawer is expected
        // to cancel it while starting.
        manager.notify(77, new NotificationCompat.Builder(app, "c").setSmallIcon(R.drawable.ic_launcher).build());
        launch(new Intent().putExtra("bookId", 101).putExtra("NOTIFICATION_ID", 77));
        assertNull(shadowOf(manager).getNotification(77));
    }

    @Test
    public void playbackBroadcastsMoveTheSeekBarOnlyWhileResumed() {
        ActivityController<Drawer> controller = launch(null);
        Drawer drawer = controller.get();
        SeekBar seekBar = drawer.findViewById(R.id.plSbPosition);
        // The playing broadcast is limited to this package and carries pos and duration in
        // milliseconds. While Drawer is resumed they set the seek bar's progress and max. After
        // pause, a later broadcast of 45000 must leave the progress at 30000.
        app.sendBroadcast(new Intent("ru.mirilia.mds.playing").setPackage(app.getPackageName())
                .putExtra("playing", true).putExtra("pos", 30000L).putExtra("duration", 60000L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60000, seekBar.getMax());
        assertEquals(30000, seekBar.getProgress());
        new Book(104).setRead(true);
        // bookMarkCompleted makes Drawer refresh the counters, so the read count shows the newly
        // read 104.
        app.sendBroadcast(new Intent("ru.mirilia.mds.bookMarkCompleted"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) drawer.findViewById(R.id.tvRead)).getText().toString());
        controller.pause();
        app.sendBroadcast(new Intent("ru.mirilia.mds.playing").setPackage(app.getPackageName())
                .putExtra("playing", true).putExtra("pos", 45000L).putExtra("duration", 60000L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, seekBar.getProgress());
    }

    @Test
    public void bookScanMarksDownloadedFiles() throws Exception {
        // lem.wav is on disk while 101 is only flagged as downloaded. The scan that launch starts
        // runs on a thread named thChkBook, joined here for up to 5 s, and is expected to flag 104
        // and clear 101.
        assertTrue(new File(Helper.getHomeDir(), "lem.wav").createNewFile());
        new Book(101).setDownloaded(true, false);
        launch(null);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("thChkBook")) thread.join(5000);
        }
        assertTrue(new Book(104).isDownloaded());
        assertFalse(new Book(101).isDownloaded());
    }

    @Test
    public void destroyRunsBackupWhenAutobackupIsOn() {
        // With autobackup on, destroying the activity must leave exactly one MDS_backup_ file in
        // the app's files dir.
        Helper.getPr().edit().putBoolean("autobackup", true).commit();
        launch(null).pause().stop().destroy();
        File[] backups = app.getFilesDir().listFiles((dir, name) -> name.startsWith("MDS_backup_"));
        assertEquals(1, backups.length);
    }
}
