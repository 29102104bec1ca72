/*
 * Recursively converts org.json values into plain Java collections. toMap walks a JSONObject's
 * keys and toList walks a JSONArray by index. Both pass each value to convertValue, which turns
 * JSONObject.NULL into null, recurses into nested objects and arrays, and returns other values
 * unchanged.
 */
package com.solmetro.gd.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonConverter {

    /**
     * Converts <code>JSONObject</code> to <code>Map</code>
     */
    public static Map<String, Object> toMap(final JSONObject object) throws JSONException {
        // A HashMap drops the object's key order.
        final Map<String, Object> map = new HashMap<String, Object>();
        final Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            final String key = keysItr.next();
            final Object value = object.get(key);
            map.put(key, convertValue(value));
        }
        return map;
    }

    private static Vector<Object> toList(final JSONArray array) throws JSONException {
        // Element order follows the array indices.
        final Vector<Object> list = new Vector<Object>();
        final int size = array.length();
        for (int i = 0; i < size; i++) {
            final Object value = array.get(i);
            list.add(convertValue(value));
        }
        return list;
    }

    private static Object convertValue(final Object value) throws JSONException {
        // For example, {"a":null,"b":[1,{"c":2}]} becomes a map with a→null and b→Vector[1,
        // map{c→2}].
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }
}
