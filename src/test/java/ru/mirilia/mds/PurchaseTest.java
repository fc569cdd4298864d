/*
 * Checks the in-app purchase screen. With no purchase reported, the playlist button ends in a
 * cancel toast and Helper.isThanks stays false. After BillingClient.reportPurchaseForTest names a
 * product, that product's button sets the thanks flag; only the playlist product stores
 * bought_playlist and then lets a book be added to the playlist. Each test loads data and idles
 * the main looper before building ThanksActivity.
 */
package ru.mirilia.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.PlayListHelper;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private ThanksActivity thanks;

    @Before
    public void setUp() throws Exception {
        TestData.load();
        shadowOf(Looper.getMainLooper()).idle();
        thanks = Robolectric.buildActivity(ThanksActivity.class).setup().get();
    }

    /**
     * Clicks a buy button and idles so billing callbacks and toasts posted to the main looper have
     * run.
     */
    private void buy(int button) {
        thanks.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the book's actions screen with the Book as its "book" extra and taps the
     * add-to-playlist button.
     */
    private static void addToPlaylist(int bookId) {
        Robolectric.buildActivity(BookActions.class, new Intent().putExtra("book", new Book(bookId))).setup().get()
                .findViewById(R.id.btnBookListAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidFlowIsCancelledAndThePlaylistStaysLocked() {
        buy(R.id.btnPlaylist);
        assertEquals("Пожалуйста, возвращайтесь, когда надумаете :)", ShadowToast.getTextOfLatestToast());
        assertFalse(Helper.isThanks());
    }

    @Test
    public void boughtPlaylistIsAcknowledgedAndUnlocks() {
        BillingClient.reportPurchaseForTest("playlist");
        buy(R.id.btnPlaylist);
        assertEquals("Готово! Пользуйтесь с удовольствием :)", ShadowToast.getTextOfLatestToast());
        assertTrue(Helper.isThanks());
        assertTrue(Helper.getPr().getBoolean("bought_playlist", false));
        addToPlaylist(101);
        // The playlist then holds exactly book 101.
        assertEquals(Arrays.asList(101), PlayListHelper.list);
    }

    @Test
    public void boughtCoffeeIsConsumedAndThanks() {
        BillingClient.reportPurchaseForTest("coffee");
        buy(R.id.btnCoffee);
        assertTrue(Helper.isThanks());
        // Coffee grants the thanks flag but does not set bought_playlist.
        assertFalse(Helper.getPr().getBoolean("bought_playlist", false));
    }
}
