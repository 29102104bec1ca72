package com.solmetro.gd.ndkproxy.net;

/**
 * The network stack's handle of a GDSocket.
 */
public final class JavaNetSocketImpl {
}
