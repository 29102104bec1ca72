/*
 * Static helpers for char arrays: overwriting their contents in place, checking for null or empty,
 * copying a CharSequence into a new array, and requesting garbage collection.
 */
package com.solmetro.gd.utils;

import java.util.Arrays;

public final class CharArrays {

    public static void wipe(final char[] array) {
        // Keeps the length and overwrites every element; a null array makes Arrays.fill throw.
        Arrays.fill(array, 'x');
    }

    public static boolean isEmpty(final char[] array) {
        return array == null || array.length == 0;
    }

    public static char[] toCharArray(final CharSequence seq) {
        if (seq == null)
            return null;

        // The new array is filled char by char, so later changes to seq do not affect it.
        final char[] arr = new char[seq.length()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = seq.charAt(i);
        }
        return arr;
    }

    /**
     * Helper method to run the system GC
     */
    public static void runGc() {
        // This is only a request; the runtime decides whether to collect.
        Runtime.getRuntime().gc();
    }
}
