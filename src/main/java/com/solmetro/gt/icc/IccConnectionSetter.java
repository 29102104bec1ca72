/*
 * Installs an IccConnectionChecker and sends an action with an int code and flags; both calls can
 * throw ICC exceptions.
 */
package com.solmetro.gt.icc;

public interface IccConnectionSetter {
   void setChecker(IccConnectionChecker checker) throws IccGeneralException;

   void send(String action, int code, int flags) throws ICCException;
}
