package com.solmetro.gt.icc;

/**
 * Holds one lazily created IccControllerImpl. The first non-null listener is the one it is built
 * with, and later listeners are ignored.
 */
public final class IccManagerFactory {
   private static com.garrobex.security.mtd.bridge.IccControllerImpl instance;

   // A null listener only returns the existing instance, which may be null.
   public static synchronized IccManager getInstance(IccVersionListener listener) {
      if (listener == null) {
         return instance;
      } else {
         if (instance == null) {
            instance = new com.garrobex.security.mtd.bridge.IccControllerImpl(listener);
         }

         return instance;
      }
   }
}
