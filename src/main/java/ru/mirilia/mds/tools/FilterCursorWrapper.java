/*
 * Presents a filtered view of a cursor: the constructor scans every underlying row once and stores
 * the positions of kept rows in index. All movement methods then go through moveToPosition, which
 * maps a filtered position to its underlying row.
 */
package ru.mirilia.mds.tools;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Random;

public class FilterCursorWrapper extends CursorWrapper {
	private int count = 0;
	private final String filter;
	private final int[] columns;
	private final int[] index;
	private final boolean has;
	private int pos = 0;

	/**
	 * With mHas true, a row is kept when any listed column contains the lower-cased filter text;
	 * with mHas false, only rows where no listed column contains it are kept. E.g. 5 rows with
	 * rows 1 and 3 kept give index {1, 3} and count 2.
	 */
	public FilterCursorWrapper(Cursor cursor, String filterString, int[] mColumn, boolean mHas) {
		super(cursor);
		filter = filterString.toLowerCase();
		columns = mColumn;
		has = mHas;
		if (!filter.isEmpty()) {
			count = super.getCount();
			index = new int[count];
			for (int i = 0; i < count; i++) {
				super.moveToPosition(i);
				if (chkBook()) index[pos++] = i;
			}
			// pos counted the matches, so it becomes the filtered size.
			count = pos;
		} else {
			count = super.getCount();
			index = new int[count];
			for (int i = 0; i < count; i++) index[i] = i;
		}
		// Like a new cursor, the view starts before its first row.
		pos = -1;
		super.moveToPosition(-1);
	}

	private boolean chkBook() {
		for (int column : columns)
			if ((getString(column).toLowerCase()).contains(filter))
				return (has);
		return (!has);
	}

	@Override
	public boolean move(int offset) {
		return this.moveToPosition(pos + offset);
	}

	@Override
	public boolean moveToNext() {
		return this.moveToPosition(pos + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return this.moveToPosition(pos - 1);
	}

	@Override
	public boolean moveToFirst() {
		return this.moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return this.moveToPosition(count - 1);
	}

	@Override
	public boolean moveToPosition(int position) {
		// Out-of-range positions return false and leave pos unchanged.
		if (position < count && position >= 0 && super.moveToPosition(index[position])) {
			pos = position;
			return true;
		}
		return false;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getPosition() {
		return pos;
	}

	public boolean moveToRandom() {
		Random random = new Random();
		// With nothing matched there is no row to move to.
		return count > 0 && moveToPosition(random.nextInt(count));
	}
}
