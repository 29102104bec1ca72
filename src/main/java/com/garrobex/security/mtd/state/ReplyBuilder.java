/*
 * Assembles a ReplyStatus by setting its name, description, trace, source and error code through
 * chained calls, each returning the same builder. The constructor creates the only ReplyStatus
 * this builder touches, so build called twice returns one shared object, and setters called after
 * build still change it.
 */
package com.garrobex.security.mtd.state;

/**
 * Builds a {@link ReplyStatus}.
 */
public final class ReplyBuilder {

   private ReplyStatus reply = null;

   public ReplyBuilder() {
      this.reply = new ReplyStatus();
   }

   public final ReplyBuilder withName(final String name) {
      this.reply.setName(name);
      return this;
   }

   public final ReplyBuilder withDescription(final String description) {
      this.reply.setDescription(description);
      return this;
   }

   public final ReplyBuilder withTrace(final String trace) {
      this.reply.setTrace(trace);
      return this;
   }

   public final ReplyBuilder withSource(final String source) {
      this.reply.setSource(source);
      return this;
   }

   public final ReplyBuilder withErrorCode(final int code) {
      this.reply.setErrorCode(code);
      return this;
   }

   public final ReplyStatus build() {
      return this.reply;
   }

}
