package com.solmetro.gd.utils;

import java.util.HashMap;

/**
 * Static class that allows simple creation of HashMaps.<br>
 * The type parameters are inferred from the assignment, for example:
 * <pre>
 * HashMap&lt;String, TestClass&gt; hm =
 *                  MapFactory.newHashMap();
 * </pre>
 * 
 */
public final class MapFactory {
    /**
     * Each call returns a new, empty map that no other caller shares.
     */
    public static <T, V> HashMap<T, V> newHashMap() {
        return new HashMap<T, V>();
    }
}
