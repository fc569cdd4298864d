/*
 * Manages the app's main SQLite database "mds": it creates the books, history, progress and files
 * tables and migrates older schemas step by step up to version 17. The constructor opens the
 * database for writing, which makes the platform run onCreate or onUpgrade first. It then keeps
 * the handle in the static db field for use elsewhere.
 */
package ru.mirilia.mds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.StrictMode;

/**
 * Owns the "mds" database at schema version 17; the static db handle is shared app-wide.
 */
public class DBHelper extends SQLiteOpenHelper {

    public final static String FIELD_PLAY_ORDER = "playOrder";
    String TAG = "MDS_DB";
    Context context;

    public DBHelper(Context context) {
        super(context, "mds", null, 17);
        this.context = context;
        // getWritableDatabase runs onCreate or onUpgrade when needed, and those finish before this
        // assignment.
        db = getWritableDatabase();
    }

    public static SQLiteDatabase db;


    @Override
    public void onCreate(SQLiteDatabase database) {
        // Set here as well, so the static handle exists while table creation is still running.
        db = database;
        db.execSQL("create table books ("
                + "_id INTEGER PRIMARY KEY,"
                + "author text, "
                + "name text NOT NULL,"
                + "readedAt DATETIME, "
                + "radioStation TEXT,"
                + "size TEXT,"
                + "downloaded integer default 0,"
                + "read integer default 0,"
                + "favorite integer default 0,"
                + "bites integer default 0,"
                + "playOrder integer default 0,"
                + "rating integer default -1);");
        db.execSQL("create table history(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "book INTEGER NOT NULL," +
                "action INTEGER NOT NULL," +
                "date DATETIME DEFAULT CURRENT_TIMESTAMP," +
                "synced INTEGER DEFAULT 0);");
        db.execSQL("create table progress (" +
                "_id INTEGER PRIMARY KEY,"
                + "progress INTEGER NOT NULL"
                + ");");
        db.execSQL("create table files (id INTEGER PRIMARY KEY, " +
                "recordId INTEGER, size INTEGER,url TEXT, mode TEXT," +
                " bitrate TEXT, channels TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Disk writes are allowed for the migration, and the saved policy is restored at the end,
        // so the thread's policy afterwards is the one it had before.
        StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(policy)
                .permitDiskWrites()
                .build());
        // The steps are independent ifs, so every step from the old version onward runs in order;
        // starting from version 13, the bites column, the null-size cleanup, playOrder and rating
        // are all applied.
        if (oldVersion <= 11) {
            db.execSQL("drop table if exists books;");
            // This rebuilt table lacks favorite, bites, playOrder and rating; an oldVersion of 11
            // or less also meets every later test, so the later steps add them.
            db.execSQL("create table books (_id INTEGER PRIMARY KEY," +
                    "author text, " +
                    "name text NOT NULL," +
                    "readedAt DATETIME, " +
                    "radioStation TEXT," +
                    "size TEXT," +
                    "downloaded integer default 0," +
                    "read integer default 0);");
        }
        if (oldVersion <= 12) {
            db.execSQL("alter table books add column favorite integer default 0;");
        }
        if (oldVersion <= 13) {
            addSizeBitesColumn(db);
        }
        if (oldVersion <= 14) {
            // Rows whose size is null are deleted outright.
            db.delete("books", "size is null", null);
        }
        if (oldVersion <= 15) {
            db.execSQL("alter table books add column " + FIELD_PLAY_ORDER + " integer default 0;");
        }
        if (oldVersion <= 16) {
            db.execSQL("alter table books add column rating integer default -1;");
        }
        StrictMode.setThreadPolicy(policy);
    }

    // Fills the new "bites" column from the textual size given in megabytes
    private void addSizeBitesColumn(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL("alter table books add column bites integer default 0;");
        Cursor limCursor;
        // Rows whose size is "-" are skipped and keep bites at 0.
        limCursor = db.query("books", new String[]{"_id", "size"}, "size not like ?", new String[]{"-"}, null, null, null, null);
        int idColumn = limCursor.getColumnIndex("_id");
        int sizeColumn = limCursor.getColumnIndex("size");
        if (limCursor.moveToFirst()) {
            do {
                int id = limCursor.getInt(idColumn);
                // Size is in megabytes with a decimal comma or point: "1,5" gives 1.5 times 1024 =
                // 1536, rounded, then times 1024 = 1572864.
                int bites = Math.round(Float.valueOf(limCursor.getString(sizeColumn)
                        .replace(",", ".")) * 1024.0F) * 1024;
                ContentValues cv = new ContentValues();
                cv.put("bites", bites);
                db.update("books", cv, "_id like ?", new String[]{String.valueOf(id)});
            } while (limCursor.moveToNext());
        }
        // Marking success before endTransaction commits the new column and all the updates
        // together.
        db.setTransactionSuccessful();
        db.endTransaction();
        limCursor.close();
    }

    public static int getBookFromHist(int id) {
        // Delegates to Book.getIdFromHist with the same argument.
        return Book.getIdFromHist(id);
    }

}
