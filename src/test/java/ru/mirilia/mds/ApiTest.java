/*
 * Runs the catalogue refresh end to end against a local HTTP server that serves the test data
 * file, and drives it through Drawer's menu. One test checks that the list fills and that read and
 * favorite marks survive a second refresh. The other checks that with no network only the offline
 * toast appears.
 */
package ru.mirilia.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import booklist.BookListServer;
import ru.mirilia.mds.tools.Helper;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        AppRater.checked = true;
        // Port 0 lets the system choose a free port, which is read back for apiUrl.
        server = BookListServer.start(0, Paths.get(TestData.FILE));
        // commit, not apply, so the address is stored before any Api thread reads it; the trailing
        // slash lets Api append "files" and "books".
        Helper.getPr().edit().putString("apiUrl", "http://localhost:" + server.getAddress().getPort() + "/").commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The drawer's refresh item, then the download to its end. */
    static void refresh(Drawer drawer) throws InterruptedException {
        drawer.drawerList.performItemClick(null, 1, 1);
        // Waits up to 100 × 50 ms, five seconds, for the worker thread, then drains the main
        // looper so queued UI work runs.
        for (int i = 0; i < 100 && Api.inProgress; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshFillsTheListAndKeepsFlags() throws Exception {
        Drawer drawer = Robolectric.buildActivity(Drawer.class).setup().get();
        ListView list = (ListView) drawer.booksFragment.getView();
        assertEquals(0, list.getCount());
        refresh(drawer);
        assertFalse(Api.inProgress);
        assertEquals(4, list.getCount());
        assertEquals(10, new Book(101).rating);
        new Book(101).setRead(true);
        new Book(103).setFavorite(true);
        // The second download must merge with the stored rows: the flags set locally stay after
        // the rows are written again.
        refresh(drawer);
        assertEquals(4, list.getCount());
        assertTrue(new Book(101).isRead());
        assertTrue(new Book(103).isFavorite());
    }

    @Test
    public void offlineRefreshShowsErrOffLine() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Drawer drawer = Robolectric.buildActivity(Drawer.class).setup().get();
        refresh(drawer);
        assertEquals(drawer.getString(R.string.ErrOffLine), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) drawer.booksFragment.getView()).getCount());
    }
}
