/*
 * Exposes one shared entry point for EID token requests and forwards each request to the
 * native-backed implementation created with that instance. Results arrive later through the
 * BBDJWTokenCallback passed in, tagged with a BBDJWTStatus.
 */
package com.garrobex.security.jwt;

import com.garrobex.security.jwt.ndkproxy.BBDJWTokenCallbackHandlerImpl;

public class BBDJWTokenCallbackHandler {

  private static BBDJWTokenCallbackHandler instance = null;
  private BBDJWTokenCallbackHandlerImpl implementation = new BBDJWTokenCallbackHandlerImpl();

 
  public static BBDJWTokenCallbackHandler getInstance() {
      if (instance == null) {
        instance = new BBDJWTokenCallbackHandler();
      }
      return instance;
  }

  private BBDJWTokenCallbackHandler() { 
  }  


  /**
   * Declaration order matters: the native status code is used as an index into values(), so
   * reordering or inserting constants changes how results are reported.
   */
  @SuppressWarnings("UnusedDeclaration")
  public enum BBDJWTStatus {
    BBDJWTStatusOK,
    BBDJWTStatusUnknownError,
    BBDJWTMTDNotEnabled,
    BBDJWTServerError,
    BBDJWTAuthFailure,
    BBDJWTPendingActivation
  }

  public void getEIDToken(String tenant, String iss, BBDJWTokenCallback callback, boolean issueX5c, String token, String payload) {
      implementation.requestEIDToken(tenant, iss, callback, issueX5c, token, payload);
  }

}
