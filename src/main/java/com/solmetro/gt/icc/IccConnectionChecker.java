/*
 * Callback contract that accepts or rejects a connection described by two strings, two longs, an
 * int and two flags.
 */
package com.solmetro.gt.icc;

public interface IccConnectionChecker {
   boolean verifyConnection(String componentActivity, String componentPackage, String stringKeys, long dataType, long componentService, int intentAction, boolean retryDelay, boolean longKeys);
}
