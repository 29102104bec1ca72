/*
 * Byte arrays are stored as Base64 strings in one private SharedPreferences file, by key. Every
 * instance and subclass reads the same file, so a blob put through one is visible through all; the
 * context is fetched from DelegatingContextHolder on every call.
 */
package com.solmetro.gd.nick.androidkeystore.android.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.solmetro.gd.utils.DelegatingContextHolder;
import com.solmetro.gd.utils.InitChecker;

/**
 * Small blobs kept by name for the application, private to it and kept across starts. The
 * subclasses are the same store under the names of the platform versions that callers pick from.
 */
public class KeyStore {

    /**
     * The only state; state() always returns it.
     */
    public enum State {
        UNLOCKED
    }

    /**
     * The preferences file name shared by every instance.
     */
    private static final String STORE = "com.solmetro.gd.keystore";

    public static KeyStore getInstance() {
        // A new object each call, but the data is the same because every instance uses the same
        // file.
        return new KeyStore();
    }

    protected KeyStore() {
    }

    private SharedPreferences store() {
        final Context context = DelegatingContextHolder.getInstance().getContext();
        if (context == null) {
            InitChecker.check();
        }
        // MODE_PRIVATE restricts the file to this application.
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public State state() {
        return State.UNLOCKED;
    }

    public boolean put(final String key, final byte[] value) {
        // Preferences hold strings, so the bytes are stored as Base64 with no line breaks: 3 bytes
        // become 4 characters; commit writes synchronously and returns whether it succeeded.
        return store().edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).commit();
    }

    /**
     * @return the blob, or null when there is none under the name
     */
    public byte[] get(final String key) {
        final String value = store().getString(key, null);
        // Decoded with the same NO_WRAP flag used by put.
        return value != null ? Base64.decode(value, Base64.NO_WRAP) : null;
    }

    public boolean contains(final String key) {
        return store().contains(key);
    }

    public boolean delete(final String key) {
        return store().edit().remove(key).commit();
    }
}
