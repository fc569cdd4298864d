/*
 * Checks what application start leaves behind: the Analytics application class, the books database
 * at version 17 with rating and playOrder columns, and the PlayListHelper and BillingManager
 * singletons. It then reruns onCreate with Robolectric's receiver export check on and builds
 * Drawer, so any registration without an export flag would fail the test.
 */
package ru.mirilia.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.mirilia.mds.tools.BillingManager;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.PlayListHelper;
import ru.mirilia.mds.tools.PlayState;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void processStartOpensDatabaseAndSharedCore() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Analytics);
        assertEquals(17, Book.db.getVersion());
        Cursor cursor = Book.db.rawQuery("select rating, playOrder from books", null);
        assertEquals(2, cursor.getColumnCount());
        cursor.close();
        assertNotNull(PlayListHelper.instance);
        assertNotNull(BillingManager.instance);
        // Android 14 refuses receivers registered without an export flag; start again under that rule.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            // Cleared so that onCreate builds PlayState again instead of keeping the earlier one.
            ReflectionHelpers.setStaticField(PlayState.class, "instance", null);
            RuntimeEnvironment.getApplication().onCreate();
            assertNotNull(PlayState.getInstance());
            Robolectric.buildActivity(Drawer.class).setup();
        } finally {
            // Cleared in finally so later tests run without the stricter check even if this test
            // fails.
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }
}
