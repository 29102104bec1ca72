/*
 * Unchecked root of GD's errors, carrying at most a message and no cause.
 */
package com.solmetro.gd.error;

/**
 * Base of the errors that GD raises; unchecked, so that callers need not declare them.
 */
public class GDError extends RuntimeException {

    public GDError() {
        super();
    }

    public GDError(final String message) {
        super(message);
    }
}
