/*
 * Backs up and restores the app's SQLite database. backup copies the whole database file into app
 * storage under a day-stamped name and offers it through a share chooser via a FileProvider URI.
 * restore copies a user-chosen file into app storage, opens it as a database and asks for
 * confirmation before anything changes. ThRestore then replaces the rows of four tables in the
 * shared database with those of the backup on a worker thread, while a progress dialog is shown.
 */
package ru.mirilia.mds.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.mirilia.mds.DBHelper;

public class BackupHelper{

    private static final String TAG = "BackupHelper";
    ProgressDialog pg;
    /**
     * db is the app's shared database from DBHelper and is the target of a restore; backup is the
     * opened copy being restored from.
     */
    public SQLiteDatabase db, backup;

    Context mContext;
    public Logger logger;
    public BackupHelper(Context mContext) {
        this.mContext = mContext;
        logger = Logger.getInstance();
        db = DBHelper.db;
    }

    public void backup(){
        logger.log("backup()");

        String pattern = "dd-MM-yy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        // The name carries only the day, so a second backup on the same day replaces the first
        // file.
        String now = simpleDateFormat.format(new Date());
        // The source is the raw file of the database named "mds", copied byte for byte, so the
        // backup holds every table as the file holds it.
        String srcFile = mContext.getDatabasePath("mds").getPath();

        java.io.InputStream in;
        java.io.OutputStream out;

        String backupPath = mContext.getFilesDir() + "/MDS_backup_"+ now +".bkp";
        logger.log("BackupHelper", "Save backup file to: " + backupPath);

        try {
            File folder = mContext.getFilesDir();
            if(!folder.exists()) folder.mkdirs();

            File file = new File(backupPath);
            if(file.exists()) file.delete();

            in = new FileInputStream(srcFile);
            out = new FileOutputStream(backupPath);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read reports no more bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();

            // Sharing starts only after both streams are closed, so the chooser gets the complete
            // file.
            sendEmail(mContext, backupPath);

        } catch (java.io.IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void restore(Uri uri) {
        Trace myTrace = FirebasePerformance.startTrace("restoreBooks()");
        logger.log(TAG, "restoreBackup()");

        // The chosen content is always copied to this fixed name, so each restore overwrites the
        // previous temporary copy.
        String backupPath = mContext.getFilesDir() + "/toRestore.srb";
        if (!copyBackupToOurStorage(uri, backupPath)) return;

        // Opened before the user confirms; it is closed when the restore ends or is cancelled.
        backup = SQLiteDatabase.openOrCreateDatabase(backupPath, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Восстановление перезатрет текущие данные. Будьте уверены что у вас есть резервная копия. Продолжаем?");
        builder.setPositiveButton("Да", new RestoreDialogClickListener(this, 0));
        builder.setNegativeButton("Ой, нет", new RestoreDialogClickListener(this, 1));
        AlertDialog dialog  = builder.create();
        dialog.show();

        myTrace.stop();
    }


    /**
     * Runs the restore off the UI thread; dialogs are shown and dismissed only through
     * runOnUiThread.
     */
    class ThRestore extends Thread{
        public void run(){
            // A Looper on this thread lets Toast.makeText be called here; without one that call
            // throws.
            Looper.prepare();
            // Placeholder dialog so that pg is never null; showPg replaces it later on the UI
            // thread, and the finally block dismisses it there, after showPg has run.
            pg = new ProgressDialog(mContext);
            try {
                showPg();

                // All four tables are emptied and copied in one transaction, so a failure midway
                // leaves the data as it was.
                db.beginTransaction();
                truncateAll();

                // Each placeholder list must match the column count of that table in both
                // databases, e.g. books has 12 columns.
                copyEntries(backup, "books", "(?,?,?,?,?,?,?,?,?,?,?,?)");
                copyEntries(backup, "files", "(?,?,?,?,?,?,?)");
                copyEntries(backup, "history", "(?,?,?,?,?)");
                copyEntries(backup, "progress", "(?,?)");
                db.setTransactionSuccessful();

                Toast.makeText(mContext, "Восстановлено успешно!", Toast.LENGTH_LONG).show();
                logger.log(TAG, "Successfully restored: ");

            }
            catch (Exception e){
                e.printStackTrace();
                FirebaseHelper.getInstance().sendException(e);

                Log.e(TAG, e.toString());
                Helper.toast(e.toString(), Toast.LENGTH_LONG);

                AnalyticsHelper.getInstance().sendException(e);
            }
            finally {
                // Ending the transaction without setTransactionSuccessful rolls it back, so after
                // any failure the deletes are undone.
                if (db.inTransaction()) db.endTransaction();
                backup.close();
                ((Activity) mContext).runOnUiThread(() -> pg.dismiss());
            }

        }
    }

    void showPg(){
        Activity activity = (Activity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    pg = ProgressDialog.show(mContext, "Резевная копия", "Идет восстановление...", true, false);
                } catch (Exception e) {
                    FirebaseHelper.getInstance().sendException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    private void truncateAll(){
        db.execSQL("delete from books");
        db.execSQL("delete from files");
        db.execSQL("delete from history");
        db.execSQL("delete from progress");
    }
    /**
     * The db parameter is the source database, while this.db is the target. Every column is read
     * as a string and bound as an insert argument.
     */
    private void copyEntries(SQLiteDatabase db, String table, String values) {
        try {
            Cursor cursor = db.rawQuery("select * from " + table, null);
            if(cursor.moveToFirst()){
                String args[] = new String[cursor.getColumnCount()];
                for(int i = 0; i < cursor.getColumnCount(); i++)
                    args[i] = cursor.getString(i);
                // The first row is handled apart because moveToFirst has already positioned the
                // cursor; an empty table inserts nothing.
                this.db.execSQL("insert into " + table + " VALUES " + values, args);
                while(cursor.moveToNext()){
                    for(int i = 0; i < cursor.getColumnCount(); i++)
                        args[i] = cursor.getString(i);
                    this.db.execSQL("insert into " + table + " VALUES " + values, args);
                }
            }
            cursor.close();
        } catch (Exception e) {
            // The error is passed on, so the restore stops and shows it instead of success.
            logger.log(TAG, e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Shares the file through a content URI with read permission granted, so the receiving app can
     * read a file in private storage. The authority is the package name plus ".provider".
     */
    private void sendEmail(Context context, String path){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "[МДС] Резервная копия " + new SimpleDateFormat("dd-MM-yy").format(new Date()));

        File file = new File(path);
        // If the file is missing or unreadable, a toast is shown instead of the chooser.
        if (file.exists() && file.canRead()) {
            Uri contentUri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    file);

            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            context.startActivity(Intent.createChooser(intent, "Чем отправить EMail?"));
        }
        else
            Toast.makeText(context, "Ошибка: отправляемый файл не доступен!", Toast.LENGTH_LONG).show();
    }

    /**
     * On IOException the error is shown and false is returned, so restore stops there.
     */
    private boolean copyBackupToOurStorage(Uri uri, String backupPath) {
        java.io.InputStream in;
        java.io.OutputStream out;

        try {

            in = mContext.getContentResolver().openInputStream(uri);
            File file = new File(backupPath);
            if(file.exists()) file.delete();

            out = new FileOutputStream(backupPath);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();

        } catch (IOException e){
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


}
