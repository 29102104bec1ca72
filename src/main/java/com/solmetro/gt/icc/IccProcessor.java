/*
 * Installs an IccStringListener and processes a request described by eight strings; processing can
 * throw ICCException.
 */
package com.solmetro.gt.icc;

public interface IccProcessor {
   void setStringListener(IccStringListener listener) throws IccGeneralException;

   void process(String intentAction, String componentPackage, String componentActivity, String intentDataType, String stringKeys, String category, String appId, String keyType) throws ICCException;
}
