/*
 * Static helpers delegate to Parcel's typed value methods, so a value is read back as the type it
 * was written with, in the order it was written.
 */
package com.solmetro.gd.richtext;

import android.os.Parcel;

/**
 * Writes and reads a value of any type that a Parcel can hold, with its type.
 */
final class ParcelValues {

    static void writeValue(final Object value, final Parcel dest, final int flags) {
        dest.writeValue(value);
    }

    static Object readValue(final Parcel source) {
        // Uses this class's loader, so Parcelable types it can see can be rebuilt.
        return source.readValue(ParcelValues.class.getClassLoader());
    }

    private ParcelValues() {}
}
