/*
 * Receives a single string value.
 */
package com.solmetro.gt.icc;

public interface IccStringListener {
   void accept(String value);
}
