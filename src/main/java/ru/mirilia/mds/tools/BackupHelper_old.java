/*
 * Keeps a list of read books in a separate SQLite file in the app's external files directory, and
 * marks those books read again from it. backupBooks rebuilds a one-table database holding the _id
 * of each book whose read column matches 1, and returns how many it found. restoreBooks reads
 * those ids back and marks each Book as read. Both open the app database lazily through their own
 * DBHelper and return 0 when storage is not usable. Each is timed with a Firebase Performance
 * trace that is stopped before every return.
 */
package ru.mirilia.mds.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;

import ru.mirilia.mds.Book;
import ru.mirilia.mds.DBHelper;

public class BackupHelper_old {

    private static final String TAG = "BackupHelper";
    DBHelper dbHelper;
    SQLiteDatabase db;

    Context mContext;
    Logger logger;
    public BackupHelper_old(Context mContext) {
        this.mContext = mContext;
        logger = Logger.getInstance();
    }

    /**
     * Opens its own writable connection; it is called only while db is still null.
     */
    private void init(){
        dbHelper = new DBHelper(mContext);
        db = dbHelper.getWritableDatabase();
    }

    public int backupBooks(){
        Trace myTrace = FirebasePerformance.startTrace("backupBooks()");

        if(db == null) init();

        logger.log("Book backup()");
        int result = 0;
        // Returns 0 with a toast when external storage is not mounted.
        if(!isExternalStorageWritable()){
            logger.log(TAG, "isExternalStorageWritable = false");
            Toast.makeText(mContext, "Не могу писать на SD карту. А она есть?", Toast.LENGTH_LONG).show();

            myTrace.stop();
            return 0;
        }

        Cursor cursor = null;
        SQLiteDatabase backup = null;
        String backupPath = mContext.getExternalFilesDir(null) + "/mds_backup.db";
        logger.log(TAG, "Save backup file to: " + backupPath);

        try {
            File folder = new File(Helper.getHomeDir());
            if(!folder.exists()) folder.mkdirs();

            // The books table is dropped and recreated, so each backup replaces the previous list
            // instead of adding to it.
            backup = SQLiteDatabase.openOrCreateDatabase(backupPath, null);
            String createTable = "drop table if exists books;";
            backup.execSQL(createTable);
            createTable = "create table books (_id INTEGER PRIMARY KEY, read integer default 1);";
            backup.execSQL(createTable);

            String[] id = new String[] { "_id"};
            // LIKE without wildcards matches read values equal to 1 as text.
            cursor = db.query("books", id, "read like ?", new String[]{"1"}, null, null,null);

            int count = 0;
            if(cursor.moveToFirst()) {
                count = cursor.getCount();

                ContentValues values = new ContentValues();
                values.put("_id", cursor.getString(cursor.getColumnIndex(id[0])));
                backup.insert("books", null, values);
                while (cursor.moveToNext()) {
                    values = new ContentValues();
                    values.put("_id", cursor.getString(cursor.getColumnIndex(id[0])));
                    backup.insert("books", null, values);
                }
                // result is the query's row count; for example, 5 read books give 5, and with no
                // read books it stays 0.
                result = count;

            }
            cursor.close();
            backup.close();

        } catch (Exception e) {
            // Any failure shows a toast, closes whatever was opened and returns 0.
            Toast.makeText(Helper.getAppContext(), "Не удалось создать бэкап по адресу " + backupPath, Toast.LENGTH_LONG).show();
            logger.log(TAG, e.getLocalizedMessage());
            if(cursor!=null) cursor.close();
            if(backup!=null) backup.close();
            myTrace.stop();
            return 0;
        }
        myTrace.stop();

        return result;
    }

    public int restoreBooks() {
        Trace myTrace = FirebasePerformance.startTrace("restoreBooks()");
        logger.log(TAG, "restoreBooks()");

        if (!isExternalStorageReadable()) {
            Toast.makeText(mContext, "Ошибка: не могу открыть SD карту. А она есть?", Toast.LENGTH_LONG).show();
            logger.log(TAG, "!isExternalStorageReadable()");

            myTrace.stop();
            return 0;
        }
        if(db == null) init();

        String backupPath = mContext.getExternalFilesDir(null) + "/mds_backup.db";
        logger.log(TAG, "Restore backup file from: " + backupPath);

        File file = new File(backupPath);
        // A missing backup file returns 0 without opening anything.
        if (!file.exists()) {
            myTrace.stop();
            return 0;
        }

        // The file is known to exist here, so it is opened rather than created.
        SQLiteDatabase check = SQLiteDatabase.openOrCreateDatabase(backupPath, null);


        Cursor cursor = check.query("books", new String[]{"_id"}, null, null, null, null,null);
        if(cursor.moveToFirst()){

            int bookId = cursor.getInt(cursor.getColumnIndex("_id"));
            // Each id is marked read on its own, so a failure for one book is logged and the loop
            // goes on with the next.
            try {
                Book b = new Book(bookId);
                b.setRead(true);
            }
            catch (Exception e){
                e.printStackTrace();
                FirebaseHelper.getInstance().logException(e);

                Log.e(TAG, e.toString());
            }

            while(cursor.moveToNext()){
                bookId = cursor.getInt(cursor.getColumnIndex("_id"));
                try {
                    Book b = new Book(bookId);
                    b.setRead(true);
                }
                catch (Exception e){
                    e.printStackTrace();

                    FirebaseHelper.getInstance().logException(e);
                    Log.e(TAG, e.toString());
                }
            }
        }
        // Counts every row in the backup, including rows whose book failed; for example, 3 rows
        // with one failure still return 3.
        int result = cursor.getCount();
        cursor.close();
        check.close();
        logger.log(TAG, "Successfully restored: " + result);

        Bundle bundle = new Bundle();
        bundle.putInt("Books", result);
        // Reports the restored count to Firebase under the "Backup restore" event.
        FirebaseHelper.getInstance().logEvent("Backup restore", bundle);

        myTrace.stop();
        return result;

    }

    /**
     * Counts as writable only in the MEDIA_MOUNTED state.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the write check, this also accepts storage mounted read-only.
     */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
}
