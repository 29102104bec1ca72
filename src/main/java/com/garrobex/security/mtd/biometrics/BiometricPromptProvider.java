package com.garrobex.security.mtd.biometrics;

import android.os.Build;

import com.garrobex.security.mtd.tyh.ConfirmingBiometricPromptProvider;
import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationManager;

/**
 * A provider class that provides a wrapper around the {@code BiometricPrompt}
 * class. It is utilized to get the fingerprint dialog box prompt needed for
 * fingerprint authentication.
 */
public final class BiometricPromptProvider {

  private static BiometricPromptProvider instance = null;
  private BiometricPromptFactory prompt;

  /**
   * Get the singleton instance of the {@code BiometricPromptProvider} class.
   * @return the singleton prompt provider instance
   */
  public static BiometricPromptProvider getInstance() {
    if (instance == null) {
      instance = new BiometricPromptProvider();
    }
    return instance;
  }

  /**
   * Constructor for the {@code BiometricPromptProvider} class.
   */
  private  BiometricPromptProvider() {
  }

  /**
   * Get the singleton instance of the {@link BiometricPromptFactory}.
   * @return the singleton instance. Null if none available.
   */
  public final BiometricPromptFactory getPrompt() {
    // A null result is not cached, so createFactory runs again on each call until a factory is
    // returned.
    if (prompt == null)
    {
      prompt = createFactory();
    }

    return prompt;
  }

  // Only API level 28 and onwards is supported.
  private static BiometricPromptFactory createFactory() {
    int emm = GDFingerprintAuthenticationManager.getInstance().getConfiguration().getEmmType();
    // Only EMM type 2 gets a factory; every other type yields null.
    if (emm == 2) {
      int sysversion = Build.VERSION.SDK_INT;
      // Checked from the highest level down: 29 and above gets ConfirmingBiometricPromptProvider,
      // exactly 28 gets the plain tyh.BiometricPromptProvider, and below 28 gets null.
      if (sysversion >= 29) {
        return new  ConfirmingBiometricPromptProvider();
      }
      if (sysversion >= 28) {
        return new  com.garrobex.security.mtd.tyh.BiometricPromptProvider();
      }
    }
    return null;
  }
}
