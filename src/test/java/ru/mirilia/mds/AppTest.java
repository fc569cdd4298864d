package ru.mirilia.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.mirilia.mds.tools.BillingManager;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.PlayListHelper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void processStartOpensDatabaseAndSharedCore() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Analytics);
        assertEquals(17, Book.db.getVersion());
        Cursor cursor = Book.db.rawQuery("select rating, playOrder from books", null);
        assertEquals(2, cursor.getColumnCount());
        cursor.close();
        Helper.getPr().edit().putString("sort", "name").commit();
        assertEquals("name", Helper.getPr().getString("sort", ""));
        assertNotNull(PlayListHelper.instance);
        assertNotNull(BillingManager.instance);
    }
}
