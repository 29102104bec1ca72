package com.garrobex.security.mtd.keys;

import android.os.Build;

/**
 * Picks an {@link Authenticator} by API version and manufacturer:
 *
 * <ol>
 * <li>below API 28 - {@link LegacyAuthenticator}.</li>
 * <li>API 28+ on Samsung devices - {@link SamsungAuthenticator}.</li>
 * <li>API 28+ on other devices - {@link PromptAuthenticator}, backed by the
 * platform BiometricPrompt.</li>
 * </ol>
 */
public final class AuthenticatorFactory {
    public static Authenticator create() {
        // The match ignores case, so "Samsung" and "SAMSUNG" also select SamsungAuthenticator.
        boolean isSamsung = Build.MANUFACTURER.equalsIgnoreCase("samsung");
        boolean apiAtLeast28 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        Authenticator authenticator = null;

        // The API check comes first, so Samsung devices below API 28 get LegacyAuthenticator. Each
        // call returns a new, non-null instance.
        if (!apiAtLeast28)
            authenticator = new LegacyAuthenticator();
        else {

            if (isSamsung)
                authenticator = new SamsungAuthenticator();
            else
                authenticator = new PromptAuthenticator();
        }

        return authenticator;
    }
}
