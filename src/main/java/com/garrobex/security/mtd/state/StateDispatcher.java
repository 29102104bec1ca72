/*
 * All four entry points wrap their arguments in a ResponseMessage and go through post. post makes
 * a main-looper Handler on each call and queues CoreUI.deliver on it. Calls can come from any
 * thread; delivery always happens on the main thread, in the order the posts were queued.
 */
package com.garrobex.security.mtd.state;

import android.os.Handler;
import android.os.Looper;

import com.garrobex.security.mtd.ui.BaseUI;
import com.solmetro.gd.ndkproxy.ui.CoreUI;

/**
 * Hands statuses and messages to the UI layer. Each one is posted to the main thread, where
 * CoreUI passes it to the screen that shows its UI.
 */
public final class StateDispatcher {

   private StateDispatcher() {
   }

   /**
    * A status for no screen in particular.
    */
   public static void dispatch(final StatusResult status) {
      post(new ResponseMessage(status));
   }

   /**
    * A status for the screen that shows ui.
    */
   public static void dispatch(final StatusResult status, final BaseUI ui) {
      post(new ResponseMessage(ui, status));
   }

   /**
    * The screen that shows ui shows it anew, with what ui holds now; or, given a status, shows
    * that.
    */
   public static void dispatchUiUpdate(final StatusResult status, final BaseUI ui) {
      // Builds the same ResponseMessage as dispatch(status, ui), so both reach CoreUI alike.
      post(new ResponseMessage(ui, status));
   }

   /**
    * A message for ui itself, as if its screen had sent it.
    */
   public static void sendMessage(final BaseUI ui, final UiMessage message) {
      // The status slot is null, so the message is the only payload.
      post(new ResponseMessage(ui, message, null));
   }

   private static void post(final ResponseMessage response) {
      // Even on the main thread, delivery is queued and not run at once, so it happens after the
      // caller returns.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            CoreUI.deliver(response);
         }
      });
   }
}
