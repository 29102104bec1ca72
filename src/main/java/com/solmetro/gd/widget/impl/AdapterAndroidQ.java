/*
 * Builds suggestion adapters for a SearchView and exposes the action keys of a SearchableInfo as
 * suggestion items. createAdapter wraps its inputs in a SuggestionsCursorAdapter, and setSelection
 * casts back to that type. getSuggestionItem parses the action keys once from a parcelled copy of
 * the SearchableInfo into a map keyed by key id. The getItem methods then read one field from each
 * returned GDActionKeyInfo.
 */
package com.solmetro.gd.widget.impl;

import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.CursorAdapter;
import android.widget.SearchView;

import com.garrobex.security.mtd.search.SearchSuggestionsAdapter;
import com.garrobex.security.mtd.search.SuggestionsCursorAdapter;
import com.solmetro.gd.richtext.ParcelUtils;

import java.util.HashMap;
import java.util.WeakHashMap;

public final class AdapterAndroidQ implements SearchSuggestionsAdapter {
    /**
     * Null until the first getSuggestionItem call, then filled once and reused.
     */
    private HashMap<Integer, GDActionKeyInfo> keyInfos;

    @Override
    public final CursorAdapter createAdapter(SearchableInfo searchableInfo, WeakHashMap<String, Drawable.ConstantState> weakHashMap, Context context, SearchView searchView) {
        // A null argument yields no adapter, so callers must handle a null return.
        if(searchableInfo == null || weakHashMap == null) {
            return null;
        }
        return new SuggestionsCursorAdapter(context, searchView, searchableInfo, weakHashMap);
    }

    @Override
    public final int getSelection(CursorAdapter cursorAdapter) {
        return 2;
    }

    @Override
    public final int getCount(CursorAdapter cursorAdapter) {
        return 1;
    }

    @Override
    public final String getCursorText(Cursor cursor, Object obj) {
        // obj must be a String or null; any other type throws ClassCastException.
        return SuggestionsCursorAdapter.getCursorText(cursor, (String)obj);
    }

    /**
     * Only adapters built by createAdapter work here; any other CursorAdapter throws
     * ClassCastException.
     */
    @Override
    public final void setSelection(CursorAdapter cursorAdapter, int i) {
        ((SuggestionsCursorAdapter) cursorAdapter).setSelection(i);
    }

    /**
     * obj is expected to come from getSuggestionItem; a null or other object fails in the cast or
     * the getter.
     */
    @Override
    public final String getItemTitle(Object obj) {
        return ((GDActionKeyInfo) obj).getLabel();
    }

    @Override
    public final String getItemQuery(Object obj) {
        return ((GDActionKeyInfo) obj).getQuery();
    }

    @Override
    public final String getItemDescription(Object obj) {
        return ((GDActionKeyInfo) obj).getData();
    }

    @Override
    public final Object getSuggestionItem(SearchableInfo searchableInfo, int i) {
        // The empty map must exist before loadKeyInfos runs, because that method puts into
        // this.keyInfos and returns the same map. Later calls reuse the cache whatever
        // SearchableInfo they pass.
        if(this.keyInfos == null) {
            this.keyInfos = new HashMap<>();
            this.keyInfos = loadKeyInfos(searchableInfo);
        }
        // i is boxed, and the result is null when no action key has that id.
        return this.keyInfos.get(i);
    }

    // Skips the leading fields of the parcelled SearchableInfo and reads its action keys.
    private HashMap<Integer, GDActionKeyInfo> loadKeyInfos(SearchableInfo searchableInfo) {
        // The reads below must match the SearchableInfo parcel layout exactly. One int, a
        // ComponentName, ten ints, five strings and one more int come before the count, and any
        // mismatch shifts every later read.
        Parcel unmarshall = ParcelUtils.unmarshall(ParcelUtils.marshall(searchableInfo));
        unmarshall.readInt();
        ComponentName.readFromParcel(unmarshall);
        unmarshall.readInt();
        unmarshall.readInt();
        unmarshall.readInt();
        unmarshall.readInt();
        unmarshall.readInt();
        unmarshall.readInt();
        unmarshall.readInt();
        unmarshall.readInt();
        unmarshall.readInt();
        unmarshall.readInt();
        unmarshall.readString();
        unmarshall.readString();
        unmarshall.readString();
        unmarshall.readString();
        unmarshall.readString();
        unmarshall.readInt();
        // With a count of 2, readInt goes 2, 1, 0, reading two records before returning on 0. A
        // zero or negative count leaves the map empty.
        int readInt = unmarshall.readInt();
        while(true) {
            int i = readInt - 1;
            if(readInt <= 0) {
                return this.keyInfos;
            }
            GDActionKeyInfo keyInfo = new GDActionKeyInfo(unmarshall, (byte) 0);
            // A later record with the same key id replaces the earlier one.
            this.keyInfos.put(keyInfo.getKeyId(), keyInfo);
            readInt = i;
        }
    }

    @Override
    public final void clearSelection(CursorAdapter cursorAdapter) {
        if(cursorAdapter != null) {
            // changeCursor also closes the previous cursor.
            cursorAdapter.changeCursor(null);
        }
    }

    public static class GDActionKeyInfo implements Parcelable {

        public static final Parcelable.Creator<GDActionKeyInfo> CREATOR = new Parcelable.Creator() {
            @Override
            public final Object createFromParcel(Parcel parcel) {
                return createKeyInfo(parcel);
            }

            @Override
            public final Object[] newArray(int i) {
                return newKeyInfoArray(i);
            }

            private static GDActionKeyInfo createKeyInfo(Parcel parcel) {
                return new GDActionKeyInfo(parcel, (byte) 0);
            }

            private static GDActionKeyInfo[] newKeyInfoArray(int i) {
                return new GDActionKeyInfo[i];
            }
        };

        private int keyId;
        private String label;
        private String query;
        private String data;

        GDActionKeyInfo(Parcel parcel, byte ignored) {
            this(parcel);
        }

        /**
         * Reads the fields in the order writeToParcel writes them, so both must change together.
         */
        private GDActionKeyInfo(Parcel parcel) {
            this.keyId = parcel.readInt();
            this.label = parcel.readString();
            this.query = parcel.readString();
            this.data = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.keyId);
            parcel.writeString(this.label);
            parcel.writeString(this.query);
            parcel.writeString(this.data);
        }

        public final int getKeyId() {
            return this.keyId;
        }

        public final String getLabel() {
            return this.label;
        }

        public final String getQuery() {
            return this.query;
        }

        public final String getData() {
            return this.data;
        }

    }

}
