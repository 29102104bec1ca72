/*
 * Bridges fingerprint unlock to the native library. The singleton lazily creates one
 * Configuration, whose authenticator comes from AuthenticatorFactory when that Configuration is
 * built. The native methods issue tickets, detect device changes and validate matches. Both the
 * singleton and the configuration are created under locks, so every caller shares one
 * authenticator.
 */
package com.solmetro.gd.ndkproxy.auth;

import com.garrobex.security.mtd.fingerprint.FingerprintConfig;
import com.garrobex.security.mtd.keys.Authenticator;
import com.garrobex.security.mtd.keys.AuthenticatorFactory;
import com.garrobex.security.mtd.keys.PromptAuthenticator;

/**
 * Fingerprint unlock: the native library keeps the key that a fingerprint opens, gives the
 * tickets for it and checks what they open. The authenticator (the sensor) is the device's.
 */
public final class GDFingerprintAuthenticationManager {

    /**
     * The sensor of this device: its authenticator, and the EMM type that goes with it (2 for
     * BiometricPrompt, 1 for the FingerprintManager with the SDK's own dialog).
     */
    public static final class Configuration {

        /**
         * Created once per Configuration; since the manager keeps a single Configuration, the
         * factory runs once per process.
         */
        private final Authenticator authenticator = AuthenticatorFactory.create();

        public int getEmmType() {
            // Any authenticator that is not a PromptAuthenticator, null included, gives 1.
            return authenticator instanceof PromptAuthenticator ? 2 : 1;
        }

        public Authenticator getAuthenticator() {
            return authenticator;
        }
    }

    private static GDFingerprintAuthenticationManager instance;

    private Configuration configuration;

    private GDFingerprintAuthenticationManager() {
    }

    public static synchronized GDFingerprintAuthenticationManager getInstance() {
        if (instance == null) {
            instance = new GDFingerprintAuthenticationManager();
        }
        return instance;
    }

    public synchronized Configuration getConfiguration() {
        // Checked under the instance lock, so concurrent first calls still build only one
        // Configuration.
        if (configuration == null) {
            configuration = new Configuration();
        }
        return configuration;
    }

    /**
     * @param background whether no activity of the application is in front
     */
    public native FingerprintConfig getTicket(boolean background);

    public native boolean hasDeviceFingerprintsChanged();

    public native boolean hasDevicePasswordSettingsChanged();

    /**
     * Forgets the fingerprint set up; the password is needed until it is set up again.
     */
    public native void resetFingerprint();

    /**
     * Whether the match alone, with no key, unlocks.
     */
    public native boolean validateFingerprint();

    /**
     * Whether the key that the match opened is the container's.
     */
    public native boolean validateFingerprintData(byte[] data);
}
