/*
 * The same store as KeyStore; only getInstance differs, returning this subclass.
 */
package com.solmetro.gd.nick.androidkeystore.android.security;

public class KeyStoreKk extends KeyStore {

    public static KeyStore getInstance() {
        return new KeyStoreKk();
    }
}
