/*
 * Carries one span's start, end, flags and an arbitrary data object, and lets them be written to
 * and rebuilt from a Parcel, with the data value handled by ParcelValues.
 */
package com.solmetro.gd.richtext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds information about a span.
 *
 */
public class SpanInfo implements Parcelable {
    public final int start;

    public final int end;
    
    public final int flags;

    public final Object data;

    protected SpanInfo() {
        this(0, 0, 0, null);
    }

    SpanInfo(final int start, final int end, final int flags, final Object data) {
        this.start = start;
        this.end = end;
        this.flags = flags;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
        // this.flags is the span's own flags, while the parameter named flags holds the parcel
        // write flags that are passed on to ParcelValues.
        dest.writeInt(this.flags);
        ParcelValues.writeValue(data, dest, flags);
    }

    /**
     * Creator used by Parcel readers; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<SpanInfo> CREATOR = new Parcelable.Creator<SpanInfo>() {

        private SpanInfo createSpanInfo(final Parcel source) {
            return new SpanInfo(source);
        }

        private SpanInfo[] createSpanInfoArray(final int size) {
            return new SpanInfo[size];
        }

        @Override
        public SpanInfo createFromParcel(final Parcel source) {
            return this.createSpanInfo(source);
        }

        @Override
        public SpanInfo[] newArray(final int size) {
            return this.createSpanInfoArray(size);
        }
    };

    /**
     * Reads the three ints in the order writeToParcel wrote them, then the data value; changing
     * either order breaks round trips.
     */
    protected SpanInfo(final Parcel source) {
        this.start = source.readInt();
        this.end = source.readInt();
        this.flags = source.readInt();
        this.data = ParcelValues.readValue(source);
    }
    
}
