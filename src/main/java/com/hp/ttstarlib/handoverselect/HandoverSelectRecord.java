/*
 * Base for typed NDEF records. It keeps the raw payload, and the handover code matches records by
 * TNF and type before it calls parseRecord.
 */
package com.hp.ttstarlib.handoverselect;

import android.nfc.NdefRecord;

/**
 * A record of an NFC handover select message. Subclasses read their payload in parseRecord and
 * write it in getRecordPayload.
 */
abstract class HandoverSelectRecord {

    protected boolean mRecordParsed;
    protected byte[] mRecordPayload;

    HandoverSelectRecord(NdefRecord record) {
        // A null record leaves the payload null for subclasses to handle.
        mRecordPayload = record == null ? null : record.getPayload();
    }

    abstract byte[] getRecordType();

    abstract byte[] getRecordPayload();

    byte getRecordTnf() {
        return NdefRecord.TNF_WELL_KNOWN;
    }

    /** True when the record was parsed already. */
    boolean parseRecord() {
        return mRecordParsed;
    }
}
