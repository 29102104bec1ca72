/*
 * Base status holding a fixed state code plus success, message, detail, callback and active
 * fields. Its mutators are package-private, so StatusBuilder and subclass constructors set these
 * fields. Subclasses such as LocalizedStatus override isSuccess, getDetail and toString to supply
 * their own values.
 */
package com.garrobex.security.mtd.state;

public class StatusResult {

   private int code;
   private String message;
   private String detail;
   private Runnable callback;
   private boolean success;
   private boolean active;

   StatusResult(final int code) {
      this.code = code;
   }

   final void setSuccess(final boolean success) {
      this.success = success;
   }

   final void setMessage(final String message) {
      this.message = message;
   }

   final void setDetail(final String detail) {
      this.detail = detail;
   }

   final void setActive(final boolean active) {
      this.active = active;
   }

   final void clearCallback() {
      this.callback = null;
   }

   public final int getCode() {
      return this.code;
   }

   public boolean isSuccess() {
      return this.success;
   }

   public final String getMessage() {
      return this.message;
   }

   public String getDetail() {
      return this.detail;
   }

   public final Runnable getCallback() {
      return this.callback;
   }

   /**
    * Returns true when either field is set, even to an empty string, because only null counts as
    * missing.
    */
   public final boolean hasMessageOrDetail() {
      return (this.message != null) || (this.detail != null);
   }

   @Override
   public String toString() {
      return "[success=" + this.success + ";\"" + this.message + "\";\"" + this.detail + "\"]";
   }

}
