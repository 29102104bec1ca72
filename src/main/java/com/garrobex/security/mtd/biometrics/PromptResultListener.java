package com.garrobex.security.mtd.biometrics;

import android.content.DialogInterface;

/**
 * Base class to handle dialog button clicks.
 */
public abstract class PromptResultListener implements DialogInterface.OnClickListener {

  /**
   * Check if listeners are the same.
   */
  public abstract boolean matches(PromptResultListener other);

}
