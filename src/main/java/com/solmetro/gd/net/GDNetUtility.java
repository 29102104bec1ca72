/*
 * Name lookup results come back through a small Java bridge. The native library calls the static
 * helper with the same object the lookup was started with, and the helper casts it back to
 * GDNslookupCallback and calls it.
 */
package com.solmetro.gd.net;

/**
 * Network utilities of the container. The native library answers a name lookup through
 * GDNslookupCallbackWrapperHelper, with the callback the lookup was started with.
 */
public final class GDNetUtility {

    /**
     * Receives the result of a name lookup.
     */
    public interface GDNslookupCallback {
        /**
         * Called once, with either an address on success or an error code on failure.
         */
        void onNslookupResponseSuccess(String ip);

        void onNslookupResponseFailure(int errorCode);
    }

    /**
     * Hands the native library's answers to the lookup's callback.
     */
    public static class GDNslookupCallbackWrapperHelper {

        /**
         * handlers must be the GDNslookupCallback the lookup was started with; any other object
         * fails with ClassCastException.
         */
        protected static void _onNslookupResponseSuccess(final Object handlers, final String ip) {
            ((GDNslookupCallback) handlers).onNslookupResponseSuccess(ip);
        }

        protected static void _onNslookupResponseFailure(final Object handlers, final int errorCode) {
            ((GDNslookupCallback) handlers).onNslookupResponseFailure(errorCode);
        }
    }

    /**
     * Only static members, so no instance is made.
     */
    private GDNetUtility() {}
}
