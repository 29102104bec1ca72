/*
 * Returns the value as the requested type when it already is an instance of that type, and null
 * otherwise. A null input also gives null, because isInstance rejects null. No conversion is
 * attempted, so Integer 5 passed to asLong gives null.
 */
package com.garrobex.security.mtd.gms;

public final class SafeCast {

    private static <T> T cast(Object obj, Class<T> cls) {
        T ret = null;
        if (cls.isInstance(obj)) {
            ret = cls.cast(obj);
        }
        return ret;
    }

    public static String asString(Object obj) {
        return cast(obj, String.class);
    }

    public static Integer asInteger(Object obj) {
        return cast(obj, Integer.class);
    }

    public static Long asLong(Object obj) {
        return cast(obj, Long.class);
    }

    public static Boolean asBoolean(Object obj) {
        return cast(obj, Boolean.class);
    }

    public static byte[] asByteArray(Object obj) {
        return cast(obj, byte[].class);
    }
}
