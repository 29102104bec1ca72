/*
 * Maps each service error to a fixed integer shared with the ICC engine; fromValue converts an
 * integer back to its code.
 */
package com.solmetro.gd.icc;

/**
 * Why a service request failed. The values are those of the ICC engine's
 * com.solmetro.gt.icc.ICCException.ErrorCode; a custom error carries its own code.
 */
public enum GDServiceErrorCode {
    GDServicesErrorCustom(0),
    GDServicesErrorGeneral(1),
    GDServicesErrorApplicationNotFound(2),
    GDServicesErrorNotAllowed(3),
    GDServicesErrorInvalidParams(4),
    GDServicesErrorMethodNotFound(5),
    GDServicesErrorServiceNotFound(6),
    GDServicesErrorServiceVersionNotFound(7),
    GDServicesErrorCertificateNotFound(8),
    GDServicesErrorMethodDisabled(9),
    GDServicesErrorVersionDisabled(10),
    GDServicesErrorServiceDisabled(11),
    GDServicesErrorEnterpriseUserNotMatch(12),
    GDServicesErrorInUse(13),
    GDServicesErrorNullConnection(14),
    GDServicesErrorSendingAppInBackground(15);

    /**
     * The values here equal the ordinals 0 to 15, but fromValue compares value, not ordinal, so
     * declaration order alone does not fix a code.
     */
    private final int value;

    GDServiceErrorCode(final int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * @return the code with this value, or GDServicesErrorGeneral for a value that none has
     */
    public static GDServiceErrorCode fromValue(final int value) {
        // Linear scan: fromValue(4) gives GDServicesErrorInvalidParams, fromValue(-1) or
        // fromValue(16) gives GDServicesErrorGeneral, and fromValue(0) gives
        // GDServicesErrorCustom.
        for (GDServiceErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return GDServicesErrorGeneral;
    }
}
