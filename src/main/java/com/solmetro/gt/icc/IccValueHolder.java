/*
 * Mutable single-value box of any type, with no synchronization.
 */
package com.solmetro.gt.icc;

public final class IccValueHolder<T> {
   private T value;

   public IccValueHolder(T value) {
      this.value = value;
   }

   public final void setValue(T val) {
      this.value = val;
   }

   public final T getValue() {
      return this.value;
   }
}
