/*
 * Picks and caches the fingerprint or biometric availability check for the device's Android API
 * level. getInstance lazily creates one shared factory, and getAuthenticator builds the checker on
 * first use and then returns the same object.
 */
package com.garrobex.security.mtd.biometric;

import android.os.Build;

/** Class to return the fingerprint or biometric availability check depending on Android version */
public final class AuthenticatorFactory {

  private static AuthenticatorFactory instance;

  public static AuthenticatorFactory getInstance() {
    if (instance == null) {
      instance = new AuthenticatorFactory();
    }
    return instance;
  }

  private AuthenticatorAvailability authenticator;

  private AuthenticatorFactory() {
  }

  public final AuthenticatorAvailability getAuthenticator() throws Exception {
    if (authenticator == null) {
      // If construction throws, the field stays null, so the next call tries again.
      authenticator = createAuthenticator();
    }
    return authenticator;
  }

  private static AuthenticatorAvailability createAuthenticator() throws Exception {
    // API 29 (Q) and later use BiometricManager; older versions use FingerprintManager.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return new BiometricAuthenticator();
    } else {
      return new FingerprintAuthenticator();
    }
  }
}
