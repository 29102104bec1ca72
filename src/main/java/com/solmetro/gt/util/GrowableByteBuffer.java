/*
 * Collects appended byte chunks in an array that starts at 1024 bytes and grows as needed.
 * toByteArray returns a copy trimmed to the bytes written.
 */
package com.solmetro.gt.util;

public final class GrowableByteBuffer
{
    private byte[] data = new byte[1024];

    private int size;

    private void ensureCapacity( int mincapacity )
    {
        // Grows to the larger of double the current length or the needed size. At 1024 with 1000
        // used, appending 2000 needs 3000, which beats 2048.
        int new_capacity = Math.max(data.length << 1, mincapacity);

        byte[] new_data = new byte[new_capacity];
        System.arraycopy(data, 0, new_data, 0, size);
        data = new_data;
    }

    public final void append( byte[] new_data, int l )
    {
        if (new_data == null)
        {
            return;
        }

        // Copying always starts at index 0 of new_data. A negative l, or an l beyond its length,
        // throws; null input or an l of 0 does nothing.
        if ((0 < 0) || (l < 0) || (0 + l < 0) || (0 + l > new_data.length))
        {
            throw new IndexOutOfBoundsException();
        }

        if (l == 0)
        {
            return;
        }

        int newcount = size + l;
        if (newcount > data.length)
        {
            ensureCapacity(newcount);
        }
        System.arraycopy(new_data, 0, data, size, l);
        size = newcount;
    }

    public final byte[] toByteArray()
    {
        byte[] l_return_value = new byte[size];
        
        if (size > 0)
        {
            System.arraycopy(data, 0, l_return_value, 0, size);
        }

        return l_return_value;
    }
}
