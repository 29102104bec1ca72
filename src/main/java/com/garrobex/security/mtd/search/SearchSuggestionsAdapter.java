/*
 * Declares operations for building a CursorAdapter for a SearchView's suggestions, and for reading
 * items, their text, and the selection through it. Items are typed as Object, so each
 * implementation decides what an item is and must accept its own items back.
 */
package com.garrobex.security.mtd.search;

import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.widget.CursorAdapter;
import android.widget.SearchView;

import java.util.WeakHashMap;

public interface SearchSuggestionsAdapter {
   CursorAdapter createAdapter(SearchableInfo searchable, WeakHashMap<String, Drawable.ConstantState> drawableCache, Context context, SearchView searchView);

   int getCount(CursorAdapter adapter);

   Object getSuggestionItem(SearchableInfo searchable, int position);

   String getCursorText(Cursor cursor, Object item);

   String getItemQuery(Object item);

   String getItemTitle(Object item);

   String getItemDescription(Object item);

   void setSelection(CursorAdapter adapter, int position);

   void clearSelection(CursorAdapter adapter);

   int getSelection(CursorAdapter adapter);
}
