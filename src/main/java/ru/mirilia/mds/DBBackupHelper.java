/*
 * SQLite helper for a backup database file named mds_backup.db in the external storage root, at
 * schema version 1, whose books table holds only an id and a read value defaulting to 1.
 */
package ru.mirilia.mds;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

class DBBackupHelper extends SQLiteOpenHelper {
    String TAG = "MDS_DBBackup";


    public DBBackupHelper(Context context) {
        super(context, Environment.getExternalStorageDirectory().getAbsolutePath() + "/mds_backup.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table books (_id INTEGER PRIMARY KEY, read integer default 1);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

}
