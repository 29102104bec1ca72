/*
 * Receives an intent action with its result code and intent flags.
 */
package com.solmetro.gt.icc;

public interface IccResultListener {
   void onResult(String intentAction, int resultCode, int intentFlags);
}
