/*
 * Mutable int box, letting a method hand an int result back through a parameter; it has no
 * synchronization.
 */
package com.solmetro.gt.icc;

public final class IccIntValue {
   private int value;

   public IccIntValue(int val) {
      this.value = val;
   }

   public final void setValue(int val) {
      this.value = val;
   }

   public final int getValue() {
      return this.value;
   }
}
