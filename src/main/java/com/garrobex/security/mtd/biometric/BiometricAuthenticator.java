/*
 * Answers both availability questions from BiometricManager.canAuthenticate, using a manager
 * fetched from the app context once at construction.
 */
package com.garrobex.security.mtd.biometric;

import android.hardware.biometrics.BiometricManager;

import com.garrobex.security.mtd.context.AppContextProvider;

public final class BiometricAuthenticator implements AuthenticatorAvailability {

  private BiometricManager biometricManager;

  public BiometricAuthenticator() throws Exception {

    biometricManager = AppContextProvider.getInstance().getContext().getSystemService(BiometricManager.class);
    // getSystemService returns null when the service is absent, so construction fails here.
    if (biometricManager == null) {
      throw new UnsupportedOperationException("No biometric feature available");
    }
  }

  @Override
  public final boolean isHardwareDetected() {
    // Each query calls canAuthenticate again; any result except the no-hardware code counts as
    // hardware present.
    return (biometricManager.canAuthenticate()
        != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE);
  }

  @Override
  public final boolean hasEnrolledBiometrics() {
    return (biometricManager.canAuthenticate()
        != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
  }
}
