package com.garrobex.security.mtd.biometric;

/** Interface used to generalize fingerprint and biometric apis */
public interface AuthenticatorAvailability {

  /**
   * Whether authentication hardware is reported.
   */
  boolean isHardwareDetected();

  /**
   * Whether any credential is enrolled.
   */
  boolean hasEnrolledBiometrics();
}
