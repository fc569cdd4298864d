/*
 * Callback for a component that rebuilds its book list view on request.
 */
package ru.mirilia.mds;

public interface BooksListListener {

    void rebuildListView();
}
