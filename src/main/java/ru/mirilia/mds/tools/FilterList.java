/*
 * Keeps a cycle of filter states, each a label and a drawable, and shows the current one as the
 * background of an ImageView; next steps through them and wraps around.
 */
package ru.mirilia.mds.tools;

import android.widget.ImageView;

import java.util.ArrayList;

public class FilterList extends ArrayList<FilterState> {
    private final ImageView imageView;
    private int pos;
    private FilterState state;

    public FilterList(String str, int drw, ImageView imgv) {
        super();
        add(str, drw);
        // imageView is assigned before set(0), which draws on it.
        imageView = imgv;
        set(0);
    }

    public void add(String str, int drw) {
        FilterState item = new FilterState(str, drw);
        super.add(item);
        state = item;
    }

    public void next() {
        // Wraps to the start: pos 2 of 3 states gives 3 % 3 = 0.
        int len = size();
        set(++pos % len);
    }

    public void moveToFirst() {
        set( 0);
    }

    public String getS() {
        return state.getString();
    }

    public int getD() {
        return state.getDrawable();
    }

    /**
     * With no matching label, the state is left unchanged.
     */
    public void setState(String str) {
        for (int i = 0; i < size(); i++) {
            FilterState st = get(i);
            if (st.getString().equals(str)) {
                set(i);
                break;
            }
        }
    }

    private void set(int num) {
        pos = num;
        FilterState i = get(pos);
        state = i;
        imageView.setBackgroundResource(i.getDrawable());
    }
}
