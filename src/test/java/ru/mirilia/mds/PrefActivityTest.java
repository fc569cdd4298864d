/*
 * Drives the settings screen against a database filled by TestData. It checks that every expected
 * preference exists and that changes land in the shared preferences, that delete-all and restore
 * each ask through an AlertDialog before acting, and that the thanks and support entries start
 * their activities. setUp clears FileProvider's cached roots, builds the activity and then idles
 * the main looper, so the fragment is attached before it is looked up. The helpers press a button
 * on the latest dialog and idle the looper, so work posted by the click and its toasts have run
 * before the assertions read them.
 */
package ru.mirilia.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import ru.mirilia.mds.tools.Helper;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {
    private PrefActivity activity;
    private PrefActivity.SettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        // Fills the books and files tables from the JSON data file. The restore test later expects
        // these counts back: 4 books and 5 files.
        TestData.load();
        // FileProvider keeps the roots it found for the authority; each test has its own files dir
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // getDeclaredField can reach a non-public field; setAccessible lets get(null) read it as a
        // static field.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Marks external storage as mounted before the activity builds; storagePathListAndPick
        // then expects the external storage directory among the choices.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() runs the activity through create, start and resume; the following idle runs any
        // fragment work still queued on the main looper.
        activity = Robolectric.buildActivity(PrefActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings fragment sits in android.R.id.content; any other fragment there would make
        // this cast throw.
        settings = (PrefActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * findPreference returns null for an unknown key, which the first test's assertNotNull reports
     * with that key.
     */
    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * button is one of the DialogInterface.BUTTON_* constants, and the latest shown dialog must be
     * an AlertDialog. Idling afterwards lets the click's posted work and toast appear.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void everyPreferenceIsThereAndChangesReachThePlayerSettings() {
        // Sixteen keys, each of which must resolve to a preference on the screen.
        for (String key : Arrays.asList("buyThanks", "boosty", "embeddedPlrOnline", "embeddedPlrSD", "moveStep",
                "plrSeekBack", "secsBeforeEnd", "forceSave", "pauseOnHead", "removeAfter", "closeAfter",
                "storagePath", "dltAllDwld", "backup", "restore", "autobackup")) {
            assertNotNull(key, pref(key));
        }
        ListPreference moveStep = (ListPreference) pref("moveStep");
        // setValue alone does not call the change listener, so the test calls both, as a user's
        // choice would; the listener must accept "30".
        assertTrue(moveStep.callChangeListener("30"));
        moveStep.setValue("30");
        // The value reaches the shared preferences that Helper.getPr returns.
        assertEquals("30", Helper.getPr().getString("moveStep", ""));
    }

    @Test
    public void deleteAllAsksFirst() throws Exception {
        // A loose file in the home directory, not tied to any book; after the confirmed delete it
        // must be gone too.
        File file = new File(Helper.getHomeDir(), "grom.wav");
        assertTrue(file.createNewFile());
        // Two books marked downloaded, so the count is 2 and the success toast is formatted with
        // 2.
        new Book(101).setDownloaded(true, false);
        new Book(104).setDownloaded(true, false);
        settings.onPreferenceClick(pref("dltAllDwld"));
        // Declining shows the IKnew toast and keeps both downloads.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.IKnew), ShadowToast.getTextOfLatestToast());
        assertEquals(2, Book.getCountDwld());
        settings.onPreferenceClick(pref("dltAllDwld"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.DeletedAll, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Book.getCountDwld());
        assertTrue(!file.exists());
    }

    @Test
    public void backupThenRestoreReplacesTheTables() throws Exception {
        // Book 101 is read when the backup is made, so a successful restore must bring that state
        // back.
        new Book(101).setRead(true);
        settings.onPreferenceClick(pref("backup"));
        // Backup starts a chooser; its EXTRA_INTENT is the share intent, whose EXTRA_STREAM must
        // be a content URI of the app's provider authority.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ru.mirilia.mds.provider", stream.getAuthority());
        // Exactly one file with the backup prefix is written to the files dir.
        File[] backups = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("MDS_backup_"));
        assertEquals(1, backups.length);

        // Changes made after the backup: book 101 unread and book 104 deleted, leaving 3 books, so
        // a restore shows up as the count returning to 4.
        new Book(101).setRead(false);
        Book.db.delete("books", "_id = ?", new String[]{"104"});
        settings.onPreferenceClick(pref("restore"));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Hands the picked file back as the document picker's result; the activity copies it to
        // toRestore.srb and asks for confirmation.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backups[0])));
        assertTrue(new File(activity.getFilesDir(), "toRestore.srb").exists());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Восстановление отменено.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, DatabaseUtils.queryNumEntries(Book.db, "books"));
        // a file that can't be read shows its error and restores nothing
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such.srb"))));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("/no/such.srb"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        restore(pick, backups[0]);
        // Once the restore thread has finished, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Восстановлено успешно!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, DatabaseUtils.queryNumEntries(Book.db, "books"));
        assertEquals(5, DatabaseUtils.queryNumEntries(Book.db, "files"));
        assertTrue(new Book(101).isRead());

        // a backup without one of the tables shows the error and leaves every table as it was
        File broken = new File(activity.getFilesDir(), "broken.bkp");
        // The copy is opened with flags 0, which is read-write, so the files table can be dropped
        // from it.
        java.nio.file.Files.copy(backups[0].toPath(), broken.toPath());
        android.database.sqlite.SQLiteDatabase backup = android.database.sqlite.SQLiteDatabase.openDatabase(broken.getPath(), null, 0);
        backup.execSQL("drop table files");
        backup.close();
        // Marking 101 unread again means a partial restore of the books table would show up as
        // read.
        new Book(101).setRead(false);
        restore(pick, broken);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("files"));
        assertEquals(5, DatabaseUtils.queryNumEntries(Book.db, "files"));
        assertFalse(new Book(101).isRead());
    }

    /**
     * Delivers the file, confirms the dialog, then waits up to 5 s for each thread whose class is
     * named ThRestore. join returns on timeout without failing, and the final idle lets the
     * results posted to the main thread show.
     */
    private void restore(Intent pick, File backup) throws InterruptedException {
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        press(DialogInterface.BUTTON_POSITIVE);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("ThRestore")) thread.join(5000);
        }
        idle();
    }

    @Test
    public void storagePathListAndPick() {
        ListPreference storage = (ListPreference) pref("storagePath");
        String external = Environment.getExternalStorageDirectory().getPath();
        // The external storage directory is one of the offered storage choices.
        assertTrue(Arrays.asList(storage.getEntryValues()).contains(external));
        File other = new File(activity.getFilesDir(), "sd");
        assertTrue(storage.callChangeListener(other.getPath()));
        storage.setValue(other.getPath());
        // Choosing another root moves the home directory under that root plus
        // /Android/data/ru.mirilia.mds/files.
        assertTrue(Helper.getHomeDir().startsWith(other.getPath() + "/Android/data/ru.mirilia.mds/files"));
    }

    @Test
    public void thanksAndBoostyOpenTheirScreens() {
        settings.onPreferenceClick(pref("buyThanks"));
        assertEquals(ThanksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        settings.onPreferenceClick(pref("boosty"));
        assertEquals(BoostyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
