package com.solmetro.gt.ndkproxy.util;

/**
 * GT logging class
 */
public final class GTLog
{
    public static void logMessage(final int level, final String message)
    {
        // Any Throwable from the native call is dropped, so logging never throws to the caller.
        try {
            log(level, message);
        }
        catch (Throwable e) { /* ignore exceptions */ }
    }

    /**
    * Log to GT the class and method handing the message, an end line character is added if necessary
    * @param level          the logging level
    * @param tag            the name of the class or source that originates the message
    * @param message        the text to log
    */
    public static void logTagged(final int level, final String tag, final String message)
    {
        try {
            String messageCheckedEndOfLine = message;

            // A null message throws here and is swallowed, so nothing is logged.
            if (!messageCheckedEndOfLine.endsWith("\n")) {
                messageCheckedEndOfLine += "\n";
            }

            if (tag != null) {
                // The tag and the message are joined by a single space.
                log(level, tag + " " + messageCheckedEndOfLine);
                return;
            }

            log(level, messageCheckedEndOfLine);
        }
        catch (Throwable e) { /* ignore exceptions */ }
    }

    /**
    * Log a message together with the exception's description to GT.
    * @param message        additional message to be logged
    * @param exception      the exception whose description is to be logged
    */
    public static void logException(final String message, final Throwable exception)
    {
        // exception.toString() is evaluated before logMessage's guard, so a null exception throws
        // to the caller.
        logMessage(12, message + " [" + exception.toString() + "]\n");
    }

    // JNI:
    private static native void log(final int level, final String message);
}
