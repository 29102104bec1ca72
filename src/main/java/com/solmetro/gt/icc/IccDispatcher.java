/*
 * Installs the IccSendApi used for dispatch, then dispatches by method name, or by URI with a
 * bundle, a foreground preference, string values and a callback URL.
 */
package com.solmetro.gt.icc;

import android.os.Bundle;

public interface IccDispatcher {
   void setSendApi(IccSendApi api) throws IccGeneralException;

   void dispatch(String method) throws ICCException;

   void dispatchWithOptions(String uri , Bundle options , IccManager.ForegroundPreference preference,String[] stringValues,String callbackUrl) throws ICCException;
}
