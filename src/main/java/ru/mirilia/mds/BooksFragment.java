/*
 * Keeps a ListView of books fed from the books table through BooksAdapter. Each rebuild queries
 * the table again, builds the ORDER BY from two settings, wraps the cursor in a
 * FilterCursorWrapper and swaps it into the adapter. Rebuilds come from onResume, the broadcast
 * receiver, the search box and the BooksListListener interface. A tap opens BookActions for the
 * tapped book.
 */
package ru.mirilia.mds;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ru.mirilia.mds.tools.FilterCursorWrapper;
import ru.mirilia.mds.tools.Helper;

/**
 * The list of books in Drawer's content frame, sorted by the "sort" and "sortAZ" settings and
 * filtered by the search text; rebuilt on the "ru.mirilia.mds.rebuild" broadcast.
 */
public class BooksFragment extends Fragment implements SearchView.OnQueryTextListener,
        BooksListListener, AdapterView.OnItemClickListener {
    /**
     * CursorAdapter requires an _id column, so it must stay in this list.
     */
    private static final String[] columns = {"_id", "playOrder", "name", "author", "size",
            "downloaded", "read", "favorite"};
    public Activity activity;
    public SearchView searchView;
    private ListView listView;
    private BooksAdapter adapter;
    private final BroadcastReceiver rebuildReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            rebuildListView();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for registering the receiver, building the adapter and starting activities.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.books, container, false);
        adapter = new BooksAdapter(activity, R.layout.book_item, null, new String[]{}, new int[]{}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Registered here and unregistered in onDestroyView, so each view holds one registration;
        // RECEIVER_NOT_EXPORTED lets only this app's broadcasts in.
        ContextCompat.registerReceiver(activity, rebuildReceiver, new IntentFilter("ru.mirilia.mds.rebuild"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        rebuildListView();
    }

    @Override
    public void onDestroyView() {
        activity.unregisterReceiver(rebuildReceiver);
        // changeCursor closes the current cursor, so the last query is released along with the
        // view.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void rebuildListView() {
        // Before onCreateView there is no adapter, so early calls do nothing.
        if (adapter == null) return;
        // With the defaults this gives "readedAt ASC"; with sortAZ false it becomes "readedAt
        // DESC".
        String order = Helper.getPr().getString("sort", "readedAt")
                + (Helper.getPr().getBoolean("sortAZ", true) ? " ASC" : " DESC");
        Cursor cursor = Book.db.query("books", columns, null, null, null, null, order);
        // The column positions are read from the fresh cursor and passed to the filter with the
        // saved search text.
        adapter.changeCursor(new FilterCursorWrapper(cursor, Helper.getPr().getString("searchText", ""),
                new int[]{cursor.getColumnIndex("name"), cursor.getColumnIndex("author")}, true));
    }

    public void refresh() {
        Api.refresh(activity);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Stored in the settings so the filter still holds after a rebuild from onResume or the
        // broadcast.
        Helper.getPr().edit().putString("searchText", text).apply();
        rebuildListView();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the sort item is handled here; every other item goes to the superclass.
        if (item.getItemId() != R.id.action_sort) return super.onOptionsItemSelected(item);
        startActivity(new Intent(activity, SortActivity.class));
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, BookActions.class);
        // The row id is narrowed to int for the Book constructor.
        intent.putExtra("book", new Book((int) id));
        startActivity(intent);
    }
}
