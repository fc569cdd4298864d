/*
 * Presents a filtered view of another cursor. It keeps only rows where at least one of the given
 * columns contains the filter text, ignoring case, or, when includeMatches is false, only rows
 * where none does. The constructor scans every underlying row once and stores the kept row numbers
 * in positions. Every move method then goes through moveToPosition, which turns a view position
 * into an underlying one. An empty filter keeps every row in its original order.
 */
package ru.mirilia.mds.tools;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class FilteredCursor extends CursorWrapper {
    public final String filter;
    public final int[] columns;
    public final boolean includeMatches;
    /**
     * Sized to the underlying row count; only the first count entries are filled.
     */
    public final int[] positions;
    public int count = 0;
    public int position = -1;

    public FilteredCursor(Cursor cursor, String filter, int[] columns, boolean includeMatches) {
        super(cursor);
        this.filter = filter.toLowerCase();
        this.columns = columns;
        this.includeMatches = includeMatches;
        if (!this.filter.isEmpty()) {
            this.count = super.getCount();
            this.positions = new int[this.count];
            int pos = 0;
            for (int i = 0; i < this.count; i++) {
                // Scans with the wrapped cursor's own move, since this class's moveToPosition
                // needs positions already filled.
                super.moveToPosition(i);
                // rows with a match get includeMatches, rows without one get the opposite
                boolean include = !this.includeMatches;
                for (int col : this.columns) {
                    // Filter "ab" with includeMatches true over "Abc", "xyz", "cAB" keeps rows 0
                    // and 2, so positions starts [0, 2] and count becomes 2.
                    if (this.getString(col).toLowerCase().contains(this.filter)) {
                        include = this.includeMatches;
                        break;
                    }
                }
                if (include) {this.positions[pos++] = i;}
            }
            this.count = pos;
        } else {
            this.count = super.getCount();
            this.positions = new int[this.count];
            for (int i = 0; i < this.count; i++) {this.positions[i] = i;}
        }
        // Like a new cursor, the view starts before its first row.
        super.moveToPosition(-1);
    }

    @Override
    public final int getCount() {
        return this.count;
    }

    @Override
    public final int getPosition() {
        return this.position;
    }

    @Override
    public final boolean move(int offset) {
        // Moves relative to the view position; from 1, move(-2) targets -1 and returns false.
        return this.moveToPosition(this.position + offset);
    }

    @Override
    public final boolean moveToFirst() {
        return this.moveToPosition(0);
    }

    @Override
    public final boolean moveToLast() {
        // With count 0 the target is -1, so it returns false.
        return this.moveToPosition(this.count - 1);
    }

    @Override
    public final boolean moveToNext() {
        return this.moveToPosition(this.position + 1);
    }

    @Override
    public final boolean moveToPosition(int position) {
        // An out-of-range target returns false and leaves position unchanged. Position starts at
        // -1, before the first row, and never returns to -1 or becomes count.
        if (position < this.count && position >= 0) {
            boolean moved = super.moveToPosition(this.positions[position]);
            if (moved) {
                this.position = position;
            }
            return moved;
        }
        return false;
    }

    @Override
    public final boolean moveToPrevious() {
        return this.moveToPosition(this.position - 1);
    }
}
