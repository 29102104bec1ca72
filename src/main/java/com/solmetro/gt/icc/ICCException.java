/*
 * Exception that carries one ErrorCode from a fixed table of ICC service failures, each with a
 * number and a description. getMessage builds the text from that description. When the
 * two-argument constructor was used, it appends the caller's detail as "(Mechanism level: ...)".
 * toString adds "GT_ICCException: " in front of that text.
 */
package com.solmetro.gt.icc;

/**
 * Class to wrap together exceptions which may occur during
 * some operations with ICCs.
 *
 */
public class ICCException extends IccException
{
    private ErrorCode errorCode;

    /**
     * Possible codes of ICC exception.
     */
    public enum ErrorCode
    {
        SERVICES_GENERAL(1),
        SERVICES_APP_NOT_FOUND(2),
        SERVICES_NOT_ALLOWED(3),
        SERVICES_INVALID_PARAMS(4),
        SERVICES_METHOD_NOT_FOUND(5),
        SERVICES_SERVICE_NOT_FOUND(6),
        SERVICES_SERVICE_VERSION_NOT_FOUND(7),
        SERVICES_CERTIFICATE_NOT_FOUND(8),
        SERVICES_METHOD_DISABLED(9),
        SERVICES_VERSION_DISABLED(10),
        SERVICES_SERVICE_DISABLED(11),
        SERVICES_ENTERPRISE_USER_NOT_MATCH(12),
        SERVICES_IN_USE(13),
        SERVICES_NULL_CONNECTION(14),
        SERVICES_SENDING_APP_IN_BACKGROUND(15);

        private final int code;

        /**
         * Indexed by code minus one, so the entries must follow codes 1 to 15 in order. A new
         * constant needs its text at the matching position, or getDescription goes out of bounds.
         */
        private static String[] messages = {
                "Generic error",                                  // SERVICES_GENERAL
                "Requested application not found",                // SERVICES_APP_NOT_FOUND
                "This service is not allowed",                    // SERVICES_NOT_ALLOWED
                "Parameters are not correct",                     // SERVICES_INVALID_PARAMS
                "Method not found",                               // SERVICES_METHOD_NOT_FOUND
                "Requested service not found",                    // SERVICES_SERVICE_NOT_FOUND
                "Name of unsupported type provided",              // SERVICES_SERVICE_VERSION_NOT_FOUND
                "Certificate not found, is a signing request in progress ?", // SERVICES_CERTIFICATE_NOT_FOUND
                "Method disabled",                                // SERVICES_METHOD_DISABLED
                "Version disabled",                               // SERVICES_VERSION_DISABLED
                "Service disabled",                               // SERVICES_SERVICE_DISABLED
                "Enterprise user number does not match",          // SERVICES_ENTERPRISE_USER_NOT_MATCH
                "Service in use",                                 // SERVICES_IN_USE
                "Connection is NULL",                             // SERVICES_NULL_CONNECTION
                "Sending application in background"               // SERVICES_SENDING_APP_IN_BACKGROUND
        };

        ErrorCode(int c)
        {
            code = c;
        }

        public final String getDescription()
        {
            // Example: SERVICES_IN_USE has code 13 and reads messages[12], which is "Service in
            // use".
            return messages[code - 1];
        }

        public final int getCode()
        {
            return code;
        }
    }

    ;

    /**
     * @param code error code
     */
    public ICCException(ErrorCode code)
    {
        errorCode = code;
    }

    /**
     * Level 0 means there is no detail text. Only the two-argument constructor sets the level to 1
     * and stores msg in mechanism.
     */
    private int mechanismLevel = 0;
    private String mechanism = null;

    public ICCException(ErrorCode code, String msg)
    {
        errorCode = code;
        mechanismLevel = 1;
        mechanism = msg;
    }

    @Override
    public String toString()
    {
        return "GT_ICCException: " + getMessage();
    }

    public final ErrorCode getErrorCode()
    {
        return errorCode;
    }

    @Override
    public String getMessage()
    {
        // Example: new ICCException(ErrorCode.SERVICES_IN_USE, "x").getMessage() gives "Service in
        // use (Mechanism level: x)", while the one-argument form gives just "Service in use".
        if (mechanismLevel == 0)
            return errorCode.getDescription();
        else
            return errorCode.getDescription() + " (Mechanism level: " + mechanism + ")";
    }
}
