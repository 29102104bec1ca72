/*
 * Holds the text details and numeric error code of a reply as a StatusResult whose code is always
 * COMPLETED. Instances come only from this package, for example through ReplyBuilder, and are
 * filled through the setters afterwards.
 */
package com.garrobex.security.mtd.state;

/**
 * Status holding the details of a reply.
 */
public final class ReplyStatus extends StatusResult {

   private String name;
   private String description;
   private String trace;
   private String source;
   private int errorCode;

   /**
    * The string fields start empty rather than null, though the setters pass null through
    * unchanged; errorCode stays zero until setErrorCode is called.
    */
   ReplyStatus() {
      super(StateCode.COMPLETED);
      this.name = "";
      this.description = "";
      this.trace = "";
      this.source = "";
   }

   public final void setName(final String name) {
      this.name = name;
   }

   public final void setDescription(final String description) {
      this.description = description;
   }

   public final void setTrace(final String trace) {
      this.trace = trace;
   }

   public final void setSource(final String source) {
      this.source = source;
   }

   public final void setErrorCode(final int code) {
      this.errorCode = code;
   }

   public final String getName() {
      return this.name;
   }

   public final String getDescription() {
      return this.description;
   }

   public final String getTrace() {
      return this.trace;
   }

   public final String getSource() {
      return this.source;
   }

   public final int getErrorCode() {
      return this.errorCode;
   }
}
