package com.solmetro.gd.client;

/**
 * What the server has told the container about a remote lock or a wipe.
 */
public final class GDClient {

    private static GDClient instance;

    private GDClient() {
    }

    public static synchronized GDClient getInstance() {
        if (instance == null) {
            instance = new GDClient();
        }
        return instance;
    }

    public native String getRemoteLockMessage();

    public native String getWipeDetails();
}
