/*
 * Wraps a shared store state as a StatusResult whose code is always FAILED, whatever state is
 * passed, with success left at its default of false. toString shows only the state, not the
 * inherited message or detail.
 */
package com.garrobex.security.mtd.state;

import com.solmetro.gd.ndkproxy.ui.GDIdentitySharedStoreHandler;

/**
 * Results of interaction with Shared Store.
 */
public final class SharedStoreStatus extends StatusResult {

   private GDIdentitySharedStoreHandler.StoreState state;

   public SharedStoreStatus(final GDIdentitySharedStoreHandler.StoreState state) {
      super(StateCode.FAILED);
      this.state = state;
   }

   public final GDIdentitySharedStoreHandler.StoreState getState() {
      return this.state;
   }

   @Override
   public final String toString() {
      return "[state=" + this.state + "]";
   }
}
