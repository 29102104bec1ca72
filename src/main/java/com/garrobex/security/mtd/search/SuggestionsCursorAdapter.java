/*
 * Feeds a search view's suggestion list. Filtering calls runQueryOnBackgroundThread, which asks
 * SearchManager for the searchable's suggestions of the typed text. Each row of the returned
 * cursor is then bound into a two-line list item through getCursorText.
 */
package com.garrobex.security.mtd.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * The suggestions of a search view: one row a suggestion, with its first and second text
 * columns; the selection is the query refinement (0 none, 1 by entry, 2 all).
 */
public final class SuggestionsCursorAdapter extends ResourceCursorAdapter {
    private final SearchableInfo searchable;
    private int refinement = 1;

    public SuggestionsCursorAdapter(Context context, SearchView searchView, SearchableInfo searchable,
                                    WeakHashMap<String, Drawable.ConstantState> drawableCache) {
        // Starts with a null cursor, so the list stays empty until the first filter result
        // arrives.
        super(context, android.R.layout.simple_list_item_2, null, true);
        this.searchable = searchable;
    }

    /**
     * @return the row's text in the named column, or null when the cursor has no such column
     */
    public static String getCursorText(Cursor cursor, String columnName) {
        // Example: a cursor without SUGGEST_COLUMN_TEXT_2 gives -1 here and null below, so the
        // second line shows no text. A null cursor takes the same path.
        final int column = cursor == null ? -1 : cursor.getColumnIndex(columnName);
        return column < 0 ? null : cursor.getString(column);
    }

    public void setSelection(int refinement) {
        this.refinement = refinement;
    }

    /**
     * Asks the searchable's suggestions provider for the suggestions of the text typed so far.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        final SearchManager manager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
        // Runs on the filter's worker thread, so the provider query does not block the UI. A null
        // constraint is sent as an empty string.
        return manager.getSuggestions(searchable, constraint == null ? "" : constraint.toString());
    }

    /**
     * The row layout is simple_list_item_2, whose text1 and text2 get the first and second
     * suggestion texts.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(getCursorText(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
        ((TextView) view.findViewById(android.R.id.text2)).setText(getCursorText(cursor, SearchManager.SUGGEST_COLUMN_TEXT_2));
    }
}
