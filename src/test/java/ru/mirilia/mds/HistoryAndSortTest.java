/*
 * Robolectric tests for HistoryActivity and SortActivity. setUp loads TestData and adds three
 * history rows through history: 103 and 101 with action 1, and 104 with action 2. The history
 * tests open the screen with openHistory, build list rows through the adapter, and check started
 * intents, the started service, toasts and whether the activity finishes. The sort test goes from
 * Drawer's sort menu to SortActivity and back to the book list.
 */
package ru.mirilia.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import ru.mirilia.mds.tools.Helper;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndSortTest {
    @Before
    public void setUp() throws Exception {
        TestData.load();
        // The screen is expected to list two rows, so 104's row with action 2 is left out. The
        // stored times are read as UTC, as the time zone test shows.
        history(103, 1, "2024-01-01 21:30:00");
        history(101, 1, "2024-01-02 08:00:00");
        history(104, 2, "2024-01-03 08:00:00");
    }

    private static void history(int book, int action, String date) {
        ContentValues values = new ContentValues();
        values.put("book", book);
        values.put("action", action);
        values.put("date", date);
        Book.db.insert("history", null, values);
    }

    private static HistoryActivity openHistory() {
        // setup runs the activity up to resumed. Idling lets the list fill before tests read it.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return history;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsReadEntriesNewestFirstInLocalTime() {
        // Moscow is UTC+3 all year, so 103's entry stored at 21:30 shows as 00:30 on the next day.
        // The default zone is global to the JVM, so finally puts the old one back.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            // Clearing 101's readedAt in books does not drop or move its row. 101 still comes
            // first as the newest history entry.
            ContentValues noDate = new ContentValues();
            noDate.putNull("readedAt");
            Book.db.update("books", noDate, "_id = ?", new String[]{"101"});
            HistoryActivity history = openHistory();
            assertTrue(history.getSupportActionBar() != null);
            assertEquals(0xFF3F51B5, ((ColorDrawable) history.findViewById(R.id.app_bar).getBackground()).getColor());
            ListView list = history.historyList;
            assertEquals(2, list.getCount());
            // Row 1 is the older entry, 103. getView builds the row directly, so its text views
            // can be read without laying out the list.
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("Поющий колокольчик", text(row, R.id.tvName));
            assertEquals("Айзек Азимов", text(row, R.id.tvAuthor));
            assertEquals(new Book(103).getSize(), text(row, R.id.tvSize));
            assertEquals("2024.01.02 00:30", text(row, R.id.tvDate));
            assertEquals("И грянул гром", text(list.getAdapter().getView(0, null, list), R.id.tvName));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tapOpensTheBookAndAnOkResultClosesHistory() {
        HistoryActivity history = openHistory();
        ListView list = history.historyList;
        // Tapping a row starts a screen with the Book as an extra. A RESULT_CANCELED reply leaves
        // history open, and RESULT_OK finishes it.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(101, ((Book) open.getParcelableExtra("book")).getId());
        shadowOf(history).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertFalse(history.isFinishing());
        shadowOf(history).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(history.isFinishing());
    }

    @Test
    public void longTapPlaysAndCloses() {
        HistoryActivity history = openHistory();
        ListView list = history.historyList;
        // Calls the long-click listener directly. It must start a service with bookId 101 and
        // finish the activity.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(101, service.getIntExtra("bookId", 0));
        assertTrue(history.isFinishing());
    }

    @Test
    public void goneBookShowsErrNoSuchBookAndMenuCloses() {
        // Once 101's books row is gone, its history row is still listed. Tapping it shows a toast
        // ending in the id instead of opening a screen.
        Book.db.delete("books", "_id = ?", new String[]{"101"});
        HistoryActivity history = openHistory();
        ListView list = history.historyList;
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        assertEquals("Нет такой книги: 101", ShadowToast.getTextOfLatestToast());
        history.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(history.isFinishing());
    }

    @Test
    public void sortShowsStoredChoiceStoresThePickAndTheListFollows() {
        // Keeps the rate dialog from opening over Drawer.
        AppRater.checked = true;
        Drawer drawer = Robolectric.buildActivity(Drawer.class).setup().get();
        shadowOf(drawer).clickMenuItem(R.id.action_sort);
        assertEquals(SortActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        // These preferences are written before SortActivity starts, so it opens with Author
        // selected and the order box unchecked.
        Helper.getPr().edit().putString("sort", "author").putBoolean("sortAZ", false).commit();
        SortActivity sort = Robolectric.buildActivity(SortActivity.class).setup().get();
        assertTrue(((RadioButton) sort.findViewById(R.id.rbAuthor)).isChecked());
        assertFalse(((CheckBox) sort.findViewById(R.id.cbAZ)).isChecked());
        ((CheckBox) sort.findViewById(R.id.cbAZ)).setChecked(true);
        sort.findViewById(R.id.rbDuration).performClick();
        assertTrue(sort.isFinishing());
        assertEquals("bites", Helper.getPr().getString("sort", ""));
        assertTrue(Helper.getPr().getBoolean("sortAZ", false));
        Robolectric.buildActivity(Drawer.class).setup().get();
        // onResume on the first Drawer's books fragment reloads its list with the stored sort.
        // Duration ascending puts 102 first and 103 fourth.
        drawer.booksFragment.onResume();
        ListView books = (ListView) drawer.booksFragment.getView();
        assertEquals(102, books.getItemIdAtPosition(0));
        assertEquals(103, books.getItemIdAtPosition(3));
    }
}
