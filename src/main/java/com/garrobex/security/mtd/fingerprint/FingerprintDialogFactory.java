package com.garrobex.security.mtd.fingerprint;

/**
 * Creates fingerprint dialog configs
 */
public final class FingerprintDialogFactory {

  /**
   * Create a dialog appropriate for activation
   */
  public static FingerprintDialogConfig activateFingerprintDialog() {
    // CANCEL matches the label the controllers choose for the activation UI.
    return create("Activate fingerprint", "Fingerprint activation dialog message", "CANCEL");
  }
  
  /**
   * Create a dialog appropriate for login
   */
  public static FingerprintDialogConfig loginDialog() {
    // USE PASSWORD matches the label used for every non-activation UI.
    return create("Login", "Confirm fingerprint to continue", "USE PASSWORD");
  }

  /**
   * Creates a dialog config with the "Touch sensor" hint.
   */
  public static FingerprintDialogConfig create(String title, String msg, String cancel) {
    // All factory dialogs share the "Touch sensor" hint and a zero byte as the last argument.
    return new FingerprintDialogConfig(title, msg, cancel, "Touch sensor", (byte) 0);
  }
}
