/*
 * An immutable set of one printer's addresses, any of which may be null, because
 * HandoverSelectUtilities passes each record's values through unchecked. AccessControlClient sends
 * a list of these with a login.
 */
package com.hp.ttstarlib.handoverselect;

import java.net.InetAddress;

/**
 * The addresses of a printer on the network.
 */
public class PrinterConnectionInfo {

    private final InetAddress ipv4Address;
    private final InetAddress ipv6Address;
    private final String hostname;

    public PrinterConnectionInfo(InetAddress ipv4Address, InetAddress ipv6Address, String hostname) {
        this.ipv4Address = ipv4Address;
        this.ipv6Address = ipv6Address;
        this.hostname = hostname;
    }

    public InetAddress getIpv4Address() {
        return ipv4Address;
    }

    public InetAddress getIpv6Address() {
        return ipv6Address;
    }

    public String getHostname() {
        return hostname;
    }
}
