/*
 * Registers the IccRequestHandler that is given incoming requests; registration can fail with
 * IccGeneralException.
 */
package com.solmetro.gt.icc;

public interface IccHandlerRegistry {
   void registerHandler(IccRequestHandler iccRequestHandler) throws IccGeneralException;
}
