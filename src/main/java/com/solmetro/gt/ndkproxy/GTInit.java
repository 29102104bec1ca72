/*
 * Loads one of several native libraries, then runs native crypto initialisation, retrying until it
 * succeeds or gives up, and remembers success so that later calls return at once. initialize holds
 * the class lock for the whole sequence, so concurrent callers wait rather than load twice. The
 * libraries are tried in a fixed order and the first that loads wins. Native crypto setup then
 * runs through initWithRetries, and only a successful run sets the shared initialized flag.
 */
package com.solmetro.gt.ndkproxy;

import com.solmetro.gt.ndkproxy.util.GTLog;
import com.solmetro.gt.util.StrictModeHelper;

/**
 * This class take care of GT native library initialization.
 */
public final class GTInit {

    /**
     * Number of attempts and the pause after each failed one: five failures cost about 5000 ms
     * before initialize gives up.
     */
    private static final int REPEAT_INIT_COUNT = 5;
    private static final int REPEAT_INIT_INTERVAL_MS = 1000;

    private static boolean enabled = true;

    private static boolean initialized = false;

    @SuppressWarnings("unused")
    public static Object lock = new Object();

    /**
     * Load failures are swallowed, so even with no library loaded the method still reaches
     * initWithRetries; that fails and the RuntimeException surfaces instead. Because initialized
     * stays false on that path, a later call starts the whole sequence again.
     */
    public static synchronized boolean initialize() {

        if (initialized) {
            return initialized;
        }

        GTLog.logTagged(16, "GTInit", "GTInit.initialize, ver: 3\n");

        // Disk reads are allowed for the library loads; the policy is restored only after success.
        StrictModeHelper.getInstance().permitDiskReads2();

        boolean isLoaded = false;

        try {
            System.loadLibrary("gdndk_test");
            GTLog.logMessage(16, "Loaded test version of gdndk library\n");
            isLoaded = true;

        } catch (final Throwable ex) {  // NOSONAR
            // Ignore
        }
        if (!isLoaded) {

            try {

                System.loadLibrary("gdndk");
                GTLog.logMessage(16, "Loaded gdndk library\n");
                isLoaded = true;

            } catch (final Throwable ex) {  // NOSONAR
                // Ignore
            }
        }
        if (!isLoaded) {

            try {

                // Only this library also starts the event dispatcher and logger; if those fail,
                // the library still counts as loaded.
                System.loadLibrary("gdwearndk");
                GTLog.logMessage(16, "Loaded gdwearndk library\n");

                try {
                    startEventDispatcher();
                    startSimpleLogger();
                } catch (final Throwable ex)  // NOSONAR
                { // NOSONAR
                    // Ignore
                }
                isLoaded = true;

            } catch (final Throwable ex)  // NOSONAR
            { // NOSONAR
                // Ignore
            }
        }

        if (!isLoaded) {
            try {

                System.loadLibrary("gtgfendk");
                GTLog.logMessage(16, "Loaded gtgfendk library\n");
                isLoaded = true;

            } catch (final Throwable ex) {  // NOSONAR
                // Ignore
            }
        }

            GTLog.logMessage(16," GTInit Has loaded library" +isLoaded +"\n");

        if (!initWithRetries()){
            throw new RuntimeException("GT init failed");
        }

        initialized = true;

        GTLog.logMessage(16, "basic initialization complete\n");

        StrictModeHelper.getInstance().restoreThreadPolicy();

        return initialized;
    }

    /**
     * Only UnsatisfiedLinkError is retried; any other error from initGTCrypto propagates at once.
     * The pause also follows the last failure. For example, success on the third attempt costs two
     * pauses, about 2000 ms.
     */
    private static boolean initWithRetries(){

        boolean initSuccessful = false;

        for (int count = 0; count < REPEAT_INIT_COUNT; count++) {

            // After a success the next pass stops the loop, so the loop runs no further attempts.
            if (initSuccessful) {
                break;
            }

            try {

                initGTCrypto();
                initSuccessful = true;


            } catch (UnsatisfiedLinkError ex) // NOSONAR
            { // NOSONAR
                GTLog.logTagged(13, "GTInit", "GTInit.initialize initialisation deferred\n");

                try {
                    Thread.sleep(REPEAT_INIT_INTERVAL_MS);
                } catch (Exception ex2)  // NOSONAR
                { // NOSONAR
                    // Ignore
                }
            }

        }

        return initSuccessful;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;

    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setLock(Object l) {
        lock = l;
    }

    /**
     * Implemented in the native library.
     */
    private static native void initGTCrypto();

    private static native void startEventDispatcher();

    private static native void startSimpleLogger();
}
