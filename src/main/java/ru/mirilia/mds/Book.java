/*
 * Wraps one row of the SQLite books table, with its download urls from the files table, and keeps
 * that row in step as its flags change. Instance and static methods read and write through the
 * static db, so db, and appContext for toasts, must be set before any Book is built. Static
 * methods import the catalog from JSON arrays. Files must be loaded before books, because a book
 * takes its size from files and books without one are deleted. Other methods record history and
 * playback progress in their own tables, mark rows in bulk, and match the downloaded flag against
 * files on disk on a background thread.
 */
package ru.mirilia.mds;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.mirilia.mds.tools.AnalyticsHelper;
import ru.mirilia.mds.tools.DateTools;
import ru.mirilia.mds.tools.DownloadTask;
import ru.mirilia.mds.tools.FilterCursorWrapper;
import ru.mirilia.mds.tools.FirebaseHelper;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.Logger;
import ru.mirilia.mds.tools.URLValidator;

public class Book implements Parcelable {

    /**
     * Upper bound on history rows kept by cutHistory; rows beyond it are deleted, oldest by date
     * first.
     */
    protected static int HISTORY_SIZE = 120;
    /**
     * Action codes that addHistory writes to the history table's action column: download is 0,
     * read is 1, unread is 2.
     */
    public static int ACTION_READ = 1;
    public static int ACTION_UNREAD = 2;
    public static int ACTION_DOWNLOAD = 0;
    /**
     * Shared by all instances. Both must be assigned before any constructor or static method runs,
     * since none of them checks for null.
     */
    public static Context appContext;
    public static SQLiteDatabase db;
    /**
     * Values of the books.read column: 0 not done, 1 read, 2 started by setProgress. Only 1 counts
     * as read in isRead and in the counters.
     */
    public static final int READ = 1;
    public static final int READ_IN_PROGRESS = 2;
    public static final int READ_NOT_DONE = 0;
    protected static String PAGE = "http://mds-club.ru/cgi-bin/index.cgi?r=84&sbr=2&user=";
    protected static String TAG = "MDS_Book";
    int id = 0;
    String station = "";

    /**
     * Position of the next url that getNextUrl hands out. It only grows, so once every url has
     * been used, each later call throws NoFiles.
     */
    int urlListIndex = 0;
    private static final String category = "Books";
    private static final String label = "Books actions";
    static Drawer main;

    /**
     * Rebuilds a book from its id alone by reloading the row, so the book must exist in db where
     * it is unparcelled. If the load throws, the error is logged and null is returned instead.
     */
    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {

        @Override
        public Book createFromParcel(Parcel source) {
            int id = source.readInt();
            Book book = null;
            try {
                book  = new Book(id);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseHelper.getInstance().logException(e);
            }
            return book;
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }

    };
    boolean downloaded = false;
    String name = "";
    String author = "";
    String size;
    private boolean read;
    List<String> urlList;
    boolean favorite;
    /**
     * Date part of readedAt, or empty when the book was never read.
     */
    String date = "";
    /**
     * Stays -1 until a row is loaded; the import also writes -1 when the JSON has no rating.
     */
    int rating = -1;
    /**
     * Length in seconds, estimated from the first file row; it stays 0 when that row's bitrate is
     * not positive.
     */
    int duration = 0;

    /**
     * Loads the row and its file urls. An unknown id throws IllegalArgumentException. Nulls are
     * replaced below, so callers never see null name, author, station or date; size falls back to
     * "-".
     */
    public Book(int id) {
        urlList = new ArrayList<>();
        String[] columns = {"_id", "name", "author", "downloaded", "read", "favorite", "size", "radioStation", "readedAt", "rating"};
        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(id)};
        Cursor cursor = db.query("books", columns, whereClause, whereArgs,  null, null, null);
        if (cursor.moveToFirst()) {
            this.id = cursor.getInt(cursor.getColumnIndex("_id"));
            this.name = cursor.getString(cursor.getColumnIndex("name"));
            this.author = cursor.getString(cursor.getColumnIndex("author"));
            this.downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1;
            this.read = cursor.getInt(cursor.getColumnIndex("read")) == 1;
            this.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) == 1;
            this.size = cursor.getString(cursor.getColumnIndex("size"));
            this.station = cursor.getString(cursor.getColumnIndex("radioStation"));
            this.rating = cursor.getInt(cursor.getColumnIndex("rating"));

