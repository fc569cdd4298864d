/*
 * Downloads one book's file in the background as an AsyncTask, tracking it in a shared set of
 * running book ids and holding a partial wake lock from onPreExecute until onPostExecute or
 * onCancelled. doInBackground tries the book's links one after another until one answers HTTP 200,
 * then streams the body into a temporary .dwld file next to the final path and reports percent
 * progress to a DwldNotification. It returns null on success or an exception's text on failure,
 * and onPostExecute then either renames the temporary file into place and marks the book
 * downloaded, or shows the error and deletes the partial file.
 */
package ru.mirilia.mds.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;

import ru.mirilia.mds.Book;
import ru.mirilia.mds.R;

public class DownloadTask extends AsyncTask<Book, Integer, String> {
    private static final String TAG = "MDS_DownloadTask";
    /**
     * Minimum milliseconds between two progress updates, so the notification is not rebuilt for
     * every 4 KB chunk.
     */
    private final static int WAIT_STEP = 750;
    private final Context context;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Ids of books whose download is running; added in onPreExecute and removed in onPostExecute,
     * or in onCancelled for a cancelled task.
     */
    public static HashSet<Integer> inProgressList = new HashSet<>();

    Book book;
    DwldNotification notification;
    Logger logger;
    /**
     * Both paths stay null until getFilePath runs, which is why the cleanup code checks
     * filePathTmp for null before deleting.
     */
    String filePath;
    String filePathTmp;

    AnalyticsHelper analyticsHelper;

    public DownloadTask(Context context, Book book) {
        this.context = context;
        this.book = book;
        this.notification = new DwldNotification(context, book);
        logger = Logger.getInstance();
        this.analyticsHelper = AnalyticsHelper.getInstance();
    }

    @Override
    protected void onPreExecute() {
        Logger.getInstance().log("DownloadTask onPreExecute()");
        super.onPreExecute();
        inProgressList.add(book.getId());
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // The lock is released in onPostExecute or onCancelled, whichever of them AsyncTask calls
        // for this task.
        mWakeLock.acquire();
        notification.downloadStarted();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        Log.d(TAG, "onProgressUpdate " + progress[0]);
        // progress[0] is a percent from 0 to 100, computed in doInBackground.
        notification.progressUpdate(progress[0]);
    }


    @Override
    protected void onPostExecute(String error) {
        Logger.getInstance().log("DownloadTask onPostExecute()");
        mWakeLock.release();
        inProgressList.remove(book.getId());
        // A non-null result is the text of the exception that ended doInBackground, so the partial
        // .dwld file is deleted and the book is marked not downloaded.
        if (error != null) {
            Toast.makeText(context, context.getString(R.string.DownloadError) + error, Toast.LENGTH_LONG).show();
            notification.error(error);
            logger.log(TAG, error);
            if (filePathTmp != null)
                new File(filePathTmp).delete();
            book.setDownloaded(false, false);
        } else {
            // Marked downloaded before the rename; if the rename fails, the exception is logged
            // and the mark is taken back.
            book.setDownloaded(true, true);
            Toast.makeText(context, "Загружено: " + book.getName(), Toast.LENGTH_SHORT).show();
            logger.log(TAG, "File downloaded");
            try {
                Helper.rebuildListView();
                File oldF = new File(filePathTmp);
                boolean rename = oldF.renameTo(new File(filePath));
                if (rename)
                    logger.log(TAG, oldF.getAbsolutePath() + "renamed successful");
                else {
                    throw new Exception(oldF.getAbsolutePath() + " was not renamed!");
                }
            } catch (Exception e) {
                logger.log(TAG, e.getMessage());
                analyticsHelper.sendException(e);
                book.setDownloaded(false, false);
            }
            notification.completed();
        }
    }

    @Override
    protected void onCancelled(String error) {
        // AsyncTask calls this instead of onPostExecute once the task is cancelled, so the lock
        // and the in-progress id must be released here as well.
        mWakeLock.release();
        inProgressList.remove(book.getId());
        if (filePathTmp != null)
            new File(filePathTmp).delete();
    }



    @Override
    protected String doInBackground(Book... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            Book book = params[0];
            URL url;
            // The loop ends only when a link answers 200 or an exception escapes it: malformed
            // links and unknown hosts are skipped, while other exceptions from opening, connecting
            // or reading the response code end the task with their text.
            while (true) {
                String lnk = book.getNextUrl();
                try {
                    url = new URL(lnk);
                } catch (MalformedURLException e) {
                    continue;
                }
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
               try{
                   connection.connect();
               }catch (UnknownHostException e){
                   continue;
               }

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file; otherwise try the next link
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    continue;
                }
                break;
            }

            // Paths are chosen only after a working link is found, so any earlier file at either
            // path is deleted just before the new body is written; if the transfer then fails,
            // that earlier file is gone too.
            getFilePath(book);
            // getContentLength is -1 when the server sends no length, which turns progress
            // reporting off below.
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(filePathTmp);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // Starting at 0 makes the first chunk always publish progress when the length is
            // known.
            long dwnldProgressTime = 0;
            while ((count = input.read(data)) != -1) {
                // allow canceling with back button
                if (isCancelled()) {
                    // Returning here leads AsyncTask to call onCancelled, which deletes the
                    // partial file.
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (System.currentTimeMillis() > (dwnldProgressTime + WAIT_STEP) && fileLength > 0) // only if total length is known
                {
                    // total is a long, so total * 100 cannot overflow for large files; e.g.
                    // 1,048,576 bytes of 4,194,304 gives 104,857,600 / 4,194,304 = 25.
                    publishProgress((int) (total * 100 / fileLength));
                    dwnldProgressTime = System.currentTimeMillis();
                }
                output.write(data, 0, count);
            }
        } catch (Book.NoFiles e) {
            e.printStackTrace();
            return e.toString();
        } catch (Exception e) {
            return e.toString();
        } finally {
            // Runs on every exit, including the cancel return, so the streams are closed and the
            // connection dropped; close errors are ignored.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    /**
     * Sets filePath and filePathTmp in the home dir and deletes any existing file at either path;
     * errors are reported and rethrown, so the task fails with their text.
     */
    void getFilePath(Book book) throws Exception {
        try {
            String filename = book.getFilename();
            filePath = Helper.getHomeDir() + filename;
            filePathTmp = Helper.getHomeDir() + filename + ".dwld";
            File oldF = new File(filePath);
            if (oldF.exists()) {
                oldF.delete();
            }
            oldF = new File(filePathTmp);
            if (oldF.exists()) {
                oldF.delete();
            }
        } catch (Book.NoFiles e) {
            e.printStackTrace();
            analyticsHelper.sendException(e);
            throw e;
        } catch (FileNotFoundException e) {
            Log.w(TAG, e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            analyticsHelper.sendException(e);
            throw e;
        }
    }
}
