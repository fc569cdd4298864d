package ru.mirilia.mds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.mirilia.mds.tools.DrawerItem;

/**
 * The start command (see README): starts the app as a phone does - the manifest's application
 * class, then the launcher activity - saves a screenshot to target/ and prints the texts on
 * screen. With -Dclick=key,... it taps those drawer items in turn (refresh waits for the book
 * list); with -Dbook=id it then taps that book in the list. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Drawer drawer = Robolectric.buildActivity(Drawer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Taking this intent off the queue keeps follow() from treating it as a screen.
        shadowOf(drawer).getNextStartedActivity(); // the storage permission request
        Activity shown = drawer;
        // Without -Dclick the split gives one empty key; the loop still waits, idles and follows
        // once. Api.inProgress is polled so a refresh's results are posted before the looper runs
        // them.
        for (String key : System.getProperty("click", "").split(",")) {
            for (int i = 0; i < drawer.drawerItems.size(); i++) {
                if (((DrawerItem) drawer.drawerItems.get(i)).key.equals(key)) {
                    // List positions are one past the index in drawerItems.
                    drawer.drawerList.performItemClick(null, i + 1, i + 1);
                }
            }
            while (Api.inProgress) Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = follow(drawer, shown);
        }
        if (!System.getProperty("book", "").isEmpty()) {
            // The book id goes in as the item id; the position is 0.
            drawer.booksFragment.onItemClick(null, null, 0, Integer.parseInt(System.getProperty("book")));
            shown = follow(drawer, shown);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame
        View root = shown.getWindow().getDecorView();
        // createBitmap throws on a width or height of 0, which an unlaid-out view has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    /** The screen that the drawer started last, or the one shown before. */
    private static Activity follow(Drawer drawer, Activity shown) throws ClassNotFoundException {
        Intent next = shadowOf(drawer).getNextStartedActivity();
        // A missing or implicit intent leaves the current screen as the shown one.
        if (next == null || next.getComponent() == null) return shown;
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the started intent so its extras reach the new screen.
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void printTexts(View view) {
        // Prints only visible, non-empty TextViews, depth first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
