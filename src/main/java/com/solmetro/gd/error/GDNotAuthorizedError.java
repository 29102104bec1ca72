/*
 * Raised when a call that needs authorization runs before GD authorizes the application.
 */
package com.solmetro.gd.error;

/**
 * A call that needs the user authorized was made before GD authorized the application.
 */
public final class GDNotAuthorizedError extends GDError {

    public GDNotAuthorizedError(final String message) {
        super(message);
    }
}
