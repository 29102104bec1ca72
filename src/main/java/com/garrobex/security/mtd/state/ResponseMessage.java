/*
 * Pairs a UI channel with either a UiMessage and its payload, or a StatusResult, with one
 * constructor per case. Fields the chosen constructor doesn't set stay null, so callers must check
 * getMessage or getStatus to tell which kind they hold.
 */
package com.garrobex.security.mtd.state;

import com.garrobex.security.mtd.ui.BaseUI;

/**
 * A UI message or status, with the UI it belongs to.
 */
public final class ResponseMessage {

   private BaseUI channel;
   private UiMessage message;
   private Object payload;
   private StatusResult status;

   ResponseMessage(final BaseUI channel, final UiMessage message, final Object payload) {
      this.channel = channel;
      this.message = message;
      this.payload = payload;
   }

   ResponseMessage(final BaseUI ui, final StatusResult status) {
      this.channel = ui;
      this.status = status;
   }

   /**
    * No channel is kept here, so getChannel returns null.
    */
   ResponseMessage(final StatusResult status) {
      this.status = status;
   }

   public final BaseUI getChannel() {
      return this.channel;
   }

   public final Object getPayload() {
      return this.payload;
   }

   public final UiMessage getMessage() {
      return this.message;
   }

   public final StatusResult getStatus() {
      return this.status;
   }

}
