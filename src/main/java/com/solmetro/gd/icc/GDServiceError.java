/*
 * Represents a service error as a code plus a message, with a custom code and details only for
 * custom errors. The ICCException constructor converts engine errors by their numeric code.
 */
package com.solmetro.gd.icc;

import com.solmetro.gt.icc.ICCException;

/**
 * An error that a service provider sends back instead of a result, or that the ICC engine reports.
 */
public final class GDServiceError {

    private final GDServiceErrorCode errorCode;
    private final String message;
    /**
     * Stays 0, and details stays null, unless the custom constructor is used.
     */
    private int customErrorCode;
    private Object details;

    public GDServiceError(final GDServiceErrorCode errorCode) {
        this(errorCode, null);
    }

    public GDServiceError(final GDServiceErrorCode errorCode, final String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * A custom error, with the provider's own code and details.
     */
    public GDServiceError(final int customErrorCode, final String message, final Object details) {
        this(GDServiceErrorCode.GDServicesErrorCustom, message);
        this.customErrorCode = customErrorCode;
        this.details = details;
    }

    public GDServiceError(final ICCException exception) {
        // Unknown engine codes fall back to GDServicesErrorGeneral: code 6 becomes
        // GDServicesErrorServiceNotFound, while code 99 becomes GDServicesErrorGeneral.
        this(GDServiceErrorCode.fromValue(exception.getErrorCode().getCode()), exception.getMessage());
    }

    public final GDServiceErrorCode getErrorCode() {
        return errorCode;
    }

    public final String getMessage() {
        return message;
    }

    public final int getCustomErrorCode() {
        return customErrorCode;
    }

    public final Object getDetails() {
        return details;
    }
}
