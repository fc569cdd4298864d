/*
 * Robolectric tests for Book and its database. Each test starts from TestData.load(), changes rows
 * through Book, and checks the books, files and history tables with count, which reads the static
 * Book.db shared by all tests. The tests cover import filtering, the progress and read state,
 * which changes write history, the background download scan, and random picks through
 * FilterCursorWrapper. The last test covers the upgrade from schema version 16, which replaces
 * Book.db with a newly opened database.
 */
package ru.mirilia.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ru.mirilia.mds.tools.FilterCursorWrapper;
import ru.mirilia.mds.tools.Helper;

@RunWith(RobolectricTestRunner.class)
public class BookTest {
    /**
     * Runs before each test, so every test starts from the rows and preferences TestData.load()
     * puts in place, whatever the previous test changed.
     */
    @Before
    public void setUp() throws Exception {
        TestData.load();
    }

    /**
     * Counts the rows of table that match where. With no args it passes null rather than an empty
     * array, so a null where, or one without placeholders, gets no selection arguments.
     */
    private static long count(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(Book.db, table, where, args.length == 0 ? null : args);
    }

    @Test
    public void importSkipsBadRecordsAndBooksWithoutSize() {
        // 105 has no file with a size, 106 has no author; the ftp file and the sizeless one are skipped
        assertEquals(4, count("books", null));
        assertEquals(5, count("files", null));
        Book book = new Book(101);
        assertEquals(10, book.rating);
        assertEquals("2019-03-04", book.getDate());
        assertEquals(10, book.duration);
        // A rating of -1 is what the test expects for a book without one. It is the same value the
        // upgrade test expects in the rating column of rows created before that column existed.
        assertEquals(-1, new Book(103).rating);
        assertEquals(1, new Book(103).urlList.size());
    }

    @Test
    public void progressMarksInProgressAndReadDropsIt() {
        Book book = new Book(103);
        // Setting a position on an unread book moves it to READ_IN_PROGRESS. Marking it read
        // clears the position to 0, and while the book stays read, a later setProgress of 7000 is
        // expected to change nothing.
        book.setProgress(5000);
        assertEquals(Book.READ_IN_PROGRESS, book.getReadInt());
        assertFalse(book.isRead());
        assertEquals(5000, book.getProgress());
        book.setRead(true);
        assertTrue(book.isRead());
        assertEquals(0, book.getProgress());
        book.setProgress(7000);
        assertEquals(0, book.getProgress());
        assertEquals(Book.READ, book.getReadInt());
    }

    @Test
    public void historyIsWrittenExceptForLastAndNewestBooks() {
        // Storing 103 as lastBookId makes its setRead write no history row. Of the changes below,
        // only 101's read (action 1) and 101's download with the second flag true (action 0) are
        // expected to add rows. 103's and 104's reads and 102's download with false add none.
        Helper.getPr().edit().putInt("lastBookId", 103).commit();
        new Book(101).setRead(true);
        assertEquals(1, count("history", "book = ? and action = ?", "101", "1"));
        new Book(103).setRead(true);
        new Book(104).setRead(true);
        new Book(102).setDownloaded(true, false);
        assertEquals(1, count("history", null));
        new Book(101).setDownloaded(true, true);
        assertEquals(1, count("history", "book = ? and action = ?", "101", "0"));
    }

    @Test
    public void downloadScanGoesOnPastABookWithoutFiles() throws Exception {
        // Removing 101's file rows leaves a book with no files ahead of the others. Once lem.wav
        // exists, the scan is expected to get past 101 and still mark 104 as downloaded.
        Book.db.delete("files", "recordId = ?", new String[]{"101"});
        assertTrue(new java.io.File(Helper.getHomeDir(), "lem.wav").createNewFile());
        // ThChkBooks is a Thread and gets null for both constructor arguments here. join waits for
        // the whole scan, so the check below sees its final result.
        Thread scan = new Book.ThChkBooks(null, null);
        scan.start();
        scan.join();
        assertTrue(new Book(104).isDownloaded());
    }

    @Test
    public void randomPickSkipsPartsAndReadBooks() throws Exception {
        // the filter starts before its first row, as a new cursor does
        Cursor cursor = Book.db.query("books", new String[]{"_id", "name"}, null, null, null, null, "_id");
        // Column 1 is name in this query's projection, and the cursor is ordered by _id. With
        // these arguments only 102 matches, so the first moveToNext must land on it and the second
        // must report no more rows.
        FilterCursorWrapper parts = new FilterCursorWrapper(cursor, "(ЧАСТЬ ", new int[]{1}, true);
        assertTrue(parts.moveToNext());
        assertEquals(102, parts.getInt(0));
        assertFalse(parts.moveToNext());
        cursor.close();

        // With 101 and 103 read, every pick must be 104. Ten repeats keep a random choice from
        // passing by chance.
        Book.setBulkRead(Arrays.asList(101, 103));
        for (int i = 0; i < 10; i++) assertEquals(104, Book.getRandom().getId());
        new Book(104).setRead(true);
        // Once 104 is also read, only 102 is left, and getRandom must throw with exactly this
        // message instead of returning it.
        try {
            Book.getRandom();
            fail("only a part is left");
        } catch (Exception expected) {
            assertEquals("No candidates for random book", expected.getMessage());
        }
    }

    @Test
    public void upgradeFromVersion16AddsRatingAndKeepsBooks() {
        Context context = RuntimeEnvironment.getApplication();
        // The shared handle is closed before the file is deleted and rebuilt, so nothing stays
        // open on the removed database.
        Book.db.close();
        context.deleteDatabase("mds");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mds"), null);
        // Builds the version 16 books table by hand, which has no rating column, with one row that
        // sets read and playOrder.
        old.execSQL("create table books (_id INTEGER PRIMARY KEY, author text, name text NOT NULL, readedAt DATETIME,"
                + " radioStation TEXT, size TEXT, downloaded integer default 0, read integer default 0,"
                + " favorite integer default 0, bites integer default 0, playOrder integer default 0);");
        old.execSQL("insert into books (_id, author, name, size, read, playOrder) values (?, ?, ?, ?, ?, ?)",
                new Object[]{7, "A", "B", "1.0", 1, 2});
        // Version 16 is lower than what DBHelper expects, so opening through it runs the upgrade
        // path and leaves the file at version 17.
        old.setVersion(16);
        old.close();
        Book.db = new DBHelper(context).getWritableDatabase();
        assertEquals(17, Book.db.getVersion());
        // The old row must survive the upgrade with read 1 and playOrder 2, while the added rating
        // column reads -1.
        Cursor cursor = Book.db.rawQuery("select rating, read, playOrder from books where _id = ?", new String[]{"7"});
        assertTrue(cursor.moveToFirst());
        assertEquals(-1, cursor.getInt(0));
        assertEquals(1, cursor.getInt(1));
        assertEquals(2, cursor.getInt(2));
        cursor.close();
    }
}
