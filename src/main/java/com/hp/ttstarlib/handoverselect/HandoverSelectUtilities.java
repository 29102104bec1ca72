/*
 * Parses the tag's NDEF bytes once, in the constructor, and keeps the accepted records in message
 * order; each getter then reads that list. Malformed bytes make the constructor throw
 * FormatException. A message with no accepted record gives an empty address list and a null UUID
 * and address.
 */
package com.hp.ttstarlib.handoverselect;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * What the NDEF message of a printer's tag tells about the printer: the addresses and UUID of
 * each of its Network Identity Records.
 */
public class HandoverSelectUtilities implements IHandoverSelectUtilities {

    private final List<NetworkIdentityRecord> mRecords = new ArrayList<NetworkIdentityRecord>();

    public HandoverSelectUtilities(byte[] ndefMessage) throws FormatException {
        for (NdefRecord record : new NdefMessage(ndefMessage).getRecords()) {
            NetworkIdentityRecord nir = new NetworkIdentityRecord(record);
            // A record is kept only when its TNF and type equal what NetworkIdentityRecord
            // declares and its parseRecord returns true.
            if (record.getTnf() == nir.getRecordTnf() && Arrays.equals(record.getType(), nir.getRecordType())
                    && nir.parseRecord()) {
                mRecords.add(nir);
            }
        }
    }

    @Override
    public List<PrinterConnectionInfo> getPrinterAddresses() {
        List<PrinterConnectionInfo> addresses = new ArrayList<PrinterConnectionInfo>();
        for (NetworkIdentityRecord nir : mRecords) {
            addresses.add(new PrinterConnectionInfo(nir.getIpv4Address(), nir.getIpv6Address(), nir.getDnsHostname()));
        }
        return addresses;
    }

    @Override
    public UUID getPrinterUUID() {
        for (NetworkIdentityRecord nir : mRecords) {
            if (nir.getUuid() != null) {
                return nir.getUuid();
            }
        }
        return null;
    }

    @Override
    public InetAddress getPrinterWifiAddress() {
        for (NetworkIdentityRecord nir : mRecords) {
            // Each record prefers its IPv4 address, but the first record with any address wins, so
            // a record with only IPv6 beats a later one with IPv4.
            InetAddress address = nir.getIpv4Address() != null ? nir.getIpv4Address() : nir.getIpv6Address();
            if (address != null) {
                return address;
            }
        }
        return null;
    }
}
