package com.hp.ttstarlib.handoverselect;

import com.hp.ttstarlib.common.StringUtil;

import java.util.Arrays;

/**
 * Utility class for processing a stream of bytes as TLV (Type-Length-Value) elements.
 * 
 * The TLV data stream is represented using an 1 or 2 byte 'Type' field, a 1 or 2 byte 'Length'
 * field, and an arbitrary number of bytes as the 'Value' field.
 * <p>
 * Useful in the processing of record payloads in NDEF format.
 */
class TLVProcessor {
    byte[] mPayload;

    int mPayloadLength;

    int mNumTypeBytes = 2; // may be either 1 or 2

    int mNumLengthBytes = 2; // may be either 1 or 2

    // Internal offset values to keep track of tag processing
    int mTypeStart;

    int mLengthStart;

    int mValueStart;

    // lengths of various fields in this TLV (Note length = number of bytes, not 1 less)
    int mLengthOffset;

    /**
     * mLengthOffset holds the size of the type field and mValueOffset the size of the length
     * field. Each element header is therefore mLengthOffset + mValueOffset bytes.
     */
    int mValueOffset;

    /**
     * The payload must not be null. This constructor uses two-byte types and two-byte lengths.
     */
    public TLVProcessor(byte[] payload) {
        mPayload = payload;
        mPayloadLength = payload.length;
        mTypeStart = 0;
        mLengthOffset = mNumTypeBytes;
        mValueOffset = mNumLengthBytes;
        mLengthStart = mTypeStart + mLengthOffset;
        mValueStart = mLengthStart + mValueOffset;
    }

    public TLVProcessor(byte[] payload, boolean oneByteTags) {
        mNumTypeBytes = oneByteTags ? 1 : 2;
        mNumLengthBytes = 2;
        mPayload = payload;
        mPayloadLength = payload.length;
        mTypeStart = 0;
        mLengthOffset = mNumTypeBytes;
        mValueOffset = mNumLengthBytes;
        mLengthStart = mTypeStart + mLengthOffset;
        mValueStart = mLengthStart + mValueOffset;
    }

    public TLVProcessor(byte[] payload, boolean oneByteTags, boolean oneByteLengths) {
        mNumTypeBytes = oneByteTags ? 1 : 2;
        mNumLengthBytes = oneByteLengths ? 1 : 2;
        mPayload = payload;
        mPayloadLength = payload.length;
        mTypeStart = 0;
        mLengthOffset = mNumTypeBytes;
        mValueOffset = mNumLengthBytes;
        mLengthStart = mTypeStart + mLengthOffset;
        mValueStart = mLengthStart + mValueOffset;
    }

    /**
     * @param payload the buffer to scan
     * @param numTagBytes 1 or 2, the number of bytes used for the type field
     * @param numLengthBytes 1 or 2, the number of bytes used for the length field
     */
    public TLVProcessor(byte[] payload, int numTagBytes, int numLengthBytes) {
        // The sizes are used as given; the header size follows from them.
        mNumTypeBytes = numTagBytes;
        mNumLengthBytes = numLengthBytes;
        mPayload = payload;
        mPayloadLength = payload.length;
        mTypeStart = 0;
        mLengthOffset = mNumTypeBytes;
        mValueOffset = mNumLengthBytes;
        mLengthStart = mTypeStart + mLengthOffset;
        mValueStart = mLengthStart + mValueOffset;
    }

    /**
     * Extract the next TLV element from the buffer.
     * 
     * @return null if there are no further TLV elements available, or a TLV object.
     */
    public TLV getNextTLV() {
        // With one-byte type and length, {0x03, 0x04, a, b, c, d} yields type 3, length 4, value
        // {a, b, c, d}. The header plus value consume all 6 bytes, so the next call returns null.
        int tagValue;
        int lengthValue;
        byte[] valueBytes;

        // Only parse while unread payload bytes remain.
        if ((mPayload != null) && (mPayloadLength > 0)) {

            // The type and length fields must fit in the unread bytes.
            if (mPayloadLength < mLengthOffset + mValueOffset) {
                // Setting the unread count to 0 makes every later call return null. A truncated
                // element therefore ends the whole scan.
                mPayloadLength = 0;
                return null;
            }

            // Read the type bytes and convert them to a single integer.
            tagValue = StringUtil.bytesToInt(Arrays.copyOfRange(mPayload, mTypeStart,
                    mTypeStart + mNumTypeBytes));

            lengthValue = StringUtil.bytesToInt(Arrays.copyOfRange(mPayload, mLengthStart,
                    mLengthStart + mNumLengthBytes));

            // The value must fit in the unread bytes.
            if ((lengthValue < 0)
                    || (lengthValue > mPayloadLength - mLengthOffset - mValueOffset)) {
                mPayloadLength = 0;
                return null;
            }

            valueBytes = Arrays.copyOfRange(mPayload, mValueStart, mValueStart + lengthValue);

            // Mark the TLV element as processed.
            mTypeStart += mLengthOffset;
            mTypeStart += mValueOffset;
            mTypeStart += lengthValue;

            // Reset the respective start and length values.
            mLengthStart = mTypeStart + mLengthOffset;
            mValueStart = mLengthStart + mValueOffset;

            mPayloadLength -= mLengthOffset;
            mPayloadLength -= mValueOffset;
            mPayloadLength -= lengthValue;

            // Create a new TLV object
            TLV tlvType = new TLV(tagValue, lengthValue, valueBytes);
            return tlvType;
        }
        return null;
    }

}
