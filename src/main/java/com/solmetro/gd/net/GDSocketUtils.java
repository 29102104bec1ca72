package com.solmetro.gd.net;

import com.solmetro.gd.ndkproxy.net.JavaNetSocketImpl;

/**
 * Helpers for {@link GDSocket} management
 * 
 */
public final class GDSocketUtils {
    /**
     * Writes information to a socket
     * 
     * @param sock
     *            socket to write
     * @param data
     *            data that should be written to a socket
     * @return the result reported by the socket
     * @throws GDSocketException
     *            propagated from the socket
     */
    public static boolean write(GDSocket sock, String data) throws GDSocketException {
        // A null sock throws NullPointerException here, not GDSocketException.
        return sock.write(data);
    }

    /**
     * Returns a value that determines whether the socket is ready
     * 
     * @param sock
     *            socket to check
     * @return true if the socket is ready, false otherwise
     */
    public static boolean isReady(GDSocket sock) {
        // A null sock throws NullPointerException instead of returning false.
        return sock.isReady();
    }

    /**
     * Returns the {@link JavaNetSocketImpl} instance of a socket
     * 
     * @param socket
     *            The GD socket for which JavaNetSocketImpl instance will
     *            returned
     * @return Instance of a JavaNetSocketImpl
     */
    public static JavaNetSocketImpl getImpl(GDSocket socket) {
        // A null socket throws NullPointerException.
        return socket.getImpl();

    }
}
