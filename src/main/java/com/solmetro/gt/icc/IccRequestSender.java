/*
 * Installs an IccDataSender, dispatches a value, or sends a request with a bundle and foreground
 * preference and returns a string result.
 */
package com.solmetro.gt.icc;

import android.os.Bundle;

public interface IccRequestSender {
   void setDataSender(IccDataSender sender) throws IccGeneralException;

   void dispatch(String value) throws ICCException;

   String sendAndGet(String appId, String category, String dataType, String className, Bundle scheme, String[] ssp, IccManager.ForegroundPreference bundle) throws ICCException;
}
