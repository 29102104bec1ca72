/*
 * A read-only view of what a tag says about a printer; HandoverSelectUtilities builds it from NDEF
 * bytes.
 */
package com.hp.ttstarlib.handoverselect;

import java.net.InetAddress;
import java.util.List;
import java.util.UUID;

/**
 * What a handover select message tells about a printer.
 */
public interface IHandoverSelectUtilities {

    List<PrinterConnectionInfo> getPrinterAddresses();

    UUID getPrinterUUID();

    InetAddress getPrinterWifiAddress();
}
