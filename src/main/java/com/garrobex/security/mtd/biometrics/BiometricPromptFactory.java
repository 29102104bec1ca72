package com.garrobex.security.mtd.biometrics;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

/**
 * Base interface for a wrapper around the {@code BiometricPrompt} class.
 * It defines the method for the preparation of the dialog box prompt.
 */
public interface BiometricPromptFactory {

  /**
   * The method creates the fingerprint dialog box prompt using the values passed as a parameter.
   *
   * @param context the context that is used for the dialog box prompt
   * @param config  the configuration for the dialog box prompt
   * @return the {@code BiometricPrompt} instance
   */
  BiometricPrompt getPrompt(Context context, PromptConfig config);
}
