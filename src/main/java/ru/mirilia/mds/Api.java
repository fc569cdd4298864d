/*
 * Runs one download of the catalogue on its own thread, guarded by the shared inProgress flag so
 * that taps during a download start nothing. refresh checks the network and then starts the
 * thread. run fetches both arrays before handing either to Book, so a failed request leaves the
 * stored books as they were. Whatever happens, the flag is cleared and the list is rebuilt.
 */
package ru.mirilia.mds;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.mirilia.mds.tools.FirebaseHelper;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.Logger;

/**
 * Downloads the book list off the main thread: the files array first, then the books array, as
 * Book.onApiGetBooksResults needs the files' sizes. The server address is the "apiUrl" setting.
 */
public class Api extends Thread {
    private static final String TAG = "MDS_Api";
    /**
     * Volatile so the main thread sees the worker's reset; tests poll it to wait for the end of a
     * download.
     */
    public static volatile boolean inProgress = false;
    private final String baseUrl;

    private Api(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static void refresh(Context context) {
        if (!Helper.isOnline()) {
            Toast.makeText(context, R.string.ErrOffLine, Toast.LENGTH_LONG).show();
            return;
        }
        if (inProgress) return;
        inProgress = true;
        // The stored base must end in a slash, because the requests are built as base + "files"
        // and base + "books".
        new Api(Helper.getPr().getString("apiUrl", context.getString(R.string.api_url))).start();
    }

    @Override
    public void run() {
        Logger.getInstance().log(TAG, "refresh from " + baseUrl);
        try {
            JSONArray files = new JSONArray(get(baseUrl + "files"));
            JSONArray books = new JSONArray(get(baseUrl + "books"));
            Book.onApiGetFilesResults(files);
            Book.onApiGetBooksResults(books);
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "refresh failed: " + e);
            FirebaseHelper.getInstance().sendException(e);
        } finally {
            inProgress = false;
            Helper.rebuildListView();
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) out.write(buffer, 0, length);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
