/*
 * Creates a StatusResult with the given code, then sets its success flag, message, detail and
 * active flag through chained calls that return the builder. The setters on StatusResult are
 * package-private, so code outside the package fills a plain StatusResult through this builder.
 */
package com.garrobex.security.mtd.state;

/**
 * Builds a {@link StatusResult}.
 */
public final class StatusBuilder {

   /**
    * Result being built.
    */
   private StatusResult result = null;

   public StatusBuilder(final int code) {
      this.result = new StatusResult(code);
   }

   public final StatusBuilder withSuccess(final boolean success) {
      this.result.setSuccess(success);
      return this;
   }

   public final StatusBuilder withMessage(final String message) {
      this.result.setMessage(message);
      return this;
   }

   public final StatusBuilder withDetail(final String detail) {
      this.result.setDetail(detail);
      return this;
   }

   public final StatusBuilder withoutCallback() {
      this.result.clearCallback();
      return this;
   }

   public final StatusBuilder setActive(final boolean active) {
      this.result.setActive(active);
      return this;
   }

   /**
    * Returns the same instance on every call, so later with-calls change results already handed
    * out.
    */
   public final StatusResult build() {
      return this.result;
   }
}
