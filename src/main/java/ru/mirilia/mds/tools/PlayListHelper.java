package ru.mirilia.mds.tools;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.mirilia.mds.BooksListListener;

public class PlayListHelper {
    private static final String TAG = "PlayListHelper";
    static PlayListHelper instance;
    static BooksListListener listView;
    private static SQLiteDatabase db;
    /**
     * The list is static and shared by every instance.
     */
    private static final List<Integer> list = new ArrayList<>();
    PlayHelper playHelper;
    /**
     * Value 0 marks a book that is not in the play list.
     */
    public static final int NOT_IN_LIST = 0;



}
