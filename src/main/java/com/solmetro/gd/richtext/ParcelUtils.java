/*
 * Converts a Parcelable to bytes through a temporary pooled Parcel, and turns bytes back into a
 * Parcel for reading.
 */
package com.solmetro.gd.richtext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Utility methods for working with parcels.
 *
 */
public final class ParcelUtils {
    
    public static byte[] marshall(
            final Parcelable p) {
        final Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        final byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
    }
    
    public static Parcel unmarshall(
            final byte[] parcelData) {
        final Parcel parcel = Parcel.obtain();
        parcel.unmarshall(parcelData, 0, parcelData.length);
        // Without rewinding, reads would start after the copied data and find nothing.
        parcel.setDataPosition(0);
        return parcel;
    }
    
}
