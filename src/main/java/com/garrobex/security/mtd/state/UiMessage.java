/*
 * Lists UI messages, each pairing a numeric ID with a name string. Declaration order does not
 * follow ID order: 1004 comes before 1002, and the PKCS entries 1030 and 1029 come last, so
 * ordinal() can't stand in for the ID.
 */
package com.garrobex.security.mtd.state;

/**
 * UI messages with their IDs.
 */
public enum UiMessage {

   /**
    * IDs skip values between groups, as from 1008 to 1025 and from 1030 to 1070, and no two
    * constants share an ID.
    */
   MSG_UI_START_PROVISIONING(1004, "MSG_UI_START_PROVISIONING"),
   MSG_UI_SET_NEW_PASSWORD(1002, "MSG_UI_SET_NEW_PASSWORD"),
   MSG_UI_CANCEL_SET_PASSWORD(1003, "MSG_UI_CANCEL_SET_PASSWORD"),
   MSG_UI_LOGIN_REQUEST(1007, "MSG_UI_LOGIN_REQUEST"),
   MSG_UI_REMOTE_UNLOCK(1008, "MSG_UI_REMOTE_UNLOCK"),

   /* Provisioning */
   MSG_UI_ACTIVATION_REQUEST(1025, "MSG_UI_ACTIVATION_REQUEST"),
   MSG_UI_SETUP_WITH_ACCESS_KEY(1027, "MSG_UI_SETUP_WITH_ACCESS_KEY"),
   MSG_CLIENT_SET_NOC_SELECTED(1028, "MSG_CLIENT_SET_NOC_SELECTED"),

   MSG_UI_BOTTOM_BUTTON(1070, "MSG_UI_BOTTOM_BUTTON"),
   MSG_UI_CANCEL(1071, "MSG_UI_CANCEL"),
   MSG_UI_OK(1072, "MSG_UI_OK"),

   MSG_AUTH_DELEGATION_UNLOCK(1073, "MSG_AUTH_DELEGATION_UNLOCK"),

   /* Help button selected */
   MSG_UI_HELP(1074, "MSG_UI_HELP"),

   /* Fingerprint Dialog */
   MSG_SHOW_FINGERPRINT_DIALOG(1075, "MSG_SHOW_FINGERPRINT_DIALOG"),
   MSG_HIDE_FINGERPRINT_DIALOG(1076, "MSG_HIDE_FINGERPRINT_DIALOG"),
   MSG_FINGERPRINT_ACTIVATE(1077, "MSG_FINGERPRINT_ACTIVATE"),
   MSG_FINGERPRINT_DEACTIVATE(1078, "MSG_FINGERPRINT_DEACTIVATE"),
   MSG_FINGERPRINT_CANCEL_ACTIVATE(1079, "MSG_FINGERPRINT_CANCEL_ACTIVATE"),
   MSG_BIOMETRY_TYPE_NOT_ALLOWED(1080, "MSG_BIOMETRY_TYPE_NOT_ALLOWED"),
   MSG_BIOMETRY_TYPE_NOT_SUPPORTED(1081, "MSG_BIOMETRY_TYPE_NOT_SUPPORTED"),

   /* PKCS password */
   MSG_CLIENT_PKCS_PASSWORD_REQUEST(1030, "MSG_CLIENT_PKCS_PASSWORD_REQUEST"),
   MSG_CLIENT_PKCS_PASSWORD_LATER(1029, "MSG_CLIENT_PKCS_PASSWORD_LATER");

   /**
    * Message ID.
    */
   private int id;

   /**
    * String representation of the message
    */
   private String name;

   /**
    * @param id
    *           ID to check to identify message
    * @param name
    *           string representation of the message
    */
   private UiMessage(final int id, final String name) {
      // In every entry the name string equals the constant's own name, so it gives the same text
      // as name().
      this.id = id;
      this.name = name;
   }
}
