/*
 * Binds each row of a history cursor into a book_history view: the row's "book" value looks up
 * name, author and size in the books table of Book.db, and its "date" text, stored as UTC, is
 * shown in the device time zone. The constructor sets the shared static dateFormat to UTC before
 * any binding parses with it. bindView lets SimpleCursorAdapter apply the from/to mapping first
 * and then writes the four text views itself, so these values replace any mapping to the same ids.
 */
package ru.mirilia.mds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class BookHistoryAdapter extends SimpleCursorAdapter {
    public final int layoutId;

    /**
     * Static, so every adapter shares this one formatter and its time zone; here it only parses,
     * and the constructor switches it to UTC.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public final LayoutInflater inflater;

    public BookHistoryAdapter(HistoryActivity context, Cursor cursor, String[] from, int[] to) {
        super(context, R.layout.book_history, cursor, from, to, 0);
        this.layoutId = R.layout.book_history;
        this.inflater = LayoutInflater.from(context);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        TextView tvName = view.findViewById(R.id.tvName);
        TextView tvAuthor = view.findViewById(R.id.tvAuthor);
        TextView tvSize = view.findViewById(R.id.tvSize);
        TextView tvDate = view.findViewById(R.id.tvDate);

        // This id matches _id in the books table and recordId in the files table.
        int bookId = cursor.getInt(cursor.getColumnIndexOrThrow("book"));

        String author = "";
        String name = "";
        String size = null;

        List<String> urls = new ArrayList<String>();

        Cursor bookCursor = Book.db.query("books", new String[]{"_id", "name", "author", "downloaded", "read",
                        "favorite", "size", "bites", "radioStation", "readedAt", "rating"},
                "_id = ?", new String[]{String.valueOf(bookId)},
                null, null, null);

        // With no matching book the defaults stay: an empty name and author, and a null size that
        // becomes "-".
        if (bookCursor.moveToFirst()) {
            name = bookCursor.getString(bookCursor.getColumnIndexOrThrow("name"));
            author = bookCursor.getString(bookCursor.getColumnIndexOrThrow("author"));
            size = bookCursor.getString(bookCursor.getColumnIndexOrThrow("size"));
        } else {
            bookCursor.close();
        }
        bookCursor.close();
        if (author == null) {
            author = "";
        }
        if (name == null) {
            name = "";
        }
        if (size == null) {
            size = "-";
        }

        Cursor cursorFiles = Book.db.query("files", new String[]{"url"}, "recordId = ?",
                new String[]{String.valueOf(bookId)},
                null, null, null);

        if (cursorFiles.moveToFirst()) {
            urls.add(cursorFiles.getString(cursorFiles.getColumnIndexOrThrow("url")));
            while (cursorFiles.moveToNext()) {
                urls.add(cursorFiles.getString(cursorFiles.getColumnIndexOrThrow("url")));
            }
        }
        cursorFiles.close();

        tvName.setText(name);
        tvAuthor.setText(author);
        tvSize.setText(size);

        Date date;
        try {
            // Unparsable text falls back to epoch 0 rather than leaving the date empty.
            date = dateFormat.parse(cursor.getString(cursor.getColumnIndex("date")));
        } catch (ParseException e) {
            date = new Date(0);
        }
        // The calendar takes the parsed instant in UTC and is then moved to the default zone, so
        // the formatted fields are local wall time; 12:00 UTC shows as 15:00 in a UTC+3 zone.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        calendar.setTimeZone(TimeZone.getDefault());
        // Gives zero-padded year.month.day hour:minute; seconds are dropped.
        final String format = "%1$tY.%1$tm.%1$td %1$tH:%1$tM";
        String dateTime = String.format(Locale.getDefault(), format, calendar);

        tvDate.setText(dateTime);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with no parent, so each new row is a fresh view that bindView then fills.
        return this.inflater.inflate(this.layoutId, null);
    }
}
