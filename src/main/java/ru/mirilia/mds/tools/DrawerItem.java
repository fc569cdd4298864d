/*
 * Holds a drawer entry's key, title and icon; the constructor takes key first, then title, then
 * icon.
 */
package ru.mirilia.mds.tools;

import android.graphics.drawable.Drawable;

public final class DrawerItem {
    public final String title;
    public final String key;
    public final Drawable icon;

    public DrawerItem(String key, String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.key = key;
    }
}
