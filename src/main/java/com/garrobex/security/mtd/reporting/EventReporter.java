package com.garrobex.security.mtd.reporting;

import com.solmetro.gd.ndkproxy.hpm.HPMReportImpl;

/**
 * Single shared reporter; every report goes through the one HPMReportImpl created with it.
 */
public final class EventReporter {
   static EventReporter instance = null;

   HPMReportImpl reportImpl;

   private EventReporter() {
      reportImpl = new HPMReportImpl();
   }

   /**
    * Synchronized so that concurrent first calls create only one instance.
    */
   public synchronized static EventReporter getInstance() {
      if (instance == null) {
         instance = new EventReporter();
      }

      return instance;
   }

   /*
    * Reports an event, unless appID contains a ping command.
    * Null values other than sOld are passed on as empty strings.
    */
   public final void reportEvent(final String strUserID, final int eventID, final String appID, final long i64TimeStamp,
                                 final int Severity, final String sMsg, final boolean bIsMDM, final String sOld,
                                 final String sNew) {

      if (appID == null || !appID.contains("Cmd=Ping")) {
         final String usrIdValue = (strUserID == null) ? "" : strUserID;
         final String appIdValue = (appID == null) ? "" : appID;
         final String logMsgValue = (sMsg == null) ? "" : sMsg;
         // sOld is not defaulted, so it can reach odwpg as null.
         final String sNewValue = (sNew == null) ? "" : sNew;

         // The fifth argument is false here and true in reportEventDefault. Apart from that flag
         // and the fixed values, the two methods send the same fields.
         reportImpl.odwpg(usrIdValue, eventID, appIdValue, i64TimeStamp, false, Severity, logMsgValue, bIsMDM,
               sOld, sNewValue);
      }
   }

   /*
    * Reports an event with a zero timestamp, zero severity and an empty
    * message, unless appID contains a ping command.
    * Null values other than sOld are passed on as empty strings.
    */
   public final void reportEventDefault(final String strUserID, final int eventID, final String appID, final boolean bIsMDM,
                                        final String sOld, final String sNew) {

      if (appID == null || !appID.contains("Cmd=Ping")) {
         final String usrIdValue = (strUserID == null) ? "" : strUserID;
         final String appIdValue = (appID == null) ? "" : appID;
         final String sNewValue = (sNew == null) ? "" : sNew;

         // Timestamp 0L, severity 0 and an empty message fill the parameters this method does not
         // take.
         reportImpl.odwpg(usrIdValue, eventID, appIdValue, 0L, true, 0, "", bIsMDM, sOld, sNewValue);
      }
   }
}
