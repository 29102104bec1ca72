/*
 * Sends a message with strings, two long timings, flags and mutable and synchronous switches, and
 * installs the IccResultListener that receives results.
 */
package com.solmetro.gt.icc;

public interface IccSender {
   void sendMessage(String action, String dataType, String extras, String category, long pendingToThundering, long thunderingToAnr, int flags, boolean mutable, boolean synchronous) throws ICCException;

   void setResultListener(IccResultListener listener) throws IccGeneralException;
}
