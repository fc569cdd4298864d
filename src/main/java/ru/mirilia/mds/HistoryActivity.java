/*
 * Shows history rows whose action is "1", newest row id first, from the shared Book.db database,
 * which must already be open when the screen is created. The cursor from that query backs the list
 * adapter for the whole life of the screen and is closed in onDestroy. A tap turns the row id into
 * a book id with Book.getIdFromHist, builds a Book and starts BookActions for a result, and an OK
 * result closes this screen as well.
 */
package ru.mirilia.mds;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.mirilia.mds.tools.FirebaseHelper;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.PlayHelper;

/**
 * Lists book history rows. A tap opens BookActions for that book, and a long tap hands the book id
 * to the player and closes this screen.
 */
public class HistoryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public ListView historyList;
    /**
     * Column order used both for the query and for the adapter; "_id" is included because the
     * click handlers treat the id they receive as a history row id.
     */
    public static final String[] historyColumns = {
            "book",
            "_id",
            "action",
            "date"
    };
    public Cursor historyCursor = null;
    public PlayHelper player;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as leaving BookActions with back, keeps the history list open;
        // the request code is not checked.
        if (resultCode != RESULT_OK)
            return;
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        historyList = findViewById(R.id.lvHistory);
        historyList.setOnItemClickListener(this);

        // LIKE with no wildcards matches only values equal to "1", ignoring ASCII case in SQLite.
        String whereClause = "action like ?";
        String[] whereArgs = {String.valueOf(1)};
        historyCursor = Book.db.query("history", historyColumns, whereClause, whereArgs, null, null, "_id DESC");
        // The empty target id array gives the adapter no view ids to bind columns to.
        BookHistoryAdapter adapter =
                new BookHistoryAdapter(this, historyCursor, historyColumns, new int[]{});
        historyList.setAdapter(adapter);
        historyList.setOnItemLongClickListener(this);

        // Created once per screen and reused by every long tap.
        player = new PlayHelper(this);

        // Installs the toolbar as the action bar.
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
    }


    @Override
    public final void onDestroy() {
        // The cursor is set in onCreate, so it is non-null by the time the screen is destroyed.
        historyCursor.close();
        super.onDestroy();
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Intent intent = new Intent(this, BookActions.class);
        int bookId = Book.getIdFromHist(id);
        // The Book constructor may throw for an id with no book; then the error is shown, logged
        // and reported, and nothing is started.
        try {
            intent.putExtra("book", new Book(bookId));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseHelper.getInstance().logException(e);
            Toast.makeText(this, getString(R.string.ErrNoSuchBook) + bookId, Toast.LENGTH_LONG).show();
            Log.e("MDS_History", getString(R.string.ErrNoSuchBook) + bookId);
            // Crashlytics gets the report only outside dev builds.
            if (!Helper.isDev())
                FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The screen closes right after the play request, so the list is never redrawn here.
        player.play(Book.getIdFromHist(id));
        finish();
        // Returning true consumes the long tap, so the ordinary tap handler does not also fire.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Every toolbar item, including the Up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
