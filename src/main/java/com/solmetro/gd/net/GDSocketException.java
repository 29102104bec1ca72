/*
 * Being an IOException, it is also caught by callers that catch IOException, and it keeps the
 * cause it was given.
 */
package com.solmetro.gd.net;

import java.io.IOException;

/**
 * A GDSocket could not do what was asked.
 */
public class GDSocketException extends IOException {

    public GDSocketException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