            // A value containing a space keeps only the text before the first whitespace, so a
            // time part after the date is dropped.
            date = cursor.getString(cursor.getColumnIndex("readedAt"));
            if (date != null && date.contains(" ")) {
                String array[] = date.split("\\s");
                date = array[0];
            }

        } else {
            // The cursor is closed before the throw, so an unknown id does not leave it open.
            cursor.close();
            throw new IllegalArgumentException("No book " + id);
        }
        cursor.close();

        if(author == null) author = "";
        if(name == null) name = "";
        if(station == null) station = "";
        if(size == null) size = "-";
        if(date == null) date = "";

        // The files query has no ORDER BY, so url order is whatever SQLite returns. getFirstUrl,
        // the file name and the duration all rest on that first row.
        String [] projection = {"url", "size", "bitrate"};
        whereClause = "recordId = ?";
        whereArgs = new String[]{String.valueOf(id)};
        cursor = db.query("files", projection, whereClause, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            urlList.add(cursor.getString(cursor.getColumnIndex("url")));
            // bytes * 8 / (kbit/s * 1000) gives the length in seconds
            int bitrate = cursor.getInt(cursor.getColumnIndex("bitrate"));
            // Only the first file sets the duration. Example: 4,800,000 bytes at bitrate 128 gives
            // 38,400,000 / 128,000 = 300 seconds.
            if (bitrate > 0) duration = (int) (cursor.getLong(cursor.getColumnIndex("size")) * 8 / (bitrate * 1000L));
            while (cursor.moveToNext()) {
                urlList.add(cursor.getString(cursor.getColumnIndex("url")));
            }
        }
        cursor.close();

    }

    public String getDate() {
        return date;
    }

    public Book(Parcel source) {
        this.id = source.readInt();
    }

    public String getStation() {
        return station;
    }


    /**
     * Raised when a book has no url left to use. The message starts with the book id so logs show
     * which row failed.
     */
    public static class NoFiles extends Exception {
        public NoFiles(Book book, String message) {
            super("BookId = " + book.getId() + ". " + message);
        }
    }

    /**
     * Builds a plain text share intent with author, name and first url. When the book has no url,
     * NoFiles skips both the chooser and the analytics call, and only a toast is shown.
     */
    public void share(Activity activity) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody =
                "Хороший рассказ, рекомендую.\n" +
                    getAuthor() + "\n" +
                    getName() + "\n" +
                    "URL: " + getFirstUrl() + "\n" +
                    "Послушать с Android можно через https://play.google.com/store/apps/details?id=ru.mirilia.mds";
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Хороший рассказ");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            activity.startActivity(Intent.createChooser(sharingIntent, "Где поделиться?"));

            String label = "share";
            String category = "Application";
            AnalyticsHelper.getInstance().sendAction(category, label, label);
        } catch (NoFiles noFiles) {
            Toast.makeText(appContext, "Нет рабочий ссылки на книгу", Toast.LENGTH_LONG).show();
        }
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isRead() {
        return getReadInt() == 1;
    }

    /**
     * Queries db instead of using the cached field, so a value written by setReadInt or
     * setProgress is seen. Returns 0 when the row is gone. The value 2 set by setProgress is not
     * 1, so such a book is not read.
     */
    public int getReadInt() {
        String [] projection = {"read"};
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        Cursor cursor = db.query("books", projection, whereClause, whereArgs, null, null, null);
        int read = 0;
        if (cursor.moveToFirst()) {
            read = cursor.getInt(cursor.getColumnIndex("read"));
        }
        cursor.close();
        return read;
    }

    /**
     * The path is the home dir plus the last path segment of the first url. When the flag is
     * false, it shows a toast, rewrites the flag to 0 without history and throws FileNoFound, so
     * callers must handle the exception.
     */
    public String getSDPath() throws Exception {
        Logger.getInstance().log("Book getSDPath()");
        if (downloaded) {
            return Helper.getHomeDir() + getFilename();
        } else {
            String str = "Похоже книга не скачена";
            Toast.makeText(appContext, str, Toast.LENGTH_LONG).show();
            setDownloaded(false, false);
            throw new FileNoFound(str);
        }
    }

    /**
     * Example with two urls: successive calls return url 0, then url 1, then throw NoFiles,
     * because the index is then 2, which is above size - 1.
     */
    public String getNextUrl () throws NoFiles {
        Logger.getInstance().log("Book getNextUrl()");
        if (urlListIndex > urlList.size() - 1) {
            throw new NoFiles(Book.this, "Нет работающих ссылок на этот рассказ");
        }
        return urlList.get(urlListIndex++);
    }

    /**
     * Each url that fails the check is used up by getNextUrl, so a later call resumes after it.
     * The loop ends either with a url that passes URLValidator or with NoFiles from getNextUrl.
     * Each attempt runs on the calling thread.
     */
    public String getWorkingUrl () throws NoFiles {
        Logger.getInstance().log("Book getWorkingUrl()");
        for (;;) {
            String url = getNextUrl();
            if (URLValidator.returnsOK(url)) {
                return url;
            }
        }
    }

    /**
     * Unlike getNextUrl, this does not move urlListIndex.
     */
    public String getFirstUrl() throws NoFiles {
        if (urlList.size() == 0) throw new NoFiles(this, "У книги нет ни одного файла для загрузки");
        return urlList.get(0);
    }

    /**
     * Any failure is swallowed, including FileNoFound from getSDPath. The finally block still
     * clears the flag, and because the new value is false, no history row is added.
     */
    public void delete() {
        Logger.getInstance().log("Book delete()");
        File file;
        try {
            file = new File(getSDPath());
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        } finally {
            setDownloaded(false, true);
        }
    }

    /**
     * sendAction gates both the log line and the history entry; bulk rescans pass false so they
     * leave no history. Only a download is written to history, not a deletion.
     */
    public void setDownloaded(boolean downloaded, boolean sendAction) {
        if( sendAction ) Logger.getInstance().log("Book setDownloaded()");
        ContentValues contentValues = new ContentValues();
        contentValues.put("downloaded", downloaded ? "1" : "0");
        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(this.id)};
        db.update("books", contentValues, whereClause, whereArgs);
        this.downloaded = downloaded;
        // History is also skipped for the book that Helper.getLastBookId returns, and addHistory
        // adds its own check against the newest book id.
        if (sendAction && downloaded && (Helper.getLastBookId() != id)) addHistory(ACTION_DOWNLOAD);
    }

    /**
     * Writes the flag, then history unless Helper reports this as the last book. A true value also
     * deletes saved progress, so getProgress then returns 0 for this book.
     */
    public void setRead(boolean read) {
        Logger.getInstance().log("Book setRead " + read);

        ContentValues contentValues = new ContentValues();
        contentValues.put("read", read ? "1" : "0");
        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(this.id)};
        int res = db.update("books", contentValues, whereClause, whereArgs);
        Log.d(TAG, "setRead func: res = " + res);
        this.read = read;
        if (Helper.getLastBookId() != id) addHistory(read ? ACTION_READ : ACTION_UNREAD);
        if (read) removeProgress();
    }

    /**
     * Works like setRead but takes the raw column value. The cached read field is left unchanged,
     * and isRead still sees the new value because it queries db. Any value other than 1, such as
     * 2, is logged to history as unread and keeps the saved progress.
     */
    public void setReadInt(int read) {
        Logger.getInstance().log("Book setRead " + read);

        ContentValues contentValues = new ContentValues();
        contentValues.put("read", read);
        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(this.id)};
        int res = db.update("books", contentValues, whereClause, whereArgs);
        Log.d(TAG, "setRead func: res = " + res);
        if (Helper.getLastBookId() != id) addHistory(read == 1 ? ACTION_READ : ACTION_UNREAD);
        if (read == 1) removeProgress();
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * After the update it asks Helper to rebuild the list view.
     */
    public void setFavorite(boolean favorite) {
        Logger.getInstance().log("Book setFavorite " + favorite);

        ContentValues contentValues = new ContentValues();
        contentValues.put("favorite", favorite ? "1" : "0");
        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(this.id)};
        int res = db.update("books", contentValues, whereClause, whereArgs);
        Log.d(TAG, "setRead func: res = " + res);

        this.favorite = favorite;
        Helper.rebuildListView();
    }

    /**
     * Inserts a history row for this book unless it is the book with the highest _id in books. An
     * error during that check is ignored and the insert goes ahead.
     */
    public void addHistory(int action) {
        Logger.getInstance().log("Book setFavorite addHistory " + action);
        // не пишем последнюю книгу
        Cursor cursor = db.rawQuery("select _id from books order by _id DESC limit 1", null);
        try {
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) == id) {
                    cursor.close();
                    return;
                }
            }
        } catch (Exception e) { }
        // Reached only when the early return did not run, so the cursor is closed exactly once on
        // either path.
        cursor.close();

        ContentValues contentValues = new ContentValues();
        contentValues.put("book", id);
        contentValues.put("action", action);
        // Rows carry only book and action; trimming to HISTORY_SIZE is done separately by
        // cutHistory.
        db.insert("history", null, contentValues);
    }

    /**
     * Takes the last path segment of the first url, e.g. a url ending in /a/b.mp3 gives b.mp3.
     * NoFiles propagates when the book has no urls.
     */
    public String getFilename () throws Exception {
        Uri uri = Uri.parse(getFirstUrl());
        return uri.getLastPathSegment();
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getSize() {
        return size;
    }


    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    public String getPage() {
        return PAGE + id;
    }

    public void cutHistory() {
        // Keeps the newest HISTORY_SIZE rows by date and deletes the rest. With 150 rows and a
        // size of 120, the 30 oldest are removed.
        db.execSQL("delete from history where _id not in (select _id from history order by date desc limit " + HISTORY_SIZE + ");" );
    }

    /**
     * Thread that sets each book's downloaded flag by whether its file name appears in the home
     * directory listing.
     */
    static class ThChkBooks extends Thread {
        Drawer main;
        Activity activity;
        public ThChkBooks(Activity activity, Drawer main) {
            this.main = main;
            this.activity = activity;
        }
        public void run() {
            Logger.getInstance().log("Book ThChkBooks run()");

            // Prepares a Looper for this worker thread, which Android requires before code on it
            // can, for example, create a Toast.
            Looper.prepare();

            Cursor c = null;
            try {
                final File file = new File(Helper.getHomeDir());
                // File.list returns null when the path is missing or is not a directory, so the
                // scan then ends quietly and every flag stays as it was.
                if (file.list() == null) return;
                if (!file.exists()) {
                    return;
                }
                List<String> filesList = Arrays.asList(file.list());

                // Each book is loaded in full, including its files query, only to get the file
                // name of its first url.
                c = db.query("books", new String[]{"_id"}, null, null, null, null, null);
                try {
                    if (c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex("_id"));
                        Book book = new Book(id);
                        // The match uses only the last path segment of the first url, so two books
                        // whose urls share a file name both show as downloaded. A book without
                        // files is skipped and the scan goes on.
                        try {
                            boolean exist = filesList.contains(book.getFilename());
                            book.setDownloaded(exist, false);
                        } catch (NoFiles e) { Log.w(TAG, e.toString()); }
                        while (c.moveToNext()) {
                            id = c.getInt(c.getColumnIndex("_id"));
                            book = new Book(id);
                            try {
                                boolean exist = filesList.contains(book.getFilename());
                                book.setDownloaded(exist, false);
                            } catch (NoFiles e) { Log.w(TAG, e.toString()); }
                        }
                    }
                } catch (Exception e) {
                    // Any other error stops the rest of the scan, for example a row that vanished
                    // between the queries and makes the constructor throw. The list view is still
                    // rebuilt below.
                    e.printStackTrace();
                    Log.w(TAG, e.toString());
                    FirebaseHelper.getInstance().logException(e);
                    AnalyticsHelper.getInstance().sendException(e);
                }
                Log.i(TAG, "ThChkBooks finished");
                Helper.rebuildListView();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseHelper.getInstance().logException(e);
                AnalyticsHelper.getInstance().sendException(e);
            }
            // The early returns come before the query, so they leave no cursor open.
            if (c != null) c.close();
        }
    }

    /**
     * With replace true, only the flags are cleared and files stay on disk; with false, each file
     * is deleted too. A book that fails is logged and the loop goes on. Returns the number of rows
     * the query matched, not how many succeeded.
     */
    public static int deleteAllDownloaded( boolean replace ) {
        Logger.getInstance().log("Book deleteAllDownloaded");

        Cursor c = db.query("books", new String[]{"_id"}, "downloaded = ?", new String[]{"1"}, null, null, null);
        if (c.moveToFirst()) {
            try {
                int id = c.getInt(c.getColumnIndex("_id"));
                Book book = new Book(id);
                if ( replace ) {
                    book.setDownloaded(false, false);
                } else {
                    book.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
            while (c.moveToNext()) {
                try {
                    int id = c.getInt(c.getColumnIndex("_id"));
                    Book book = new Book(id);
                    if ( replace ) {
                        book.setDownloaded(false, false);
                    } else {
                        book.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        }
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Returns at once; the scan runs on a new thread named thChkBook that uses the static db.
     */
    public static void chkDwldBooks (final Activity activity, final Drawer main) {
        Logger.getInstance().log("Book chkDwldBooks()");
        Book.ThChkBooks th = new Book.ThChkBooks(activity, main);
        th.setName("thChkBook");
        th.start();
    }

    /**
     * Runs in one transaction. Each object becomes a books row keyed by its id, but
     * CONFLICT_IGNORE leaves an existing row untouched, so changed fields of known books are not
     * applied. An object with a missing or mistyped field is skipped on its own.
     */
    public static void onApiGetBooksResults(JSONArray jsonArray) {
        ContentValues contentValues;

        Logger.getInstance().log("Book onApiGetBooksResults()");
        Book.db.beginTransaction();
        for (int n = 0; n < jsonArray.length(); n++) {
            try {
                contentValues = new ContentValues();
                JSONObject object = jsonArray.getJSONObject(n);

                int id = object.getInt("id");
                contentValues.put("_id", id);
                String str = object.getString("author");
                contentValues.put("author", str);
                str = object.getString("name");
                // Only the &#34; entity is decoded; other entities stay as written.
                str = str.replace("&#34;", "\"");
                contentValues.put("name", str);
                str = object.getString("radioStation");
                contentValues.put("radioStation", str);
                contentValues.put("rating", object.optInt("rating", -1));

                // An empty readedAt leaves the column unset. A value that fails to parse is logged
                // and also left unset, while the rest of the row is still inserted.
                str = object.getString("readedAt");
                if ( !str.isEmpty() ) {
                    try {
                        str = DateTools.dateToSQL(DateTools.iso8601ToDate(str));
                        contentValues.put("readedAt", str);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseHelper.getInstance().logException(e);
                        Log.e(TAG, e.toString());
                    }
                }

                // Size comes from the first files row with a size for this id, so
                // onApiGetFilesResults must run first. A book without such a row gets no size and
                // is removed below.
                Cursor cursor = db.query("files", new String[] {"size"}, "recordId = ? and size is not null", new String[]{String.valueOf(id)}, null, null, null, "1");
                if (cursor.moveToFirst()) {
                    int size = cursor.getInt(cursor.getColumnIndex("size"));
                    // bites holds the raw byte count and size the readable text; the constructor
                    // reads back only the text.
                    contentValues.put("size", DateTools.humanReadableByteCount(size));
                    contentValues.put("bites", size);
                }
                cursor.close();

                Book.db.insertWithOnConflict("books", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            } catch (JSONException e) {
                FirebaseHelper.getInstance().logException(e);
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }

        }
        // Deletes every book that still has no size, whether old or just imported, inside the same
        // transaction before it is committed.
        db.delete("books", "size is null", null);
        Book.db.setTransactionSuccessful();
        Book.db.endTransaction();
    }

    /**
     * Replaces the whole files table. The delete runs before the transaction starts, so it is
     * committed on its own even if the inserts later fail.
     */
    public static void onApiGetFilesResults(JSONArray jsonArray) {
        ContentValues contentValues;

        Logger.getInstance().log("Book onApiGetFilesResults()");
        db.delete("files", null, null);
        Book.db.beginTransaction();
        for (int n = 0; n < jsonArray.length(); n++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(n);

                contentValues = new ContentValues();
                String str = obj.getString("url");
                if (str.contains("ftp://")) continue;
                contentValues.put("id", obj.getInt("id"));
                contentValues.put("recordId", obj.getInt("recordId"));
                contentValues.put("url", str);
                contentValues.put("size", obj.getInt("size"));
                // bitrate is stored from a JSON string; the constructor reads it back with getInt
                // to compute the duration.
                contentValues.put("bitrate", obj.getString("bitrate"));
                contentValues.put("mode", obj.getString("mode"));
                contentValues.put("channels", obj.getString("channels"));

                db.insert("files", null, contentValues);
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseHelper.getInstance().logException(e);
                Log.e(TAG, e.toString());
            }

        }

        Book.db.setTransactionSuccessful();
        Book.db.endTransaction();
    }

    /**
     * Acts only while the book is not read: the position is upserted into progress and read is set
     * to 2. Once read is 1, progress calls are ignored, and setRead(true) deletes the saved row.
     */
    public void setProgress(int progress) {
        Logger.getInstance().log("Book setProgress");
        if (!isRead()) {
            db.execSQL("insert or replace into progress (_id, progress) values (" + id + ", " + progress + ");" );

            ContentValues contentValues = new ContentValues();
            int read = READ_IN_PROGRESS;
            contentValues.put("read", String.valueOf(read));
            String whereClause = "_id = ?";
            String[] whereArgs = {String.valueOf(this.id)};
            db.update("books", contentValues, whereClause, whereArgs);

        }
    }

    /**
     * The long is narrowed to int by a cast before it is stored.
     */
    public void setProgress(long progress) {
        setProgress((int) progress);
    }

    /**
     * Returns 0 when no progress row exists, e.g. the book was never started or setRead(true)
     * cleared it.
     */
    public int getProgress() {
        Logger.getInstance().log("Book getProgress()");

        Cursor c = db.query("progress", new String[]{"progress"}, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        int progress = 0;
        if (c.moveToFirst()) {
            progress = c.getInt(c.getColumnIndex("progress"));
        }
        c.close();
        return progress;
    }

    void removeProgress() {
        Logger.getInstance().log("Book removeProgress()");

        db.delete("progress", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Candidates are books with read exactly 0, so books in progress or read are excluded. The
     * cursor is wrapped with a filter on the name column and one row is picked by moveToRandom.
     * When no candidate remains, a plain Exception is thrown.
     */
    public static Book getRandom() throws Exception {
        Logger.getInstance().log("Book getRandom()");

        Book book;
        Cursor cursor = db.query("books", new String[]{"_id", "name"}, "read like ?",
                new String[]{"0"}, null, null, null, null);
        FilterCursorWrapper filterCursorWrapper = new FilterCursorWrapper(cursor, "(часть ",
                new int[]{cursor.getColumnIndex("name")}, false);
        if (filterCursorWrapper.moveToRandom()) {
            int id = filterCursorWrapper.getInt(filterCursorWrapper.getColumnIndex("_id"));
            book = new Book(id);
        } else {
            cursor.close();
            throw new Exception("No candidates for random book");
        }

        cursor.close();
        return book;
    }

    /**
     * Counts rows with read exactly 1; books in progress (2) are not counted.
     */
    public static int getCountRead() {
        Cursor cursor = db.query("books", new String[]{"_id"}, "read = ?", new String[]{"1"}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static int getCountDwld() {
        Cursor cursor = db.query("books", new String[]{"_id"}, "downloaded = ?", new String[]{"1"}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static int getCountFvrt() {
        Cursor cursor = db.query("books", new String[]{"_id"}, "favorite = ?", new String[]{"1"}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Reads lastBookId from preferences, defaulting to 1333 when unset; a stored 0 gives null. A
     * load error, such as an unknown id, is reported and null is returned, so callers must check
     * for null.
     */
    public static Book getLatestBook() {
        Logger.getInstance().log("Book getLatestBook()");

        Book book = null;
        int id;
        try {
            id = Helper.getPr().getInt("lastBookId", 1333);
            Log.i(TAG, "loadLastBook: lastBookId = " + id);

            if (id != 0) book = new Book(id);
        } catch (Exception e) {
            FirebaseHelper.getInstance().logException(e);
            e.printStackTrace();
            AnalyticsHelper.getInstance().sendException(e);
        }
        return book;
    }

    public static int getLastDuration() {
        Logger.getInstance().log("getLastDuration()");

        return Helper.getPr().getInt("lastDuration", 0);
    }

    /**
     * Sets read to 1 for each id in one transaction; a failing update is logged and skipped.
     * Unlike setRead, this adds no history and leaves progress rows in place. The list view is
     * rebuilt once at the end.
     */
    public static void setBulkRead(List<Integer> list) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("read", 1);
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{""};

        db.beginTransaction();
        for (int id : list) {
            whereArgs[0] = String.valueOf(id);
            try {
                db.update("books", contentValues, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseHelper.getInstance().logException(e);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        Helper.rebuildListView();
    }

    /**
     * Same pattern for favorite; an empty list still commits an empty transaction and rebuilds the
     * list.
     */
    public static void setBulkFavorite(List<Integer> list) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("favorite", 1);

        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{""};

        db.beginTransaction();
        for (int id : list) {
            whereArgs[0] = String.valueOf(id);
            try {
                db.update("books", contentValues, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseHelper.getInstance().logException(e);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        Helper.rebuildListView();
    }

    /**
     * Ids of all books with read exactly 1, in query order; the list is empty when there are none.
     */
    public static List<Integer> getBulkRead() {
        List<Integer> list  = new ArrayList<>();
        Cursor cursor = db.query("books", new String[] {"_id"}, "read = ?", new String[]{"1"}, null, null, null);
        if (cursor.moveToFirst()) {
            list.add(cursor.getInt(0));
            while (cursor.moveToNext()) list.add(cursor.getInt(0));
        }
        cursor.close();
        return list;
    }

    public static List<Integer> getBulkFavorite() {
        List<Integer> list  = new ArrayList<>();
        Cursor cursor = db.query("books", new String[] {"_id"}, "favorite = ?", new String[]{"1"}, null, null, null);
        if (cursor.moveToFirst()) {
            list.add(cursor.getInt(0));
            while (cursor.moveToNext()) list.add(cursor.getInt(0));
        }
        cursor.close();
        return list;
    }

    /**
     * Maps a history row id to its book id; returns 0 when that row does not exist.
     */
    public static int getIdFromHist(long id) {
        Logger.getInstance().log("Book getIdFromHist()");

        int bookId = 0;
        Cursor cursor = db.query("history", new String[]{"book"}, "_id == ?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            bookId = cursor.getInt(0);
        }
        cursor.close();
        return bookId;
    }

    /**
     * Checks run in order, and each failure returns with a message: the device is online, the home
     * directory exists, and the book is not already in DownloadTask.inProgressList. Only then is a
     * DownloadTask started for this book.
     */
    public void download(Activity activity) {
        Logger.getInstance().log("Book download()");

        if (!Helper.isOnline()) {
            Toast.makeText(activity, R.string.ErrOffLine, Toast.LENGTH_LONG).show();
            return;
        }
        if (!new File(Helper.getHomeDir()).exists()) {
            Helper.showDirError(activity, Helper.getHomeDir());
            return;
        }

        if (DownloadTask.inProgressList.contains(getId())) {
            Toast.makeText(activity, name + " уже в очереди загрузки",
                Toast.LENGTH_SHORT).show();
            return;
        }
        new DownloadTask(activity, this).execute(this);
    }

    public interface GetWorkingUrlListener {
        void onGetUrlResults(String url, Exception e);
    }


    /**
     * Inner, non-static class, thrown by getSDPath when the downloaded flag is false.
     */
    public class FileNoFound extends Exception {
        public FileNoFound( String message) {
            super(message);
        }
    }
}
