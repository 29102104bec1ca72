/*
 * Null-object pattern for bundle keys. getEmpty always returns one shared NullBundleKeys instance.
 * isEmpty tests by type, so it returns true for any NullBundleKeys and false for null or for
 * ordinary IccBundleKeys.
 */
package com.solmetro.gt.icc;

import java.io.Serializable;

public class IccBundleKeys {
   private static final IccBundleKeys.NullBundleKeys EMPTY = new IccBundleKeys.NullBundleKeys();

   public static IccBundleKeys getEmpty() {
      return EMPTY;
   }

   public static boolean isEmpty(Object bundleKeys) {
      return bundleKeys instanceof IccBundleKeys.NullBundleKeys;
   }

   private static final class NullBundleKeys extends IccBundleKeys implements Serializable {
      public final String toString() {
         return "<BundleKeys null object>";
      }
   }
}
