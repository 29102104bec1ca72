/*
 * Runnable that sends one prepared JSON message to the given destinations over an IccConnection. A
 * non-zero send status is turned into an ICCException, which run() logs and swallows.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.garrobex.security.mtd.gms.ExceptionLogger;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.ICCException.ErrorCode;
import com.solmetro.gt.ndkproxy.util.GTLog;

import org.json.JSONObject;

public class IccJsonMessageSendTask implements Runnable {

  private static final String TAG = IccJsonMessageSendTask.class.getSimpleName();

  private IccConnection connection;
  private JSONObject message;
  private String[] destinations;

  IccJsonMessageSendTask(IccConnection connection, JSONObject message, String[] destinations) {
    this.connection = connection;
    this.message = message;
    this.destinations = destinations;
  }

  @Override
  public void run() {
    GTLog.logTagged(16, TAG, "IccJsonMessageSendTask IN\n");
    try {
      // An ICCException from a failed send is logged and reported but not rethrown; other runtime
      // exceptions are not caught here.
      sendMessage();
    } catch (ICCException e) {
      GTLog.logMessage(12, "Exception occured while sending ICC message");
      ExceptionLogger.logException(e);
    }
    GTLog.logTagged(16, TAG, "IccJsonMessageSendTask OUT\n");
  }

  private void sendMessage() throws ICCException {
    // Status 0 is success; 503 maps to SERVICES_IN_USE and any other non-zero value to
    // SERVICES_GENERAL.
    final int result = connection.send(message, destinations);
    if (result == 503) {
      GTLog.logTagged(12, TAG, "sendRequestTo() service in use\n");
      throw new ICCException(ErrorCode.SERVICES_IN_USE);
    } else if (result != 0) {
      GTLog.logTagged(12, TAG, "sendRequestTo() connection.send failed " +
                               "code=" + result + "\n");
      throw new ICCException(ErrorCode.SERVICES_GENERAL);
    }
  }
}
