/*
 * The shared identity store lives in the native library; this singleton is the Java object that
 * native calls are made on.
 */
package com.solmetro.gd.ndkproxy.ui;

/**
 * The native library's store of identity certificates that applications share.
 */
public final class GDIdentitySharedStoreHandler {

    /**
     * The states the native library reports for the store; no Java code names one.
     */
    public enum StoreState {
    }

    private static GDIdentitySharedStoreHandler instance;

    private GDIdentitySharedStoreHandler() {
    }

    /**
     * Created lazily under the class lock, so every caller shares one instance.
     */
    public static synchronized GDIdentitySharedStoreHandler getInstance() {
        if (instance == null) {
            instance = new GDIdentitySharedStoreHandler();
        }
        return instance;
    }

    /**
     * The screen that asked to share is gone: the store stops reporting to it.
     */
    public native void unregisterCallback();
}
