/*
 * Checked exception whose constructor always passes the SERVICES_GENERAL error code to
 * ICCException.
 */
package com.solmetro.gt.icc;

public final class IccGeneralException extends ICCException {
   public IccGeneralException() {
      super(ErrorCode.SERVICES_GENERAL);
   }
}
