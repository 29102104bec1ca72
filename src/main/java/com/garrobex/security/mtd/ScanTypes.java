package com.garrobex.security.mtd;

import java.util.HashMap;
import java.util.Map;

/** Scan system information used to definitely specify operations and
 states. */
public final class ScanTypes {

    /** Types of scanning supported. */
    public enum ScanType {
        /** The default state, this value is not a valid type. */
        INVALID(-1),
        /** A package app scan. */
        APK_SCAN(0),
        /** A network communication analysis. */
        URL_SCAN(1),
        /** iOS sideloading related checks */
        IOS_SIDELOAD(2);

        /** Gets the integer value of the type. */
        public final int getCode() {
            return this.code;
        }

        /** Gets the type associated with an integer value.
         @param code    Integer code of the type.
         */
        public static ScanType fromCode(final int code) {
            // Returns null for a code with no matching type, e.g. 5. INVALID is returned only for
            // -1.
            return VALUES_BY_CODE.get(code);
        }


        ScanType(final int code) {
            this.code = code;
        }

        private final int code;
        private static final Map<Integer,ScanType> VALUES_BY_CODE = new HashMap<>();
        static {
            // Enum constants are built before this block runs, so values() is complete here. Codes
            // must stay unique, because a later duplicate would replace the earlier entry.
            for (final ScanType status : values()) {
                VALUES_BY_CODE.put(status.code, status);
            }
        }
    }

    /** Scan modes. */
    public enum ScanMode {
        /**
         Unknown status. This should never be encountered by apps in normal use.
         */
        UNKNOWN(-1),
        /**
         Scanning is enabled but not at full functionality.
         */
        LITE(0),
        /**
         Scanning is enabled at full functionality.
         */
        FULL(1),
        /**
         Scanning is not enabled.  Apps on the device are not threat protected.
         */
        DORMANT(2);

        private static final Map <Integer, ScanMode> VALUES_BY_CODE = new HashMap<>();
        private final int code;

        static {
            for (final ScanMode status : values()) {
                VALUES_BY_CODE.put(status.getCode(), status);
            }
        }

        ScanMode(final int code) { this.code = code; }
        /**
         * Private, so codes are reachable only through fromCode lookups.
         */
        private int getCode() { return this.code; }

        /**
         Gets the status associated with the specified code.
         @param status
         @return The status associated with the specified code.
         */
        public static ScanMode fromCode(final int status)
        {
            // An unmapped code such as 3 gives null, not UNKNOWN.
            return VALUES_BY_CODE.get(status);
        }
    }
}
