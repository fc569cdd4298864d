/*
 * Cursor adapter for the book list. It inflates the given row layout and, after the base class has
 * bound the mapped columns, fills the row's text and icon views from the playOrder, name, author,
 * size, downloaded, read and favorite columns. The read state becomes an icon through the static
 * readMap, which each new adapter refills from its context's resources.
 */
package ru.mirilia.mds;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.HashMap;

public class BooksAdapter extends SimpleCursorAdapter {
    /**
     * Keys are values of the read column: 0 maps to no drawable, and 1 and 2 map to the two read
     * icons; the map is static, so all adapters share it.
     */
    public static HashMap<Integer, Drawable> readMap = new HashMap<>();
    private final int layout;
    private final LayoutInflater inflater;
    private Context appContext;

    public BooksAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.layout = layout;
        inflater = LayoutInflater.from(context);

        readMap.put(0, null);
        readMap.put(1, context.getResources().getDrawable(R.drawable.ic_read_orange));
        readMap.put(2, context.getResources().getDrawable(R.drawable.ic_read_yellow));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing no parent means the root layout parameters from the row XML are not applied to
        // the inflated view.
        return inflater.inflate(layout, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The base call binds the from/to columns first; the lines below then set views directly,
        // overriding any overlap.
        super.bindView(view, context, cursor);
        TextView tvOrder = view.findViewById(R.id.tvPlayOrder);
        TextView tvName = view.findViewById(R.id.tvName);
        TextView tvAuthor = view.findViewById(R.id.tvAuthor);
        TextView tvSize = view.findViewById(R.id.tvSize);
        Drawable v_downloaded = context.getResources().getDrawable(R.drawable.v_downloaded);
        ImageView icDownloaded = view.findViewById(R.id.icDownloaded);
        ImageView icRead = view.findViewById(R.id.icRead);
        ImageView icFavorite = view.findViewById(R.id.icFavorite);
        int order = cursor.getInt(cursor.getColumnIndexOrThrow("playOrder"));
        // Only a positive play order is shown; 0, the column default, leaves the field blank.
        if (order > 0) tvOrder.setText(String.valueOf(order));
        else tvOrder.setText("");
        tvName.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        tvAuthor.setText(cursor.getString(cursor.getColumnIndexOrThrow("author")));
        tvSize.setText(cursor.getString(cursor.getColumnIndexOrThrow("size")));
        boolean downloaded = cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) == 1;
        int read = cursor.getInt(cursor.getColumnIndexOrThrow("read"));
        boolean favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite")) == 1;
        icDownloaded.setVisibility(downloaded ? View.VISIBLE : View.INVISIBLE);
        // A read value missing from readMap, such as 3, gets a null background, just as 0 does.
        icRead.setBackground(readMap.get(read));
        icFavorite.setVisibility(favorite ? View.VISIBLE : View.INVISIBLE);
    }
}
