/*
 * Runnable that builds and sends one ICC side-channel message to a target app described by an
 * AppInstallStatus. run() may first re-resolve the target, then builds base params and adds
 * type-specific entries: request types go through handleConnectRequest, response types merge the
 * caller's extra params, and STREAM_PUSH goes through handleStreamPush. The message is sent
 * through SideChannelSender.sendSideChannelData2 at the version chosen by getRequiredVersion.
 * handleResult maps the returned code to an IccManager state and to the listener and handler
 * callbacks. When a helper returns false, nothing is sent and resultListener is not notified.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.garrobex.security.mtd.gms.AppInstallStatus;
import com.garrobex.security.mtd.gms.IccPackageResolver;
import com.solmetro.gt.icc.IccActionListener;
import com.solmetro.gt.icc.IccDataSender;
import com.solmetro.gt.icc.IccIntValue;
import com.solmetro.gt.icc.IccIntents;
import com.solmetro.gt.icc.IccMessageHandler;
import com.solmetro.gt.icc.IccMessageTracker;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.solmetro.gt.util.GrowableByteBuffer;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class RequestSendTask implements Runnable {

  /**
   * Reassigned in run() in compatibility mode; every later lookup (component string, package name,
   * version) reads the replacement.
   */
  private AppInstallStatus requestInfo;
  private boolean shouldConnect;
  private boolean shouldAuthorize;
  private Map<String, Object> extraParams;
  private SideChannelSender messageSender;
  private IccDataSender certProvider;
  private IccMessageHandler callback;
  private IccActionListener resultListener;
  private IccMessageType messageType;
  private String requestId;

  public RequestSendTask(final AppInstallStatus installStatus,
                         final IccMessageType msgType,
                         final String reqId,
                         boolean connect,
                         boolean authorize,
                         final Map<String, Object> params,
                         final SideChannelSender sideChannel,
                         final IccDataSender dataSender,
                         final IccMessageHandler handler,
                         final IccActionListener listener) {
    this.requestInfo = installStatus;
    this.shouldConnect = connect;
    this.shouldAuthorize = authorize;
    this.extraParams = params;
    this.messageSender = sideChannel;
    this.certProvider = dataSender;
    this.callback = handler;
    this.resultListener = listener;
    this.messageType = msgType;
    this.requestId = reqId;

    GTLog.logTagged(16, "RequestSendTask", "RequestSendTask IN\n");
  }

  @Override
  public final void run() {
    GTLog.logTagged(16, "RequestSendTask", "run() IN\n");

    // For an ACT_REQ to a V2_1 app, the target is re-resolved by its matched name before anything
    // else reads requestInfo.
    if (isCompatibilityModeNeeded()) {
      GTLog.logTagged(16, "RequestSendTask", "ACT_REQ to a ICC v2.1 app, "
      + "so force compatibility mode\n");

      requestInfo = IccPackageResolver.findIdApp(requestInfo.getMatchedName());
    }

    final String componentString = requestInfo.toComponentString();
    final Map<String, Object> params = createRequestParams();

    GTLog.logTagged(16, "RequestSendTask", "run() " + messageType + "\n");

    if (isRequestType()) {
      if (!handleConnectRequest(componentString, params)) {
        // On the false path the helper has already set state 0 and, after a certificate failure,
        // notified the handler; returning here skips both the send and handleResult.
        return;
      }
    } else if (isResponseType()) {
      if (extraParams != null) {
        // putAll runs after createRequestParams, so an extra "requestId" or "timestampKey"
        // overrides the generated value.
        params.putAll(extraParams);
      }
    } else if (isStreamPush()) {
      // Types outside these three groups, such as FRONT, fall through and are sent with only the
      // base params.
      if (!handleStreamPush(componentString, params)) {
        return;
      }
    }

    // If aliasConnection returns a connection, its names are refreshed before sending; without one
    // the send still proceeds.
    final IccConnection conn = IccManager.aliasConnection(componentString,
                                                          requestInfo.getPackageName());
    if (conn != null) {
      conn.setConnectionNames(componentString,
                              requestInfo.getPackageName(),
                              componentString);
    }

    final IccVersion requiredVersion = getRequiredVersion();
    int messageResult = SideChannelSender.sendSideChannelData2(
      componentString,
      requestInfo,
      "sc2",
      requiredVersion,
      messageType,
      params
    );
    GTLog.logTagged(16, "RequestSendTask", "run(): data sent. Result: " +
                                           messageResult + "\n");

    handleResult(messageResult, requiredVersion);
  }

  /**
   * A fresh map per run holds requestId and the current time in milliseconds, as a Long, under
   * "timestampKey"; the later steps add to this same map.
   */
  private Map<String, Object> createRequestParams() {
    final Map<String, Object> params = new HashMap<String, Object>(4);
    params.put("requestId", requestId);
    params.put("timestampKey", System.currentTimeMillis());
    return params;
  }

  private boolean isCompatibilityModeNeeded() {
    return messageType == IccMessageType.ACT_REQ &&
           IccVersion.V2_1 == requestInfo.getMetaData();
  }

  /**
   * Decision order: no service name gives V1, no metadata gives V2, a legacy metadata version is
   * used as is, NEXT_VERSION gives V2_5, and any other metadata gives V2. For example, a null
   * service name gives V1 whatever the metadata is.
   */
  private IccVersion getRequiredVersion() {
    IccVersion requiredVersion = IccVersion.V2;
    if (requestInfo.getServiceName() == null) {
      requiredVersion = IccVersion.V1;
    } else if (requestInfo.getMetaData() == null) {
      requiredVersion = IccVersion.V2;
    } else {
      IccVersion appVersion = requestInfo.getMetaData();
      if (IccIntents.isLegacyVersion(appVersion)) {
        requiredVersion = appVersion;
      } else if (requestInfo.getMetaData() == IccVersion.NEXT_VERSION) {
        requiredVersion = IccVersion.V2_5;
      }
    }
    return requiredVersion;
  }

  /**
   * Requires both an existing connection for the component and a certProvider; if either is
   * missing, the state is set to 0 and false is returned, so run() sends nothing. On success
   * params carry both certificates and, when one is available, "port".
   */
  private boolean handleStreamPush(final String componentString,
                                   final Map<String, Object> params) {
    GTLog.logTagged(16, "RequestSendTask", "run() STREAM_PUSH\n");
    final IccConnection connection = IccManager.getConnectionForApp(componentString);
    if (connection == null) {
      GTLog.logTagged(16, "RequestSendTask", "run() STREAM_PUSH no " +
                                             "connection object !!!\n");

      IccManager.getInstance().setManagerState(0);
      return false;
    }

    if (certProvider != null) {
      GTLog.logTagged(16, "RequestSendTask", "run() STREAM_PUSH: getting " +
                                             "information\n");
      byte[] clientCert;
      final GrowableByteBuffer buff = new GrowableByteBuffer();

      final IccIntValue enterpriseUserId = new IccIntValue(-1);
      // verifyEndpoints fills buff. On success its bytes are stored as the connection's
      // outputBuffer and sent as "serverCert", while "clientCert" carries the connection's
      // inputBuffer.
      final boolean certSuccess = certProvider.verifyEndpoints(
        componentString,
        buff,
        null,
        enterpriseUserId
      );

      if (certSuccess) {
        clientCert = buff.toByteArray();
        connection.outputBuffer = clientCert;
      } else {
        IccManager.getInstance().setManagerState(0);
        if (callback != null) {
          // On verification failure the handler gets status 4, the same code handleConnectRequest
          // uses for that case.
          callback.onStatus(requestInfo.getPackageName(), 4);
        }
        return false;
      }
      params.put("clientCert", connection.inputBuffer);
      params.put("serverCert", clientCert);

      // A connection that is not yet connected gets a new server and its port. An already
      // connected one reuses its port. If createServer fails, no "port" is added but the push is
      // still sent.
      if (!connection.isConnected()) {

        final int port;
        if (connection.createServer()) {
          port = connection.getPort();

          GTLog.logTagged(16, "RequestSendTask", "run(): created server " +
                                                 "for stream push on port: "
                                                 +
                                                 port + "\n");

          params.put("port", port);
        } else {
          GTLog.logTagged(16, "RequestSendTask", "run(): failed to create " +
                                                 "server for stream push\n");
        }
      } else {
        final int port = connection.getPort();
        GTLog.logTagged(16, "RequestSendTask", "run(): returning port of " +
                                               "previous created socket:"
                                               + " " +
                                               port + "\n");

        params.put("port", port);
      }
    } else {
      IccManager.getInstance().setManagerState(0);
      return false;
    }
    return true;
  }

  /**
   * Extra params are merged first, so the clientCert, enterpriseUserNumber, migratedFrom and
   * serverPublic entries written below override any same-named extras. Returns false only when
   * certificate verification fails.
   */
  private boolean handleConnectRequest(final String componentString,
                                       final Map<String, Object> params) {
    if (extraParams != null) {
      params.putAll(extraParams);
    }

    // These defaults are what gets sent when shouldConnect is set but certProvider is null: these
    // bytes as clientCert and -1 as the enterprise user number.
    byte[] clientCert = "myClientCert".getBytes();
    int enterpriseUserId = -1;

    if (shouldConnect) {
      GTLog.logTagged(16, "RequestSendTask", "run() should connect\n");
      // Reuses an aliased connection or creates one. A verified certificate is stored on it as
      // inputBuffer, the field handleStreamPush reads for "clientCert".
      IccConnection connection = IccManager.aliasConnection(componentString,
                                                            requestInfo.getPackageName());
      if (connection == null) {
        GTLog.logTagged(16, "RequestSendTask", "run() CON_REQ: creating " +
                                               "connection");
        connection = IccManager.getInstance().createConnection(componentString,
                                                               true);
      }
      // Obtain the client certificate
      if (certProvider != null) {
        GTLog.logTagged(16, "RequestSendTask", "run() CON_REQ: getting " +
                                               "information\n");
        final GrowableByteBuffer buff = new GrowableByteBuffer();
        final IccIntValue enterpriseUserSupportChecked =
          new IccIntValue(-1);
        final boolean certSuccess = certProvider.verifyEndpoints(componentString,
                                                                 buff,
                                                                 null,
                                                                 enterpriseUserSupportChecked);

        if (certSuccess) {
          clientCert = buff.toByteArray();
          connection.inputBuffer = clientCert;
          enterpriseUserId = enterpriseUserSupportChecked.getValue();
        } else {
          IccManager.getInstance().setManagerState(0);
          if (callback != null) {
            callback.onStatus(requestInfo.getPackageName(), 4);
          }
          return false;
        }
      }
      params.put("clientCert", clientCert);
      params.put("enterpriseUserNumber", enterpriseUserId);
    }

    if (shouldAuthorize) {
      GTLog.logTagged(16, "RequestSendTask", "run() should authorize\n");
      // The handler is asked only when no user number was obtained: shouldConnect off, no
      // certProvider, or verifyEndpoints left -1. The values it sets in the holders, which start
      // at 0 and -1, replace any enterpriseUserNumber already in params.
      if (enterpriseUserId == -1 &&
      callback != null) {
        final IccIntValue enterpriseUserIdSet = new IccIntValue(0);
        final IccIntValue enterpriseUserIdMigrated =
          new IccIntValue(-1);
        callback.onRequest(enterpriseUserIdSet, enterpriseUserIdMigrated);

        params.put("enterpriseUserNumber", enterpriseUserIdSet.getValue());
        params.put("migratedFrom",
                   enterpriseUserIdMigrated.getValue());
      }
      // Each authorization creates a new crypto object. The previous one for this component moves
      // to the backup map, replacing any older backup, so at most one earlier crypto per component
      // is kept. The new public key is sent as "serverPublic".
      final GTContainerCrypto crypt = new GTContainerCrypto();
      final GTContainerCrypto oldCrypt =
        IccManager.getInstance().getContainerCryptos().get(componentString);
      if (oldCrypt != null) {
        IccManager.getInstance().getBackupContainerCryptos().put(componentString,
                                                                 oldCrypt);
      }
      IccManager.getInstance().getContainerCryptos().put(componentString, crypt);
      params.put("serverPublic", crypt.getPublicKey());
    }
    return true;
  }

  private boolean isStreamPush() {
    return messageType == IccMessageType.STREAM_PUSH;
  }

  private boolean isResponseType() {
    return EnumSet.of(IccMessageType.ACT_RESP, IccMessageType.CSR_RESP,
                      IccMessageType.REAUTH_RESP).contains(messageType);
  }

  private boolean isRequestType() {
    return EnumSet.of(
      IccMessageType.CON_REQ,
      IccMessageType.ACT_REQ,
      IccMessageType.CSR_REQ,
      IccMessageType.REAUTH_REQ
    ).contains(messageType);
  }

  /**
   * resultListener sees every raw result first. Result 1 sets state 4 and tracks the message type
   * for request types or for FRONT sent at V2_5, and sets state 0 otherwise. Result 6 sets state 0
   * with no handler call. Any other result sets state 0 and forwards the code to the handler's
   * onStatus.
   */
  private void handleResult(int result, IccVersion requiredVersion) {
    if (resultListener != null) {
      resultListener.onAction(requestInfo, result);
    }

    if (result == 1) {
      if (isRequestType() ||
          isFrontMessageV25(messageType, requiredVersion)) {
        IccManager.getInstance().setManagerState(4);
        IccMessageTracker.getInstance().track(messageType);
      } else {
        IccManager.getInstance().setManagerState(0);
      }
    } else if (result == 6) {
      IccManager.getInstance().setManagerState(0);
    } else {
      IccManager.getInstance().setManagerState(0);

      if (callback != null) {
        callback.onStatus(requestInfo.getPackageName(), result);
      }
    }
  }

  /**
   * True only for FRONT sent at V2_5, which handleResult then treats like a request type on result
   * 1.
   */
  private static boolean isFrontMessageV25(IccMessageType messageType, IccVersion iccVersion) {
    return messageType == IccMessageType.FRONT && iccVersion == IccVersion.V2_5;
  }
}
