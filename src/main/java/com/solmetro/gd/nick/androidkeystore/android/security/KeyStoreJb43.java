/*
 * The same store as KeyStore; only getInstance differs, returning this subclass.
 */
package com.solmetro.gd.nick.androidkeystore.android.security;

public class KeyStoreJb43 extends KeyStore {

    public static KeyStore getInstance() {
        return new KeyStoreJb43();
    }
}
