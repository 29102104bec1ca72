/*
 * Answers both availability questions through the older FingerprintManager, which is obtained from
 * the app context once at construction; each query forwards directly to that manager.
 */
package com.garrobex.security.mtd.biometric;

import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.garrobex.security.mtd.context.AppContextProvider;

public final class FingerprintAuthenticator implements AuthenticatorAvailability {

  private FingerprintManager fingerprintManager;

  public FingerprintAuthenticator() throws Exception {
    PackageManager packageManager = AppContextProvider.getInstance().getContext().getPackageManager();
    fingerprintManager =
        AppContextProvider.getInstance().getContext().getSystemService(FingerprintManager.class);
    // Construction fails only when the fingerprint feature is missing and the manager is also
    // null; if either one is present, the constructor succeeds.
    if (!packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) && fingerprintManager == null) {
      throw new UnsupportedOperationException("No fingerprint feature available");
    }
  }

  @Override
  public final boolean isHardwareDetected() {
    return fingerprintManager.isHardwareDetected();
  }

  @Override
  public final boolean hasEnrolledBiometrics() {
    return fingerprintManager.hasEnrolledFingerprints();
  }
}
