/*
 * Renders the drawer's item list into drawer_item rows, each showing an item's title and, as the
 * background of the icon view, its icon. getView reads the items field directly; this is the same
 * list the constructor hands to ArrayAdapter.
 */
package ru.mirilia.mds.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.mirilia.mds.Drawer;
import ru.mirilia.mds.R;

public final class DrawerAdapter extends ArrayAdapter<DrawerItem> {
    public final ArrayList<DrawerItem> items;

    public DrawerAdapter(Drawer context, ArrayList<DrawerItem> items) {
        super(context, R.layout.drawer_item, items);
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled rows are reused; a new row is inflated only when none is given.
        if (v == null) {
            v = ((LayoutInflater)
                    this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.drawer_item, null);
        }
        DrawerItem i = this.items.get(position);
        // A null item leaves the row as it came, so a recycled row keeps the previous item's title
        // and icon.
        if (i != null) {
            TextView t = v.findViewById(R.id.tvTitle);
            t.setText(i.title);
            v.findViewById(R.id.icon).setBackground(i.icon);
        }

        return v;
    }
}
