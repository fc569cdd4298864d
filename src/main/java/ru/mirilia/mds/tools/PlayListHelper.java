/*
 * Keeps the play queue as a static list of book ids mirrored in the books table's play-order
 * column, where NOT_IN_LIST (0) marks books outside the queue and 1, 2, … give their positions.
 * init reads the ids ordered by that column from Book.db, addBook moves an id to the front, and
 * saveOrder rewrites the whole column. The list and db are static, so init must run before any
 * instance method.
 */
package ru.mirilia.mds.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.mirilia.mds.Book;
import ru.mirilia.mds.BooksListListener;
import ru.mirilia.mds.DBHelper;

public class PlayListHelper {
    private static final String TAG = "PlayListHelper";
    public static PlayListHelper instance;
    static BooksListListener listView;
    private static SQLiteDatabase db;
    public static final List<Integer> list = new ArrayList<>();
    PlayHelper playHelper;
    public static final int NOT_IN_LIST = 0;

    /**
     * Loads the list from the books' playOrder; Book.db must be open.
     */
    public static void init() {
        db = Book.db;
        instance = new PlayListHelper();
        list.clear();
        Cursor cursor = db.query("books", new String[]{"_id"}, DBHelper.FIELD_PLAY_ORDER + " > ?",
                new String[]{String.valueOf(NOT_IN_LIST)}, null, null, DBHelper.FIELD_PLAY_ORDER);
        while (cursor.moveToNext()) list.add(cursor.getInt(0));
        cursor.close();
    }

    /**
     * The book being played heads the list, so the player's next book is the one after it.
     */
    public void addBook(int id) {
        Logger.getInstance().log(TAG, "addBook " + id);
        // Integer.valueOf makes this remove by value; an int argument would remove the element at
        // that index instead.
        list.remove(Integer.valueOf(id));
        list.add(0, id);
        saveOrder();
    }

    /**
     * Clears every position, then numbers the list from 1 inside one transaction, so a failure
     * leaves the previous order. Example: list [7, 3] gives book 7 order 1 and book 3 order 2, and
     * every other book 0.
     */
    public void saveOrder() {
        ContentValues values = new ContentValues();
        db.beginTransaction();
        try {
            values.put(DBHelper.FIELD_PLAY_ORDER, NOT_IN_LIST);
            db.update("books", values, DBHelper.FIELD_PLAY_ORDER + " != ?", new String[]{String.valueOf(NOT_IN_LIST)});
            for (int i = 0; i < list.size(); i++) {
                values.put(DBHelper.FIELD_PLAY_ORDER, i + 1);
                db.update("books", values, "_id = ?", new String[]{String.valueOf(list.get(i))});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
