/*
 * The immutable type and value of one element; the value array is kept as passed, not copied.
 */
package com.hp.ttstarlib.handoverselect;

/**
 * One type-length-value element of a record payload; the length is that of the value.
 */
class TLV {

    private final int type;
    private final byte[] value;

    TLV(int type, int length, byte[] value) {
        this.type = type;
        this.value = value;
    }

    int getType() {
        return type;
    }

    byte[] getValue() {
        return value;
    }
}
