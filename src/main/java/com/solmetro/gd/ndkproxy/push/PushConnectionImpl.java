/*
 * The push channel is a process-wide singleton. Connection state is kept natively, so isConnected
 * asks the library on each call rather than reading a Java flag.
 */
package com.solmetro.gd.ndkproxy.push;

import com.solmetro.gd.push.PushConnectionListener;

/**
 * The native library's push channel to the GD server.
 */
public final class PushConnectionImpl {

    private static PushConnectionImpl instance;

    /**
     * Written under the instance lock by setListener; no Java code here reads it.
     */
    private PushConnectionListener listener;

    public static synchronized PushConnectionImpl getInstance() {
        if (instance == null) {
            instance = new PushConnectionImpl();
        }
        return instance;
    }

    private PushConnectionImpl() {
    }

    /**
     * Replaces any listener set before it; passing null clears it.
     */
    public synchronized void setListener(final PushConnectionListener listener) {
        this.listener = listener;
    }

    public native boolean isConnected();

    public native void connect();

    public native void disconnect();
}
