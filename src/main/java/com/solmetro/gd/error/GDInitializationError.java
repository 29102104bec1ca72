/*
 * Raised when GD initialization fails; carries only a message.
 */
package com.solmetro.gd.error;

/**
 * GD could not be initialized.
 */
public final class GDInitializationError extends GDError {

    public GDInitializationError(final String message) {
        super(message);
    }
}
