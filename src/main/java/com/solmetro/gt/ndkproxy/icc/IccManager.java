package com.solmetro.gt.ndkproxy.icc;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;

import com.garrobex.security.mtd.activitytracking.ForegroundGate;
import com.garrobex.security.mtd.bridge.ServiceMonitor;
import com.garrobex.security.mtd.key.KeyCallback;
import com.garrobex.security.mtd.key.KeyStateHandler;
import com.garrobex.security.mtd.gms.ActivationParams;
import com.garrobex.security.mtd.gms.AppInstallStatus;
import com.garrobex.security.mtd.gms.AuthResponse;
import com.garrobex.security.mtd.gms.StringHolder;
import com.garrobex.security.mtd.reauth.ReauthRequest;
import com.garrobex.security.mtd.reauth.ReauthResponseHandler;
import com.garrobex.security.mtd.reauth2.ReauthRequestProcessor;
import com.garrobex.security.mtd.reauth2.ReauthResponder;
import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.solmetro.gt.icc.ActivationClientListener;
import com.solmetro.gt.icc.DefaultIccServiceNames;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccActionListener;
import com.solmetro.gt.icc.IccConnectionChecker;
import com.solmetro.gt.icc.IccDataSender;
import com.solmetro.gt.icc.IccFlags;
import com.solmetro.gt.icc.IccGeneralException;
import com.solmetro.gt.icc.IccIntValue;
import com.solmetro.gt.icc.IccIntents;
import com.solmetro.gt.icc.IccManagerListener;
import com.solmetro.gt.icc.IccManagerState;
import com.solmetro.gt.icc.IccMessageHandler;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccPeerVerifier;
import com.solmetro.gt.icc.IccPolicyChecker;
import com.solmetro.gt.icc.IccRequest;
import com.solmetro.gt.icc.IccRequestHandler;
import com.solmetro.gt.icc.IccResultListener;
import com.solmetro.gt.icc.IccSendApi;
import com.solmetro.gt.icc.IccStringListener;
import com.solmetro.gt.icc.IccValueHolder;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.icc.IccVersionListener;
import com.solmetro.gt.interdevice_icc.InterDeviceManager;
import com.solmetro.gt.interdevice_icc.InterDeviceUtils;
import com.solmetro.gt.ndkproxy.GTInit;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.solmetro.gt.ndkproxy.util.RuntimeChecks;
import com.solmetro.gt.util.GrowableByteBuffer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single process-wide manager. Most public entry points synchronize on the instance, while three
 * separate lock objects serialize state-listener changes, attachment and message callbacks, and
 * signature checks, so those callbacks do not wait on the instance monitor.
 */
public final class IccManager
{
    /**
     * Handles every address that InterDeviceUtils classifies as inter-device. It stays null until
     * setInterDeviceManager, yet sendTo, replyTo, sendRequest and the inter-device commands
     * dereference it for such addresses.
     */
    InterDeviceManager interDeviceManager;
    /**
     * Set through setStateMonitor. onSideChannelData and handleIntent dereference it without a
     * null check, so it has to be set before any side-channel data or intent arrives.
     */
    private ServiceMonitor stateMonitor;
    /**
     * Consulted only by processMigrationPayload to turn a decrypted auth key into a LOCK, MIGRATE
     * or AUTHENTICATE action. When it is null the payload is logged and dropped.
     */
    private KeyStateHandler keyStateHandler;
    /**
     * Receives the raw auth key, and only in the MIGRATE branch of processMigrationPayload, after
     * the client auth delegate has been told.
     */
    KeyCallback migrationListener;

    /**
     * Package string of the current auth delegate. processConReq compares it with startsWith
     * against the requesting application, while processConResp and isMigrationAuthMatch compare it
     * with equals against the package cut out of an address.
     */
    private String authDelegate;
    /**
     * Receives decrypted auth keys and auth failures through onPayload, and is asked through
     * onRequest whether an enterprise-user mismatch is fatal. It is set once.
     */
    IccMessageHandler clientAuthDelegate;
    /**
     * Keeps a second QueueProcessor from starting while one is pending or running.
     * startQueueProcessor sets it before start(), and the thread clears it as its last step.
     */
    boolean queueRunning;
    /**
     * Server side of auth delegation. It fills the certificate and the allowed and forbidden user
     * numbers for an authorize connect request. Without it processConReq answers with the 503 auth
     * error.
     */
    IccRequestHandler serverAuthDelegate;
    /**
     * Receives activation requests through verifyPeer after processActReq has matched the
     * requester's address.
     */
    IccPeerVerifier activationServerListener;
    /**
     * Told the outcome of every activation response through onActivationResult, including
     * failures.
     */
    ActivationClientListener activationClientListener;
    /**
     * Requests parked while a connection is being set up. Entries are added and removed under the
     * instance monitor, and QueueProcessor works on a copy taken under that same monitor.
     */
    private ArrayList<PendingRequest> pendingRequests;
    private ArrayList<PendingResponse> pendingResponses;

    /**
     * Copied from the IccService in bindIccService. Every send task, intent dispatch and
     * state-update task is posted through it, so the real work runs on the service's side rather
     * than on the caller's thread.
     */
    private Messenger messenger;
    /**
     * Called with onVersion when a FRONT arrives, when a connect request is left to the auth
     * delegate, and after a CSR response. getFrontHandler also hands it out.
     */
    private IccVersionListener versionListener;

    /**
     * Monotonic counter mixed into request IDs by nextRequestId. It is never reset, so IDs stay
     * distinct for the life of the process.
     */
    private int requestCounter;

    /**
     * Serializes the attachment, connection-status and message callbacks that are delivered to the
     * client or server listener.
     */
    private Object attachmentLock;
    /**
     * Guards managerState and stateListeners, so that a state change and its notifications are not
     * interleaved with listener changes.
     */
    private Object stateLock;
    /**
     * Serializes the signature checks made in onReadyToSendAttachment.
     */
    private Object dataLock;

    /**
     * Passed into every intent, request and response task. A null value is only logged by
     * sendRequest and sendResponse, and the task then receives null.
     */
    SideChannelSender sideChannel;
    /**
     * Set by bindIccService. sendRequest and sendResponse throw SERVICES_GENERAL while it is
     * false.
     */
    private boolean bound;
    private static final String TAG = "ICCManager";
    /**
     * Created lazily by createInstance. getInstance throws until that has happened.
     */
    private static IccManager instance;
    /**
     * Supplies the feature set sent in an auth connect response, and stores the one received in an
     * auth response. It has to be set before either path runs.
     */
    private StringHolder featureSetProvider;

    /**
     * Key-exchange containers keyed by peer address or application name. An entry is created when
     * an exchange starts, read when the matching response arrives, and removed by removeConnection
     * under the same key, so the key chosen at creation decides which later lookups find it.
     */
    private static final HashMap<String, GTContainerCrypto> containerCryptos = new HashMap();
    /**
     * Second set of containers, tried by processConResp when the primary container cannot decrypt
     * the secure package. Nothing in this class adds entries; the map is exposed through
     * getBackupContainerCryptos.
     */
    private static final HashMap<String, GTContainerCrypto> backupContainerCryptos = new HashMap();
    /**
     * Each of these listener slots is set once through its setter. The process and send paths call
     * them without a null check, except where a branch tests for null explicitly.
     */
    IccStringListener csrClientListener;
    IccDataSender clientListener;
    IccSendApi serverListener;
    IccConnectionChecker reauthServerListener;
    IccResultListener reauthClientListener;
    IccPolicyChecker csrServerListener;
    /**
     * Created and started once by bindIccService. Its Messenger becomes the messenger field.
     */
    IccService serviceConnection = null;

    /**
     * Handed to every RequestSendTask and ResponseSendTask. It is set once.
     */
    private IccActionListener callbackHandler;
    /**
     * HashSet, so adding the same listener twice keeps one entry. It is read and changed only
     * while holding stateLock.
     */
    private Set<IccManagerListener> stateListeners;
    /**
     * One mutable object that is updated in place. The same instance is passed to every
     * IccManagerStateUpdateTask and returned by getManagerState.
     */
    private IccManagerState managerState;

    /**
     * Filled by closeConnection under the peer name when a connection closes. sendToConnection and
     * processStreamPush read these maps to reconnect by stream push with the saved certificate and
     * match flag instead of a full connect request.
     */
    private static Map<String, Boolean> savedEnterpriseMatches = new HashMap<>();
    private static Map<String, byte[]> savedCertificates = new HashMap<>();

    /**
     * Maps a request ID to the target that could not be brought to the front. sendReplyTo and
     * sendRequestTo record entries, and QueueProcessor pops them to retry a FRONT command.
     */
    private static final HashMap<String, String> pendingBringToFront = new HashMap<>();

    /**
     * Synchronized on the class, so concurrent first calls build a single manager. Later calls
     * return the existing instance and ignore their listener argument.
     */
    public static synchronized IccManager createInstance(IccVersionListener pListener)
    {
        GTLog.logTagged(16, TAG, "+ createInstance()\n");
        if (null == instance)
            instance = new IccManager(pListener);
        GTLog.logTagged(16, TAG, "- createInstance()\n");
        return instance;
    }

    /**
     * Throws RuntimeException when createInstance has not yet run, instead of returning null.
     */
    public static synchronized IccManager getInstance()
    {
        GTLog.logTagged(19, TAG, "+ getInstance()\n");
        if (null == instance)
            throw new RuntimeException("IccManager hasn't yet been created.");
        GTLog.logTagged(19, TAG, "- getInstance()\n");
        return instance;
    }

    /**
     * Second opinion on foreground state. sendRequest and sendResponse use it only after
     * RuntimeChecks.isAppInForeground has reported false.
     */
    public static boolean isForeground()
    {
        boolean foreground = ForegroundGate.getInstance().isEnabled();
        GTLog.logTagged(16, TAG, "IccManager::isForeground() = " + foreground + "\n");
        return foreground;

    }

    /**
     * Called from the synchronized onServerConnected and onClientConnected, so the test and the
     * set of queueRunning happen under the instance monitor.
     */
    private void startQueueProcessor()
    {
        if(!queueRunning)
        {
            // Set before start() so that a second connection callback arriving before the thread
            // runs does not start another processor.
            queueRunning = true;
            new QueueProcessor().start();
        }
    }


    /**
     * Drops parked work without notifying any listener. The requesters never receive an error for
     * it.
     */
    private void clearPendingQueues()
    {
        pendingRequests.clear();
        pendingResponses.clear();
    }


    /**
     * Tears everything down in order: parked work first, so no queue run resends on a closing
     * socket, then every registered connection, then the registry itself.
     */
    public final synchronized void shutDownIcc()
    {
        GTLog.logTagged(16, TAG, "shutDownICC()\n");

        // Cleared under the instance monitor, because this method is synchronized like
        // addPendingRequest and removePendingRequests.
        clearPendingQueues();

        IccConnectionRegistrar cr = IccConnectionRegistrar.getInstance();
        // close every registered connection and remove it
        @SuppressWarnings("rawtypes")
        Set s = cr.entrySet();
        @SuppressWarnings("rawtypes")
        Iterator iter = s.iterator();
        while (iter.hasNext())
        {
            @SuppressWarnings("unchecked")
            Map.Entry<String, IccConnection> e = (Map.Entry<String, IccConnection>) iter.next();
            // Only connected sockets are closed here. removeConnection below closes the object
            // again if it is still registered under its peer name.
            IccConnection conn = e.getValue();
            if (conn.isConnected())
                conn.close();

            String peerName = conn.getPeerName();
            // Also deletes the key-exchange container stored under the peer name.
            removeConnection(peerName);
        }
        // Catches any alias entry that removeConnection did not reach through the peer-name
        // lookup.
        cr.clear();
    }

    private IccManager()
    {
    }

    /**
     * The lists start with capacity 4. The service is bound last, so the locks, lists and state
     * object exist before the messenger can deliver any task.
     */
    private IccManager(IccVersionListener pListener)
    {
        versionListener = pListener;
        pendingRequests = new ArrayList<>(4);
        pendingResponses = new ArrayList<>(4);
        queueRunning = false;
        stateLock = new Object();
        attachmentLock = new Object();
        dataLock = new Object();
        stateListeners = new HashSet<>();
        managerState = new IccManagerState();
        // Throws if already bound. On a fresh instance bound is false, so this call always binds.
        bindIccService();
    }

    public final void setSideChannel(SideChannelSender pChannel)
    {
        sideChannel = pChannel;
    }

    /**
     * Set-once slot: a second call throws IccGeneralException even when the new listener equals
     * the current one. A null argument is stored when the slot is still empty.
     */
    public final void setClientAuthDelegate(IccMessageHandler pListener)
            throws IccGeneralException
    {
        GTLog.logTagged(16, TAG, "setClientAuthDelegationListener(): listener: " + pListener + "\n");
        if(null != clientAuthDelegate)
        {
            throw new IccGeneralException();
        }
        else
        {
            clientAuthDelegate = pListener;
        }
    }


    /**
     * Same set-once rule. processConReq needs this delegate to answer authorize requests, and
     * inter-device connect requests are passed to it.
     */
    public final void setServerAuthDelegate(IccRequestHandler pListener)
            throws IccGeneralException
    {
        GTLog.logTagged(16, TAG, "setServerAuthDelegationListener(): listener: " + pListener + "\n");
        if(null != serverAuthDelegate)
        {
            throw new IccGeneralException();
        }
        else
        {
            serverAuthDelegate = pListener;
        }
    }

    /**
     * Same set-once rule as the other delegate setters.
     */
    public final void setActivationClientListener(ActivationClientListener listener)
            throws IccGeneralException
    {
        GTLog.logTagged(16, TAG, "setActivationDelegationClientListener(): listener: " + listener + "\n");
        if(activationClientListener != null)
        {
            throw new IccGeneralException();
        }
        else
        {
            activationClientListener = listener;
        }
    }

    /**
     * Same set-once rule. Without this listener, processActReq answers an activation request with
     * a service-unavailable message.
     */
    public final void setActivationServerListener(IccPeerVerifier listener)
            throws IccGeneralException
    {
        GTLog.logTagged(16, TAG, "setActivationDelegationServerListener(): listener: " + listener + "\n");
        if(activationServerListener != null)
        {
            throw new IccGeneralException();
        }
        else
        {
            activationServerListener = listener;
        }
    }

    /**
     * Same set-once rule. Without this listener, processCsrReq answers with a service-unavailable
     * message.
     */
    public final void setCsrServerListener(IccPolicyChecker listener)
            throws IccGeneralException
    {
        GTLog.logTagged(16, TAG, "setCertificateSigningRequestServerListener(): listener: " + listener + "\n");
        if(csrServerListener != null)
        {
            throw new IccGeneralException();
        }
        else
        {
            csrServerListener = listener;
        }
    }

    /**
     * Same set-once rule. processCsrResp calls this listener on every outcome it handles.
     */
    public final void setCsrClientListener(IccStringListener listener)
            throws IccGeneralException
    {
        GTLog.logTagged(16, TAG, "setCertificateSigningRequestClientListener(): listener: " + listener + "\n");
        if(csrClientListener != null)
        {
            throw new IccGeneralException();
        }
        else
        {
            csrClientListener = listener;
        }
    }


    /**
     * Same set-once rule. The reauth processors read the value back through
     * getReauthServerListener.
     */
    public final void setReauthServerListener(IccConnectionChecker listener)
            throws IccGeneralException
    {
        GTLog.logTagged(16, TAG, "setReauthServerListener(): listener: " + listener + "\n");
        if(reauthServerListener != null)
        {
            throw new IccGeneralException();
        }
        else
        {
            reauthServerListener = listener;
        }
    }

    /**
     * Same set-once rule. The value is read back through getReauthClientListener.
     */
    public final void setReauthClientListener(IccResultListener listener)
            throws IccGeneralException
    {
        GTLog.logTagged(16, TAG, "setReauthClientListener(): listener: " + listener + "\n");
        if(reauthClientListener != null)
        {
            throw new IccGeneralException();
        }
        else
        {
            reauthClientListener = listener;
        }
    }

    public final IccResultListener getReauthClientListener()
    {
        return reauthClientListener;
    }

    public final IccConnectionChecker getReauthServerListener()
    {
        return reauthServerListener;
    }

    public final IccMessageHandler getClientAuthDelegate()
    {
        return clientAuthDelegate;
    }

    public final IccRequestHandler getServerAuthDelegate()
    {
        return serverAuthDelegate;
    }

    /**
     * Same set-once rule. sendTo refuses all work with SERVICES_NOT_ALLOWED while this listener is
     * null.
     */
    public final void setClientListener(IccDataSender pListener)
            throws IccGeneralException
    {
        if(null != clientListener)
        {
            throw new IccGeneralException();
        }
        else
        {
            clientListener = pListener;
        }
    }

    public final void setServerListener(IccSendApi pListener)
            throws IccGeneralException
    {
        if(null != serverListener)
        {
            throw new IccGeneralException();
        }
        else
        {
            serverListener = pListener;
        }
    }

    /**
     * Same set-once rule. The handler is handed to every request and response task.
     */
    public final void setCallbackHandler(IccActionListener pHandler)
            throws IccGeneralException
    {
        if(callbackHandler != null)
        {
            throw new IccGeneralException();
        }
        else
        {
            callbackHandler = pHandler;
        }
    }

    /**
     * Replaceable at any time, unlike the set-once listeners.
     */
    public final void setMigrationListener(KeyCallback pListener)
    {
        migrationListener = pListener;
    }

    public final void setInterDeviceManager(InterDeviceManager pIDM)
    {
        interDeviceManager = pIDM;
    }

    /**
     * Replaceable. processConReq and processConResp dereference it without a null check on the
     * auth paths.
     */
    public final void setFeatureSetProvider(StringHolder holder)
    {
        featureSetProvider = holder;
    }

    /**
     * Returns the service messenger, which stays null only if binding never ran.
     */
    public final Messenger getMessenger()
    {
        return messenger;
    }

    /**
     * Returns the version listener given to createInstance.
     */
    public final IccVersionListener getFrontHandler()
    {
        return versionListener;
    }

    /**
     * Sends a FRONT command that requires this app to be in the foreground and passes
     * pRemoveIfFail as false, so a background failure throws SERVICES_SENDING_APP_IN_BACKGROUND
     * without dropping the connection or its parked requests.
     */
    public final void bringToFront(String pSelfEndpointAddress)
            throws ICCException
    {
        sendRequest(pSelfEndpointAddress, false, false, true, null, IccMessageType.FRONT, null, false, null);
    }

    /**
     * Same foreground and no-removal rules as bringToFront, but with FRONT_RESP, which
     * onSideChannelData only logs.
     */
    public final void bringToFrontResponse(String pSelfEndpointAddress)
            throws ICCException
    {
        sendRequest(pSelfEndpointAddress, false, false, true, null, IccMessageType.FRONT_RESP, null, false, null);
    }

    /**
     * Inter-device addresses go to the inter-device manager; every other target goes through the
     * local socket path.
     */
    public final void replyTo(String pTarget, Bundle pData,
            com.solmetro.gt.icc.IccManager.ForegroundPreference pPreference,
            String[] pAttachments, String pRequestId)
            throws ICCException
    {
        // Addresses are classified by InterDeviceUtils, so the same target string always takes the
        // same branch.
        if(InterDeviceUtils.isInterDeviceAddress(pTarget))
        {
            interDeviceManager.replyToInterDevice(pTarget, pData, pPreference, pAttachments, pRequestId);
        }
        else
        {
            replyToConnection(pTarget, pData, pPreference, pAttachments, pRequestId);
        }
    }

    /**
     * Looks for a connection under the target, then under the side-channel activity name, and
     * creates a client connection only when a side-channel target exists. An unconnected
     * connection gets a reconnect plus a parked reply; a connected one gets the reply at once.
     */
    private void replyToConnection(String pTarget, Bundle pData,
            com.solmetro.gt.icc.IccManager.ForegroundPreference pPreference,
            String[] pAttachments, String pRequestId)
            throws ICCException
    {
        GTLog.logTagged(16, TAG, "replyTo() IN\n");
        IccConnection connection = getConnectionForApp(pTarget);

        // May be null. In that case only the direct lookup above can supply a connection.
        AppInstallStatus target = SideChannelSender.getSideChannelTarget(pTarget);

        // Tries the activity-name alias before creating anything, so a connection registered by a
        // back connect is reused.
        if(null != target && null == connection)
        {
            connection = getConnectionForApp(target.getActivityName());

            if(null == connection)
            {
                connection = createConnection(pTarget, true);
            }
        }

        // getConnectionForApp returns null for a null target, so both conditions end in
        // SERVICES_INVALID_PARAMS.
        if((pTarget == null) || (connection == null))
        {
            throw new ICCException(ICCException.ErrorCode.SERVICES_INVALID_PARAMS);
        }

        // The reply cannot be written yet, so a reconnect is started and the reply waits in
        // pendingResponses until QueueProcessor picks it up.
        if(!connection.isConnected())
        {
            com.solmetro.gt.icc.IccManager.ForegroundPreference newMode = pPreference;

            // Both buffers non-empty means an earlier handshake left the peer's certificate in
            // inputBuffer and this side's in outputBuffer, which is what a stream push needs. An
            // empty or null buffer falls back to a connect request.
            if(connection.inputBuffer != null && connection.inputBuffer.length > 0 && connection.outputBuffer != null && connection.outputBuffer.length > 0)
            {
                final byte[] outcoming = connection.inputBuffer;
                // The peer certificate kept in inputBuffer is what the client listener verifies
                // before a stream push is chosen.
                if (shouldUseStreamPush(pPreference, outcoming))
                {
                    // push the stored certificate instead of sending a con_req
                    newMode = com.solmetro.gt.icc.IccManager.ForegroundPreference.NoForegroundPreference; // no bring to front
                    // No request ID is passed in this overload's slot for the annotations map, and
                    // pRequestId tags the push so the peer's reply can be matched.
                    sendRequest(pTarget, true, false, true, null, IccMessageType.STREAM_PUSH, pRequestId, null);
                }
                else
                {
                    sendConnectRequest(pTarget, true, false, true, pRequestId, null);
                }
            }
            else
            {
                sendConnectRequest(pTarget, true, false, true, pRequestId, null);
            }

            // Stored as an ordinal. QueueProcessor converts it back with
            // ForegroundPreference.fromValue before calling sendReplyTo.
            addPendingResponse(new PendingResponse(pTarget, pRequestId, pData, pAttachments, Integer.valueOf(newMode.ordinal())));
        }
        else
        {
            // Connected path: the reply is written at once and any send error reaches the caller
            // directly.
            sendReplyTo(pTarget, pData, pPreference, pAttachments, pRequestId);
        }

        GTLog.logTagged(16, TAG, "replyTo() OUT\n");
    }

    /**
     * Synchronized so that replies and queue retries on the same connection do not interleave. It
     * reads the bundle's type key to choose an error or a result message, writes it on the socket,
     * maps the send status to an exception, and optionally asks for the peer to come to the front.
     */
    public final synchronized void sendReplyTo(String pTarget, Bundle pData,
            com.solmetro.gt.icc.IccManager.ForegroundPreference pPreference,
            String[] pAttachments, String pRequestId)
            throws ICCException
    {
        GTLog.logTagged(16, TAG, "sendReplyTo() IN\n");
        IccConnection connection = getConnectionForApp(pTarget);

        if(null == connection)
        {
            GTLog.logTagged(12, TAG, "The connection object is Null\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_NULL_CONNECTION);
        }

        // Recorded before the send, so a failure reported later through sendLocalError or
        // onConnectionError carries this reply's request ID.
        connection.lastSentRequestId = pRequestId;
        GTLog.logTagged(16, TAG, "sendReplyTo lastSentRequestID: " + pRequestId + "\n");

        // check the bundle for the type of reply: is it an error or object
        String errorMessage = null;
        int errorCode = 0;
        boolean customError = false;
        Object obj = null;
        boolean isError = false;

        // A null bundle yields a result message with a null payload object.
        if(pData != null)
        {
            // Only the exact error type value marks an error. Any other or missing type value is
            // sent as a plain result.
            String bundleType = pData.getString("GDServicesBundleTypeKey");
            if(bundleType != null && bundleType.equals("GDBundleTypeError"))
            {
                isError = true;

                errorMessage = pData.getString("GDServicesErrorMessageKey");
                errorCode = pData.getInt("GDBundleErrorCode");
                customError = pData.getBoolean("GDBundleCustomError");

                GTLog.logTagged(16, TAG, "sendReplyTo() " + errorMessage + "\n");
            }

            // The payload is read for both kinds, so an error reply can still carry an object.
            obj = pData.get("GDBundlePayLoad");
        }

        JSONObject json = null;

        GTLog.logTagged(16, TAG, "sendReplyTo() requestID: " + pRequestId + "\n");

        try
        {
            // Builds an error message with the code, the custom flag and the text, or a result
            // message. A JSONException becomes SERVICES_INVALID_PARAMS.
            json = isError ? IccJsonMessageCodec.buildError(pRequestId, errorCode, customError, errorMessage, obj)
                        : IccJsonMessageCodec.buildResult(pRequestId, obj);
        }
        catch (JSONException jsone)
        {
            GTLog.logTagged(12 , TAG , "sendReplyTo() caught JSON exception" + jsone.getMessage() + "\n");

            throw new ICCException(ICCException.ErrorCode.SERVICES_INVALID_PARAMS);
        }
        // A status of 0 means written. For example, 503 becomes SERVICES_IN_USE, which
        // QueueProcessor retries once after five seconds, and any other non-zero status becomes
        // SERVICES_GENERAL.
        int sendError = connection.send(json, pAttachments);

        if (sendError == 503)
        {
            GTLog.logTagged(12, TAG, "sendReplyTo() service in use\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_IN_USE ,"service in use");
        }
        else if (sendError != 0)
        {
            GTLog.logTagged(12, TAG, "sendReplyTo() general error\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_GENERAL);
        }

        // The reply has already gone out when this runs, so a failed bring-to-front only records
        // the target for a later FRONT retry and reports SERVICES_SENDING_APP_IN_BACKGROUND.
        if(pPreference == com.solmetro.gt.icc.IccManager.ForegroundPreference.PreferPeerInForeground)
        {
            try
            {
                bringToFront(pTarget);
            }
            catch (ICCException e)
            {
                // Keyed by request ID, so QueueProcessor can look up the target that needs the
                // retry.
                pendingBringToFront.put(pRequestId, pTarget);
                GTLog.logTagged(12, TAG, "sendReplyTo() exception on bring to front" + e.getMessage() + "\n");
                throw new ICCException(ICCException.ErrorCode.SERVICES_SENDING_APP_IN_BACKGROUND, e.getMessage());
            }
        }
    }

    /**
     * Returns true only for PreferPeerInForeground or NoForegroundPreference combined with a
     * certificate that the client listener accepts. Any other preference returns false without
     * consulting the listener.
     */
    private boolean shouldUseStreamPush(com.solmetro.gt.icc.IccManager.ForegroundPreference pPreference,
                                        final byte[] pCertificate)
    {
        boolean isValid = false;
        // Requires clientListener to be set whenever one of these two preferences is given.
        if (pPreference == com.solmetro.gt.icc.IccManager.ForegroundPreference.PreferPeerInForeground
                || pPreference == com.solmetro.gt.icc.IccManager.ForegroundPreference.NoForegroundPreference)
        {
            // The listener decides whether the stored peer certificate is still acceptable. A
            // false result sends the caller back to a full connect request.
            isValid = clientListener.verifyData(pCertificate);
            if(!isValid)
            {
                GTLog.logTagged(12, TAG, "useStreamPush enterprise user number does not match\n");
            }
        }
        GTLog.logTagged(16, TAG, "useStreamPush :" + isValid + "\n");
        return isValid;
    }

    /**
     * Synchronized public entry point. It requires all four strings and a client listener, then
     * routes the request by address kind and returns the request ID the caller can match replies
     * against.
     */
    public final synchronized String sendTo(String pTarget, String pRequester,
            String pAction, String pPayload, Bundle pBundle,
            String[] pArguments, com.solmetro.gt.icc.IccManager.ForegroundPreference pPreference)
            throws ICCException
    {
        // Bundle, arguments and preference may be null here. The preference is later used through
        // ordinal(), so queued requests need a non-null one.
        if(pTarget == null || pRequester == null ||
                pAction == null || pPayload == null)
        {
            throw new ICCException(ICCException.ErrorCode.SERVICES_INVALID_PARAMS);
        }

        // Without a client listener no reply or error could be delivered, so the request is
        // refused up front.
        if(clientListener == null)
        {
            throw new ICCException(ICCException.ErrorCode.SERVICES_NOT_ALLOWED);
        }

        // Inter-device targets return whatever ID the inter-device manager produces.
        if(InterDeviceUtils.isInterDeviceAddress(pTarget))
        {
            return interDeviceManager.sendDeviceRequest(pTarget, pRequester, pAction, pPayload,
                    pBundle, pArguments, pPreference);
        }
        else
        {
            return sendToConnection(pTarget, pRequester, pAction, pPayload, pBundle, pArguments,
                    pPreference);
        }
    }

    /**
     * Resolves the target through the side channel, keys everything by its component string, and
     * either sends at once or reconnects and parks the request.
     */
    private synchronized String sendToConnection(String pTarget, String pRequester,
            String pAction, String pPayload, Bundle pBundle,
            String[] pArguments, com.solmetro.gt.icc.IccManager.ForegroundPreference pPreference)
            throws ICCException
    {
        GTLog.logTagged(16, TAG, "sendTo(" + pTarget + ") IN\n");

        // The install status is dereferenced directly below, so this path needs a non-null result
        // for the target.
        AppInstallStatus target = SideChannelSender.getSideChannelTarget(pTarget);

        if(!(target.isInstalled()))
        {
            String message = "IccManager::sendTo: cannot open the URL resource for custom scheme: " + pTarget + ".sc2 Ensure that an application is installed that responds to the custom URL scheme.\n";
            GTLog.logTagged(12, TAG, "sendTo( " + pTarget + " ) OUT: " + message + "\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_APP_NOT_FOUND, message);
        }

        // From here on the connection key, the saved-certificate key and the request ID all use
        // the component string rather than the caller's address.
        pTarget = target.toComponentString();

        // Both saved values come from an earlier closeConnection under this same key.
        IccConnection connection = getConnectionForApp(pTarget);
        byte[] certificate = savedCertificates.get(pTarget);
        Boolean enterpriseMatch = savedEnterpriseMatches.get(pTarget);

        String requestId = null;
        boolean doConnect = false;
        // A new connection is registered under the component string and named with it as address,
        // server and service.
        if(connection == null)
        {
            doConnect = true;
            connection = createConnection(pTarget, true);
            connection.setConnectionNames(pTarget, pTarget, pTarget);
        }
        else if(!connection.isConnected())
        {
            doConnect = true;
        }
        // For example, target "a/b", requester "r" and counter value 6 give "a/b_r_7", since
        // nextRequestId increments before returning.
        String newRequestId = String.format("%s_%s_%d", pTarget, pRequester, nextRequestId());
        requestId = newRequestId;

        // Both the reconnect and the parking happen here, and the new ID is returned before the
        // request is written.
        if(doConnect)
        {
            GTLog.logTagged(16, TAG, "sendTo() socket not connected\n");
            // When the connection refuses a reconnect, nothing is sent now, but the request is
            // still parked below and its ID returned.
            if (connection.allowReconnect())
            {
                // A stream push needs a saved certificate, a connection that is not closed, and a
                // passing certificate check. Otherwise a connect request is sent.
                if (certificate != null && !connection.isClosed() && shouldUseStreamPush(pPreference,certificate))
                {
                    GTLog.logTagged(16, TAG, "sendTo() stream_push\n");
                    // Primes the connection as the listening side with the saved peer certificate
                    // and match flag. onServerConnected then compares the arriving certificate
                    // with inputBuffer and passes isSendPaused to verifyPair.
                    connection.inputBuffer = certificate;
                    // A missing saved flag counts as no match.
                    connection.setSendPaused(enterpriseMatch != null ? enterpriseMatch : false);
                    connection.markAsServer();
                    sendRequest(pTarget, true, false, true, null, IccMessageType.STREAM_PUSH, requestId, target);
                }
                else
                {
                    GTLog.logTagged(16, TAG, "sendTo() con_req\n");
                    connection.lastSentRequestId = requestId;
                    GTLog.logTagged(16, TAG, "sendTo() lastSentRequestID:(" + connection.lastSentRequestId + "\n");
                    sendConnectRequest(pTarget, true, false, true, requestId, target);
                }
            }
            else
            {
                // The connection decides whether another attempt is allowed yet. The request still
                // waits in the queue for a later connection.
                GTLog.logTagged(13, TAG, "sendTo() connection attempts too close together\n");
            }

            // The preference is stored as its ordinal, to be turned back into the enum by
            // QueueProcessor.
            addPendingRequest(new PendingRequest(pTarget, requestId, pRequester, pAction, pPayload, pBundle,
                    pArguments, Integer.valueOf(pPreference.ordinal())));
            return requestId;
        }

        GTLog.logTagged(16, TAG, "sendTo(" + pTarget + ") OUT\n");
        // Connected path: the request goes straight out with the ID built above.
        return sendRequestTo(pTarget, requestId, pRequester, pAction, pPayload, pBundle, pArguments,
                pPreference);
    }


    /**
     * Passes an array message to the client or the server listener.
     * @param pIsClient client if true, server if false
     */
    public final void sendSideChannelMessage(boolean pIsClient, String pApplication,
                                             String[] pBytes, String pRequestId)
    {
        // A missing listener on the chosen side drops the message without any error.
        if (pIsClient)
        {
            if (null != clientListener)
                clientListener.sendArray(pApplication, pRequestId, pBytes);
        }
        else
        {
            if (null != serverListener)
                serverListener.notifyArray(pApplication, pRequestId, pBytes);
        }
    }

    /**
     * Used both for immediate sends and by QueueProcessor. It requires a registered connection,
     * asks for the peer to come to the front when preferred, records the request ID and hands the
     * request to sendIccRequest.
     */
    private String sendRequestTo(String pTarget, String pRequestID, String pRequester,
            String pAction, String pPayload, Bundle pBundle,
            String[] pArguments, com.solmetro.gt.icc.IccManager.ForegroundPreference pPreference)
            throws ICCException
    {
        IccConnection connection = getConnectionForApp(pTarget);
        if(null == connection)
        {
            GTLog.logTagged(12, TAG, "sendRequestTo no connection for " + pTarget + "\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_GENERAL);
        }
        // A failed bring-to-front is recorded but not rethrown, so the request itself is still
        // sent.
        if (pPreference == com.solmetro.gt.icc.IccManager.ForegroundPreference.PreferPeerInForeground)
        {
            try
            {
                bringToFront(pTarget);
            }
            catch (ICCException e)
            {
                pendingBringToFront.put(pRequestID, pTarget);
                GTLog.logTagged(12, TAG, "sendRequestUsingV2( " + pTarget + " ) OUT: sending application in background\n\n");
            }
        }

        // Recorded before the send so that later error callbacks can report this request ID.
        connection.lastSentRequestId = pRequestID;
        GTLog.logTagged(16, TAG, "sendRequestTo() requestID: " + pRequestID + "\n");

        // sendIccRequest only posts a task. A socket failure is therefore reported later through
        // the connection callbacks, not through this return value.
        sendIccRequest(pTarget, pRequestID, pRequester, pAction,
                pPayload, pBundle, pArguments, connection);

        return pRequestID;
    }

    /**
     * Builds the request JSON, wraps it with the connection and arguments in an
     * IccJsonMessageSendTask, and posts it through the messenger so the socket write happens in
     * that task.
     */
    private void sendIccRequest(final String pTarget,
                                final String pRequestId,
                                final String pRequester,
                                final String pAction,
                                final String pPayload,
                                final Bundle pBundle,
                                final String[] pArguments,
                                final IccConnection pConnection)
                                        throws ICCException
    {
        Object object = null;
        // Only the payload value is taken from the bundle; the other bundle entries are not sent.
        if(pBundle != null)
        {
            object = pBundle.get("GDBundlePayLoad");
        }

        JSONObject json = null;
        try
        {
            // A JSONException becomes SERVICES_INVALID_PARAMS before anything is posted.
            json = IccJsonMessageCodec.buildRequest(pRequestId, pRequester, pAction, pPayload, object);
        }
        catch (JSONException jsonex)
        {
            GTLog.logTagged(12 , TAG , "sendIccRequest() caught JSON exception" + jsonex.getMessage() + "\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_INVALID_PARAMS);
        }

        // The task rides in msg.obj. The service side reads it from there.
        Message msg = Message.obtain();
        msg.obj = new IccJsonMessageSendTask(pConnection, json, pArguments);
        try
        {
            messenger.send(msg);
        }
        catch(RemoteException re)
        {
            // A failed post resets the manager to state 0 before the caller sees SERVICES_GENERAL.
            setManagerState(0);
            GTLog.logTagged(12, TAG, "sendIccRequest( " + pTarget + " ) Sending Exception: " + re.toString() + "\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_GENERAL);
        }
    }

    /**
     * Wraps the intent, this manager, the target and the container flags in an IntentDispatchTask
     * and posts it, so parsing runs through the service queue. The state moves to 2 only after a
     * successful post.
     */
    public final void processIncomingIntent(
            Intent intent, IccFlags containerState, ComponentName targetApp)
    {
        GTLog.logTagged(16, TAG, "processIncomingIntent() IN\n");
        // The side channel is captured now, so a later setSideChannel does not affect this task.
        IntentDispatchTask task = new IntentDispatchTask(intent, this, targetApp, sideChannel, containerState);

        Message msg = Message.obtain();
        msg.obj = task;
        try
        {
            messenger.send(msg);
        }
        catch(RemoteException re)
        {
            // On failure the method returns quietly: no exception is thrown and the state is not
            // changed.
            GTLog.logTagged(12, TAG, "processIncomingIntent() ERROR " + re.getMessage() + "\n");
            return;
        }

        setManagerState(2);

        GTLog.logTagged(16, TAG, "processIncomingIntent() OUT\n");
    }

    /**
     * Passes null flags. Handlers further down replace null with a default IccFlags.
     */
    public final void processIncomingIntent(
            Intent pIntent, ComponentName targetApp)
    {
        processIncomingIntent(pIntent, null, targetApp);
    }

    /**
     * Replaceable at any time. The next connect or auth response is judged against the new value.
     */
    public final void setAuthDelegate(String pAuthDelegate)
    {
        this.authDelegate = pAuthDelegate;
    }


    /**
     * True only when the application's side-channel alias maps to a registered connection that is
     * not yet connected, which is the state left by a connect request this side sent and whose
     * peer now connects back.
     */
    private static boolean isBackConnect(String pApplication)
    {
        GTLog.logTagged(16, TAG, "processConReq: isThisABackConnect\n");
        // A null alias means no activity mapping exists, so the request cannot be a back connect.
        AppInstallStatus alias = SideChannelSender.getSideChannelTarget(pApplication);
        if(alias != null)
        {
            IccConnection con = getConnectionForApp(alias.toComponentString());
            if(con != null)
            {
                GTLog.logTagged(16, TAG, "processConReq: in isThisABackConnect, activity mapped connection found !!!\n");
                // A connected alias is an ordinary duplicate, which processConReq replaces.
                if(!con.isConnected())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * checks the state flags for any of the serious reasons why the app can't continue like wipe etc.
     */
    public static int getStateErrorCode(IccFlags pContainerState)
    {
        // The first matching flag wins, in this order: isSecure gives 510, isTrusted gives 509 and
        // not visible gives 504, and errorMessageForCode turns these into wiped, remote locked and
        // not activated. For example, flags that are both secure and not visible give 510.
        if (pContainerState.isSecure())
        {
            return 510;
        }
        if (pContainerState.isTrusted())
        {
            return 509;
        }
        if (!pContainerState.isVisible())
        {
            return 504;
        }

        return 0;
    }

    /**
     * True only when the intent is a candidate for rejection and the container state also carries
     * an error code. Any state without an error code gives false.
     */
    public static boolean isRejectedConnectRequest(Intent pIntent, IccFlags pState)
    {
        // An intent with no recognizable command is never rejected here.
        IccMessageType commandType = IccIntents.getCommandType(pIntent.getData());

        if(commandType == null)
            return false;

        boolean intentIsRejectedConnectionRequest = false;
        switch(commandType)
        {
            // Every stream push is a candidate, because it would reopen a socket without a fresh
            // handshake.
            case STREAM_PUSH:
                intentIsRejectedConnectionRequest =  true;
                break;
            // A connect request is a candidate only when it carries an explicit authorize value of
            // false. A missing value or true never rejects it.
            case CON_REQ:
                IccRequest annotations = IccIntents.parseReceivedIntent(pIntent, null);
                if (annotations == null)
                    return false;

                // A non-Boolean value under this key would fail the cast.
                Boolean authorize = (Boolean) annotations.annotations.get("authorize");
                if (authorize != null)
                {
                    intentIsRejectedConnectionRequest = !authorize;
                }
                break;
            default:
                break;
        }
        // For example, a CON_REQ with authorize false and a non-visible container gives true,
        // while the same request in a visible container gives false.
        return intentIsRejectedConnectionRequest && getStateErrorCode(pState) != 0;
    }

    /**
     * Handles a peer's connect request in two independent parts, socket set-up when connect is
     * true and auth delegation when authorize is true, and merges both results into one CON_RESP
     * map. It returns false only when the auth request comes from the current auth delegate, so
     * onSideChannelData calls onVersion instead of replying.
     */
    private boolean processConReq(String pSrcAddress,
                                    String pSrcApplication,
                                    String pSrcService,
                             Map<String, Object> pRequest,
                             IccVersion pVersion,
                             IccFlags pContainerState)
    {
        GTLog.logTagged(16, TAG, "processConReq(" + pSrcAddress + ") IN (((((((((((((((((((((\n");
        GTLog.logTagged(16, TAG, "processConReq() annotations.size()=" + pRequest.size() + "\n");
        GTLog.logTagged(16, TAG, "processConReq() annotations.toString()=" + pRequest.toString() + "\n");

        //Add params from JSON parser
        ActivationParams annotations = ActivationParams.parse(pRequest);
        Map<String,Object> map = new HashMap<>(4);
        boolean isEnterpriseUserMatch = false;
        boolean isStrictEnterpriseUserMatch = false;


        // A null state is treated as default flags, so getStateErrorCode can be called safely.
        if(null == pContainerState)
        {
            pContainerState = new IccFlags();
            GTLog.logTagged(13, TAG, " processConReq() - containerState is null\n");
        }
        // process conReq
        GTLog.logTagged(16, TAG, "processConReq: B4 CONNECTION CHECK\n");
        // A missing connect value is treated as false, and the socket part is skipped.
        if(annotations.connect != null && annotations.connect)
        {
            int errorCode = getStateErrorCode(pContainerState);
            // The container error blocks a plain connect only when authorize is explicitly false.
            // For example, error 504 with authorize false sends "Application not activated" and
            // returns, while the same error with authorize true or missing continues.
            if (errorCode > 0 && (annotations.authorize != null && !annotations.authorize))
            {
                IccHelper.sendErrorMessageTo(pSrcAddress, pSrcApplication, pSrcService, pVersion, errorCode, errorMessageForCode(errorCode), annotations.requestId);
                return true;
            }

            GTLog.logTagged(16, TAG, "processConReq: in connection check\n");

            // check to see if we're expecting a back connect to an activity serviceRegistrar
            IccConnection connection, existingForService = aliasConnection(pSrcAddress, pSrcApplication);

            // For a back connect, the unconnected connection stored under the activity name is
            // reused instead of the address lookup.
            boolean backConnect = isBackConnect(pSrcApplication);
            if (backConnect)
            {
                GTLog.logTagged(16, TAG, "processConReq - unconnected socket on activity\n");
                AppInstallStatus alias = SideChannelSender.getSideChannelTarget(pSrcApplication);
                existingForService = getConnectionForApp(alias.getActivityName());
            }

            // Any other existing connection is discarded, so every fresh connect request starts
            // from a new server socket.
            if(existingForService != null && !backConnect)
            {
                GTLog.logTagged(16, TAG, "processConReq: connection object already present\n");
                // removeConnection deletes every registry entry pointing at that object, including
                // an alias just added by aliasConnection.
                removeConnection(pSrcAddress);
                existingForService = null;
            }

            // When the manager is disabled globally, the peer gets 501 and no connection is
            // created.
            if (!GTInit.getEnabled())
            {
                IccHelper.sendErrorMessage2(pSrcAddress, pSrcApplication, pSrcService, 501, "Icc disabled - Server Listener not set",
                        annotations.requestId);
                return true;
            }

            // The peer's certificate is required, because onServerConnected compares against it.
            // Without it the peer gets 400.
            if(annotations.clientCert == null)
            {
                IccHelper.sendErrorMessage2(pSrcAddress, pSrcApplication, pSrcService, 400, "missing parameters",
                        annotations.requestId);
                return true;
            }

            // Thrown as an unchecked exception. onSideChannelData catches and logs it, so the peer
            // receives no reply.
            if(null == serverListener)
            {
                throw new RuntimeException("ServiceListener has not been set.");
            }

            // A back-connect connection is kept. Otherwise a listening connection is created under
            // the application name and named with the address, application and service.
            if(existingForService == null)
            {
                GTLog.logTagged(16, TAG, "processConReq: storing against pkg " + pSrcApplication + "\n");
                // Created with isClient false, because this side listens and the peer connects to
                // it.
                existingForService = createConnection(pSrcApplication, false);
                existingForService.setConnectionNames(pSrcAddress, pSrcApplication, pSrcService);
            }

            // Overwrites any older value, so onServerConnected checks the certificate from this
            // request.
            existingForService.inputBuffer = annotations.clientCert;
            connection = existingForService;

            GTLog.logTagged(16, TAG, "processConReq: getting information\n");
            GrowableByteBuffer container = new GrowableByteBuffer();
            IccIntValue forbidden = new IccIntValue(0);
            // The listener writes this side's certificate into the container and returns through
            // the fourth argument the user number compared below. A false return sends 500 to the
            // peer.
            boolean didVerify = serverListener.verifyEndpoints(pSrcAddress, container, null, forbidden);
            if (!didVerify)
            {
                sendRemoteError(connection, 500, "processConReq: problem setting up service", annotations.requestId);
                return true;
            }
            // Kept as this side's certificate and sent to the peer as serverCert.
            connection.outputBuffer = container.toByteArray();


            // For example, a local number of 42 and a request number of 42 give a match. The match
            // is kept through setSendPaused, and onServerConnected later passes it to verifyPair.
            Integer enterpriseUserNumber = 0;
            if (annotations.enterpriseUserNumber != null)
            {
                enterpriseUserNumber = forbidden.getValue();
                isEnterpriseUserMatch = integersEqual(enterpriseUserNumber, annotations.enterpriseUserNumber);
                connection.setSendPaused(isEnterpriseUserMatch);
            }

            // A back connect or reused object may already be connected, in which case no new
            // server socket is opened.
            if (!connection.isConnected())
            {
                GTLog.logTagged(16, TAG, "processConReq: connection exists but is not connected\n");
                // Failure to open the listening socket sends 500 with the request's ID.
                if(!connection.createServer())
                {
                    sendRemoteError(connection, 500, "processConReq: createServer FAILED", annotations.requestId);
                    return true;
                }
                else
                {
                    GTLog.logTagged(16, TAG, "processConReq: server creation SUCCESS\n");
                }
            }

            // construct connect data
            map.put("serverCert", connection.outputBuffer);
            // A port of 0 is only logged and still sent. The receiving processConResp rejects any
            // port at or below 0.
            int port = connection.getPort();
            if(port == 0)
            {
                GTLog.logTagged(12 , TAG , "processConReq: port is 0 isClient=" + connection.isClient()
                        + " isConnected=" + connection.isConnected() + "\n");
            }
            map.put("port", port);

        }

        // Runs whether or not the connect part ran, so one request can ask for both and get both
        // answers in one map.
        if(annotations.authorize != null && annotations.authorize)
        {
            GTLog.logTagged(16, TAG, "processConReq: in auth delegation check\n");

            // startsWith means a delegate value such as "p.q/Svc" matches an application "p.q".
            // The false return tells onSideChannelData to hand the request to the version
            // listener.
            if(null != authDelegate && authDelegate.startsWith(pSrcApplication))
            {
                GTLog.logTagged(12, TAG, "processConReq: current AuthDelegate set to "+ authDelegate + " conreq sent from"+ pSrcApplication +"\n");
                return false;
            }

            // The peer's public key is needed for the key exchange below. Without it a 400 auth
            // error is sent.
            if(null == annotations.serverPublic)
            {
                IccHelper.sendAuthErrorMessage(pSrcAddress, pSrcApplication, pSrcService, 400, "missing parameters", true);
                return true;
            }

            // Without a server auth delegate, a 503 auth error is sent, but the method does not
            // return, so the CON_RESP below still goes out with the match flags.
            if(serverAuthDelegate != null)
            {
                // construct auth request
                GrowableByteBuffer container = new GrowableByteBuffer();
                IccIntValue allowed = new IccIntValue(0);
                IccIntValue forbidden = new IccIntValue(-1);
                // The delegate fills the certificate container and returns an allowed and a
                // forbidden user number; forbidden starts at -1. A false return sends 403.
                boolean didVerify = serverAuthDelegate.handle(pSrcApplication, container, allowed, forbidden);
                if (!didVerify)
                {
                    IccHelper.sendAuthErrorMessage(pSrcAddress, pSrcApplication, pSrcService, 403, "forbidden", true);
                    GTLog.logTagged(12, TAG, "processConReq: " + pSrcAddress + " is forbidden.\n");
                    return true;
                }

                // Numbers are compared only when the peer sent its own. Otherwise both match flags
                // stay false.
                if(annotations.enterpriseUserNumber != null)
                {
                    Integer allowedNumber = allowed.getValue();
                    Integer forbiddenNumber = forbidden.getValue();
                    // For example, allowed 7, forbidden 9 and a request number of 9 give a match
                    // but not a strict match; a migratedFrom of 7 also gives a match.
                    isEnterpriseUserMatch = (integersEqual(allowedNumber, annotations.enterpriseUserNumber) ||
                            integersEqual(forbiddenNumber, annotations.enterpriseUserNumber) ||
                            integersEqual(allowedNumber, annotations.migratedFrom));
                    // Strict means equal to the allowed number only.
                    isStrictEnterpriseUserMatch = integersEqual(allowedNumber, annotations.enterpriseUserNumber);
                    GTLog.logTagged(16, TAG, "processConReq() migration enterpriseUserMatch: " + isEnterpriseUserMatch + "\n");
                    GTLog.logTagged(16, TAG, "processConReq() migration strictEnterpriseUserMatch: " + isStrictEnterpriseUserMatch + "\n");
                }

                // generate temporary data and encrypt
                byte[] certificate = container.toByteArray();
                // A fresh container per request, stored under the source address. It replaces any
                // earlier one there, and removeConnection on that address deletes it.
                GTContainerCrypto generator = new GTContainerCrypto();
                containerCryptos.put(pSrcAddress, generator);
                byte[] clientPublic = generator.getPublicKey();

                try
                {
                    // A key that cannot be accepted ends the request with a 500 auth error
                    // carrying the exception message.
                    generator.setRemotePublicKey2(annotations.serverPublic);
                }
                catch(Exception e)
                {
                    GTLog.logTagged(12, TAG, "processConReq(): " + e.getMessage() + "\n");
                    IccHelper.sendAuthErrorMessage(pSrcAddress, pSrcApplication, pSrcService, 500,  e.getMessage(), true);
                    return true;
                }
                // The derived key is taken only after the peer key has been set, since it comes
                // from both sides of the exchange.
                byte[] derived = generator.getDerivedKey();
                // The certificate is Base64 text inside a JSON object under authKey;
                // IccHelper.decryptAuthKey on the requesting side unpacks it.
                byte[] bytesToEncrypt = Base64.encode(certificate, Base64.DEFAULT);
                String certificateStr = new String(bytesToEncrypt);

                String jsonStr = null;
                try
                {
                    JSONObject json = new JSONObject();
                    json.put("authKey", certificateStr);
                    jsonStr = json.toString();
                }
                catch (JSONException e)
                {
                    GTLog.logTagged(12,  TAG , "processConReq(): JSON exception: " + e.getMessage() + "\n");
                    IccHelper.sendAuthErrorMessage(pSrcAddress, pSrcApplication, pSrcService, 500, "failed to create package", true);
                    return true;
                }
                // Encrypted with the derived key. The peer then needs the public key sent with it
                // to derive the same key.
                byte[] encrypted = generator.encryptDataUsingDerivedKey(jsonStr.getBytes(), derived);

                // construct connect data
                map.put("clientPublic", clientPublic);
                // clientPublic and securePackage together are what processConResp on the peer uses
                // to recognize an auth response.
                map.put("securePackage", encrypted);
                map.put("authEnterpriseUserMatch", isEnterpriseUserMatch);
                // Sends this side's feature set so that the peer stores it in processConResp.
                map.put("featureSet", featureSetProvider.getValue());
            }
            else
            {
                // No return follows, so the connect part of the response is still sent after this
                // error.
                IccHelper.sendAuthErrorMessage(pSrcAddress, pSrcApplication, pSrcService, 503, "Auth delegation currently unavailable", true);
            }
        }

        // Both flags are always present and stay false unless the number checks above set them.
        map.put("enterpriseUserMatch", isEnterpriseUserMatch);
        map.put("strictEnterpriseUserMatch", isStrictEnterpriseUserMatch);

        AppInstallStatus installStatus = null;

        // The install status depends on the version: V1 passes the service as the third
        // constructor argument, V2 as the fourth, and V2.1 through V2.5 also pass the version.
        if(pVersion == IccVersion.V1)
        {
            // Any other version leaves installStatus null, and it is passed on as is.
            installStatus = new AppInstallStatus(true, pSrcApplication, pSrcService, null, null, pSrcAddress);
        }
        else if(pVersion == IccVersion.V2)
        {
            installStatus = new AppInstallStatus(true, pSrcApplication, null, pSrcService, null, pSrcAddress);
        }
        else if(pVersion == IccVersion.V2_5 || pVersion == IccVersion.V2_4 || pVersion == IccVersion.V2_3 ||
                pVersion == IccVersion.V2_2 || pVersion == IccVersion.V2_1 )
        {
            installStatus = new AppInstallStatus(true, pSrcApplication, null, pSrcService, pVersion, pSrcAddress);
        }

        // Echoes the peer's request ID taken from the raw map, so the peer can match the response.
        map.put("requestId" , (String) pRequest.get("requestId"));
        // One CON_RESP carries the socket data, the auth package and the match flags together.
        SideChannelSender.sendSideChannelData2(pSrcAddress, installStatus, "sc2", pVersion, IccMessageType.CON_RESP, map);
        GTLog.logTagged(16, TAG, "processConReq() OUT )))))))))))))))))))))))))))))\n");
        return true;
    }

    /**
     * Handled entirely by ReauthRequestProcessor with the current auth delegate. onSideChannelData
     * ignores the returned value.
     */
    private boolean processReauthReq(String pSrcAddress,
                             String pSrcApplication,
                             String pSrcService,
                             Map<String, Object> pRequest,
                             IccVersion pVersion)
    {
        GTLog.logTagged(16, TAG, "processReauthReq(" + pSrcAddress + ") IN (((((((((((((((((((((\n");
        // The processor gets this manager, so it can call back into the send methods and the
        // shared crypto maps.
        ReauthRequestProcessor reauthRequestProcessor = new ReauthRequestProcessor(this, pRequest);
        return reauthRequestProcessor.processRequest(pSrcAddress, pSrcApplication, pSrcService, pVersion, authDelegate);
    }

    /**
     * Ensures a session exists for the requester, checks the peer key, stores a key-exchange
     * container under the application name and forwards the request to the activation server
     * listener. When no address matches, it answers at once with code 507.
     */
    private void processActReq(String pSrcAddress,
                             String pSrcApplication,
                             String pSrcService,
                             Map<String, Object> pRequest,
                             IccVersion pVersion)
    {
        GTLog.logTagged(16, TAG, "processActReq(" + pSrcAddress + ") IN (((((((((((((((((((((\n");
        GTLog.logTagged(16, TAG, "processActReq() annotations.size()=" + pRequest.size() + "\n");

        // A duplicate registration from a concurrent request is ignored, because a session under
        // this name is all that is needed.
        if(null == IccSessionRegistrar.getInstance().getSession(pSrcApplication))
        {
            GTLog.logTagged(16, TAG, "processActReq: creating a session against " + pSrcApplication + "\n");
            try
            {
                IccSessionRegistrar.getInstance().registerSession(pSrcApplication, new IccSession(pSrcAddress, pVersion));
            }
            catch(IccSessionRegistrar.DuplicateSessionException e)
            {
                // session already registered
            }
        }

        //Add params from JSON parser
        byte[] serverPublic = pRequest.get("serverPublic") instanceof byte[] ? (byte[]) pRequest.get("serverPublic") : null;
        pRequest.get("requestId");
        // Each field is read only when it has the expected type. A value of another type is
        // treated as missing.
        String appID = pRequest.get("appID") instanceof String ? (String) pRequest.get("appID") : null;
        String appName = pRequest.get("appName") instanceof String ? (String) pRequest.get("appName") : null;
        String appVersion = pRequest.get("appVersion") instanceof String ? (String) pRequest.get("appVersion") : null;
        String appLocalAddress = pRequest.get("appLocalAddress") instanceof String ? (String) pRequest.get("appLocalAddress") : null;
        String nonce = pRequest.get("nonce") instanceof String ? (String) pRequest.get("nonce") : null;


        // Without the peer key no exchange can happen, so a 400 auth error is sent.
        if(null == serverPublic)
        {
            GTLog.logTagged(12 , TAG , "processActReq(): serverPublic key is not set\n");
            IccHelper.sendAuthErrorMessage(pSrcAddress, pSrcApplication, pSrcService, 400, "missing parameters", true);
            return;
        }

        // Stored under the application name. sendActResponse later looks the container up by the
        // address it is given, so the listener has to reply with this same name.
        GTContainerCrypto generator = new GTContainerCrypto();
        // Replaces any container left from an earlier request by the same application.
        containerCryptos.put(pSrcApplication, generator);
        try
        {
            generator.setRemotePublicKey2(serverPublic);
        }
        catch(Exception e)
        {
            GTLog.logTagged(12, TAG, "processActReq(): " + e.getMessage() + "\n");
            IccHelper.sendAuthErrorMessage(pSrcAddress, pSrcApplication, pSrcService, 500, e.getMessage(), true);
            return;
        }

        String matchedAddress = null;
        // The local address list is comma separated. It needs to be present, because it is split
        // without a null check.
        String[] arr = appLocalAddress.split(",");
        for(int i = 0; i < arr.length; i++)
        {
            String matchingString = arr[i];
            // The first entry starting with the requester's package wins. For example,
            // "x.y/A,p.q/B" with requester "p.q" gives "p.q/B".
            if(matchingString.startsWith(pSrcApplication))
            {
                matchedAddress = matchingString;
                break;
            }
        }

        // An empty matched entry counts as no match.
        if(matchedAddress != null && matchedAddress.length() != 0)
        {
            // The listener answers later through sendActResponse.
            if(activationServerListener != null)
            {
                GTLog.logTagged(16, TAG, "processActReq() Invoking onReceiveActivationRequest.\n");
                activationServerListener.verifyPeer( pSrcApplication, appID, appName, appVersion, matchedAddress, nonce);
            }
            else
            {
                GTLog.logTagged(12, TAG, "processActReq(): Act delegation currently unavailable\n");
                // The activation and CSR paths pass different final flags to this helper.
                IccHelper.sendServiceUnavailableMessage(pSrcAddress, pSrcApplication, pSrcService, "Act delegation currently unavailable", false);
            }
            GTLog.logTagged(16, TAG, "processActReq() OUT )))))))))))))))))))))))))))))\n");
        }
        else
        {
            GTLog.logTagged(12 , TAG , "processActReq(): Address [" + appLocalAddress + "] does not match with the package name ["+pSrcApplication+"]. This is because the Application Native Identifier for the requesting application set in Catalogue/GC does not match actual Package Name, Ensure these match\n");
            try
            {
                // A 507 reply with empty provID and pin. A send failure is ignored because nothing
                // else could be reported to the requester.
                sendActResponse(pSrcApplication, 507, "", "");
            }catch(ICCException e){}
        }
    }

    /**
     * Client connections are checked by their address, server connections by their server name.
     * The listener fills or checks the in and out buffers.
     */
    public final synchronized boolean verifyConnectionEndpoints(IccConnection pConnection, GrowableByteBuffer pIn, GrowableByteBuffer pOut, boolean pIsClient)
    {
        // Synchronized with the other listener callbacks that run on the instance monitor.
        if (pIsClient)
        {
            return clientListener.verifyEndpoints(pConnection.getAddress(), pIn, pOut, null);
        }
        else
        {
            return serverListener.verifyEndpoints(pConnection.getServerName(), pIn, pOut, null);
        }
    }

    /**
     * Checks the certificate presented by a connecting client against the one saved in
     * inputBuffer, from a connect request or a stream push, then lets the server listener verify
     * the pair with the saved match flag. The queue starts whenever the first check passes.
     */
    public final synchronized boolean onServerConnected(IccConnection pConnection, byte[] pNew)
    {
        GTLog.logTagged(16, TAG, "onServerConnected()\n");
        GTLog.logTagged(16, TAG, "connected to " + pConnection.getPeerName() + "\n");

        // Read first, so both error replies carry the ID of the last request sent on this
        // connection.
        final String tempRequestId = getLastRequestId(pConnection.getPeerName());

        // A mismatch returns before the queue starts, so parked work waits for the next successful
        // connection.
        if(certificatesMatch(pNew, pConnection.inputBuffer) == false)
        {
            sendRemoteError( pConnection, 506, "server connection error 1 - certificates", tempRequestId );
            return false;
        }

        // Passes the enterprise match flag kept through setSendPaused by processConReq or
        // sendToConnection.
        boolean match = serverListener.verifyPair(pNew, pConnection.inputBuffer, pConnection.isSendPaused());


        // A failed pair check sends 506 but still falls through to start the queue.
        if (!match)
        {
            sendRemoteError(pConnection, 506, "server connection error 2", tempRequestId );
        }

        // Parked requests and replies can go out now that a socket exists.
        startQueueProcessor();

        return match;
    }

    /**
     * Client-side counterpart: the server's certificate must equal outputBuffer, which
     * processConResp or processStreamPush saved. Errors go to this app's client listener instead
     * of the peer.
     */
    public final synchronized boolean onClientConnected(IccConnection pConnection, byte[] pNew)
    {
        GTLog.logTagged(16, TAG, "onClientConnected()\n");
        GTLog.logTagged(16, TAG, "connected to " + pConnection.getPeerName() + "\n");

        // A mismatch returns before the queue starts.
        if(certificatesMatch(pNew, pConnection.outputBuffer) == false)
        {
            sendLocalError(true, pConnection.getAddress(),"client connection error 1 - certificates");
            return false;
        }
        // Verifies with the match flag set from the connect response or the saved value.
        boolean match = clientListener.verifyBytes(pNew, pConnection.outputBuffer, pConnection.isSendPaused());
        if(false == match)
        {
            sendLocalError(true, pConnection.getAddress(),"client connection error 2");
        }
        // Started even when verifyBytes failed, like the server path.
        startQueueProcessor();
        return match;
    }

    /**
     * Compares certificates by content. For example, [1,2] and [1,2] match, while [] and [] do
     * not, because an empty first array is refused.
     */
    private static boolean certificatesMatch(byte[] pFirst, byte[] pSecond)
    {
        // A missing certificate on either side never counts as a match.
        if(pFirst == null || pSecond == null)
        {
            return false;
        }
        // The length test returns early before comparing contents.
        if(pFirst.length == 0 || pFirst.length != pSecond.length)
        {
            return false;
        }
        // Content comparison over arrays that are already known to have the same length.
        return Arrays.equals(pFirst, pSecond);
    }

    /**
     * Handles a stream push: the peer offers a listening port and its certificates, and this side
     * reconnects as client without a new handshake. A false return makes onSideChannelData send a
     * forced connect request instead.
     */
    private boolean processStreamPush(String pSrcAddress,String pSrcApplication,
            String pSrcService, IccVersion pVersion,
            Map<String, Object> stringObjectHashMap,
            IccFlags pContainerState)
    {
        GTLog.logTagged(16, TAG, "processStreamPush() application=" + pSrcApplication + "\n");
        // if existing direct connection, assume they've forgotten what they were doing and
        // just go again
        IccConnection connection = aliasConnection(pSrcAddress, pSrcApplication);

        // A null state is treated as default flags.
        if(null == pContainerState)
        {
            pContainerState = new IccFlags();
            GTLog.logTagged(13, TAG, "processStreamPush() - containerState is null\n");
        }
        // A container error is reported to the peer and returns true, so no forced reconnect
        // follows.
        int errorCode = getStateErrorCode(pContainerState);
        if (errorCode > 0)
        {
            IccHelper.sendErrorMessageTo(pSrcAddress, pSrcApplication, pSrcService, pVersion, errorCode, errorMessageForCode(errorCode), null);
            return true;
        }

        // An existing connection is removed, including its aliases and its container, and a new
        // one is created.
        if (connection != null)
        {
            GTLog.logTagged(13, TAG, "processStreamPush() connection exists, assume other end knows best and recreate\n");
            removeConnection(pSrcAddress);
        }

        GTLog.logTagged(16, TAG, "processStreamPush(): connection is null\n");
        // Created as client and keyed by the application name.
        connection = createConnection(pSrcApplication, true);
        // The match flag saved when the earlier connection closed. A missing entry counts as no
        // match.
        Boolean enterpriseMatch = savedEnterpriseMatches.get(pSrcApplication);
        connection.setSendPaused(enterpriseMatch != null ? enterpriseMatch : false);

        GrowableByteBuffer permitted = new GrowableByteBuffer();
        // The client listener writes this side's certificate into the buffer, and it becomes
        // inputBuffer, the local certificate to compare.
        clientListener.verifyEndpoints(pSrcApplication, permitted, null, null);
        // This value is compared below with the certificate the peer echoes back.
        connection.inputBuffer = permitted.toByteArray();

        byte[] localCert = connection.inputBuffer;
        byte[] clientCert = null;
        Integer port = null;

        // get the information
        for(String key : stringObjectHashMap.keySet())
        {
            // Keys are matched by name, and a value of the wrong type is ignored as though it were
            // absent.
            Object value = stringObjectHashMap.get(key);
            // The peer echoes the certificate it holds for this side. It has to equal localCert
            // below.
            if("clientCert".equals(key))
            {
                if (value instanceof byte[])
                {
                    clientCert = (byte[]) value;
                }
            }
            else if ("port".equals(key))
            {
                if (value instanceof Integer)
                {
                    port = (Integer) value;
                }
            }
            else if ("serverCert".equals(key) && value instanceof byte[])
            {
                // The server's certificate, which onClientConnected later compares against.
                connection.outputBuffer = (byte[]) value;
            }
        }

        // No port means nothing to connect to. The peer gets 500 and the caller falls back to a
        // connect request.
        if (null == port)
        {
            rejectConnection(connection, "no port received");
            return false;
        }

        GTLog.logTagged(16, TAG, "processStreamPush(): comparing certificates\n");
        // confirm client certificates match
        if (!certificatesMatch(localCert, clientCert))
        {
            // A mismatch returns false without telling the peer. The forced connect request that
            // follows rebuilds trust.
            GTLog.logTagged(13, TAG, "certificates do not match or not present - rejecting\n");
            return false;
        }

        // attempt client connect
        boolean connected = connection.connect(port);

        // A failed connect also tells the peer through a 500 error.
        if (!connected)
        {
            rejectConnection(connection, "connecting to server failed 1");
            return false;
        }

        GTLog.logTagged(16, TAG, "processStreamPush(): connect to server SUCCESS\n");
        // The names are set only after a successful connect, using the application for all three.
        connection.setConnectionNames(pSrcApplication, pSrcApplication, pSrcApplication);
        return true;
    }

    /**
     * Maps an error command's code and reports it through onConnectionResponseError under the
     * application name: 500, 501 and 503 become SERVICES_GENERAL, 504, 509 and 510 become
     * SERVICES_NOT_ALLOWED after parked requests are dropped, and any other code passes through
     * with its message.
     */
    private void processErrorResponse(String pSrcApplication,
                              String pSrcService,
                              Map<String, Object> annotationsMap)
    {
        GTLog.logTagged(16, TAG, "processErrorResponse(" + pSrcApplication + ")\n");

        // A response without a code is ignored.
        AuthResponse response = AuthResponse.parse(annotationsMap);

        if (response.code != null)
        {
            GTLog.logTagged(12, TAG, "processErrorResponse(): error received:" + response.code + " : " + response.message + "\n");
            int errCode = 0;
            String message = "";
            switch (response.code)
            {
                case 503:
                case 501:
                case 500:
                    errCode = com.solmetro.gt.icc.ICCException.ErrorCode.SERVICES_GENERAL.getCode();
                    message = com.solmetro.gt.icc.ICCException.ErrorCode.SERVICES_GENERAL.getDescription();
                    break;
                case 509:
                case 510:
                case 504:
                    // A container that is not activated, locked or wiped will not accept the
                    // parked requests, so they are removed instead of retried.
                    removePendingRequests(pSrcApplication);
                    errCode = com.solmetro.gt.icc.ICCException.ErrorCode.SERVICES_NOT_ALLOWED.getCode();
                    message = com.solmetro.gt.icc.ICCException.ErrorCode.SERVICES_NOT_ALLOWED.getDescription();
                    break;
                // For example, a code of 403 is reported as 403 with the peer's message.
                default:
                    errCode = response.code;
                    message = response.message;
            }
            // The application name is used as the address for the connection lookup and the
            // notification.
            onConnectionResponseError(pSrcApplication, errCode, message, response.requestId);
        }
    }

    /**
     * Client side of a connect response. An error code ends in a notification, a socket response
     * connects to the given port, and an auth response decrypts the auth key and hands it to the
     * client auth delegate. Both parts can arrive in one response.
     */
    private void processConResp(String pSrcAddress,
                                String pSrcApplication,
                             Map<String, Object> annotationsMap,
                             IccVersion pVersion)
    {
        GTLog.logTagged(16, TAG, "processConResp(" + pSrcAddress + ")\n");

        AuthResponse response = AuthResponse.parse(annotationsMap);

        // Any code marks the response as an error, and nothing else in it is used.
        if (response.code != null)
        {
            GTLog.logTagged(12, TAG, "processConResp(): error received:" + response.code + " : " + response.message + "\n");

            // Auth errors go to the auth delegate when one exists. All other errors go through
            // onConnectionResponseError.
            if(response.authError == true && clientAuthDelegate != null)
            {
                clientAuthDelegate.onPayload(null, pSrcAddress, false, response.code, response.message);
            }
            else
            {
                // For codes 504, 509 and 510, parked requests are dropped before the notification,
                // as in processErrorResponse.
                switch (response.code)
                {
                    case 509:
                    case 510:
                    case 504:
                        removePendingRequests(pSrcApplication);
                }
                // Uses the peer's address, unlike processErrorResponse, which uses the
                // application.
                onConnectionResponseError(pSrcAddress, response.code, response.message, response.requestId);
            }
            return;
        }

        // An auth response needs both the peer's public key and the encrypted package.
        if (null != response.clientPublic)
        {
            if(null != response.securePackage)
            {
                GTLog.logTagged(16, TAG, "processConResp(" + pSrcAddress + ") auth request\n");
                response.authEnabled = true;
            }
        }

        // A socket response needs both the server certificate and a port.
        if (null != response.serverCert)
        {
            if(null != response.port)
            {
                GTLog.logTagged(16, TAG, "processConResp(" + pSrcAddress + ") connection request\n");
                response.interdEnabled = true;
            }
        }

        // A response with neither part is only logged.
        if (!(response.authEnabled || response.interdEnabled))
        {
            GTLog.logTagged(12, TAG, "processConResp(" + pSrcAddress + ") ERROR: neither auth or connection!\n");
            return;
        }

        // Set the feature set on receiving a new response with payload
        if (response.authEnabled && response.featureSet != null)
        {
            // Updated only by auth responses that carry a feature set.
            featureSetProvider.setValue(response.featureSet);
        }

        // The socket part runs before the auth part, so a failure here ends the method before any
        // auth key is delivered.
        if (response.interdEnabled)
        {
            GTLog.logTagged(16, TAG, "processConResp(): port=" + response.port + "\n");

            // check for enterprise user number match
            if (response.enterpriseUserMatch != null && !response.enterpriseUserMatch)
            {
                // Only an explicit false stops the connection. A missing flag lets it continue.
                GTLog.logTagged(16, TAG, "processConResp(): enterprise user does not match\n");
                sendLocalError(true, pSrcAddress,"Enterprise user number does not match",
                        com.solmetro.gt.icc.ICCException.ErrorCode.SERVICES_ENTERPRISE_USER_NOT_MATCH);
                // The error is sent first, while the connection still holds the last request ID
                // that the error should carry.
                removeConnection(pSrcAddress);
                return;
            }

            // The connection created by the earlier connect request may be stored under the
            // application; aliasConnection also registers it under the address.
            IccConnection connection = aliasConnection(pSrcAddress, pSrcApplication);

            if(null == connection)
            {
                String tempRequestID = (String) annotationsMap.get("requestId");
                // The parsed request ID is preferred, with the raw map value as fallback.
                final String responseRID = (null != response.requestId) ? response.requestId : tempRequestID;
                onConnectionResponseError(pSrcAddress, 500, "missing connection object", responseRID);
                return;
            }

            // The flag is kept for verifyBytes in onClientConnected.
            connection.setSendPaused(response.enterpriseUserMatch);

            // A missing, zero or negative port is rejected.
            if(response.port == null || response.port <= 0)
            {
                onConnectionResponseError(pSrcAddress, 500, "connect requested but no port received", response.requestId);
                return;
            }

            // attempt connect
            GTLog.logTagged(16, TAG, "processConResp(): connect to port " + response.port + "\n");
            // Connects to the peer's listening socket. The certificate check follows in
            // onClientConnected.
            boolean connected = connection.connect(response.port);
            if(!connected)
            {
                onConnectionResponseError(pSrcAddress, 500, "connecting to server failed 2", response.requestId);
                return;
            }

            GTLog.logTagged(16, TAG, "processConResp(): connect to server SUCCESS\n");
            // The server's certificate, compared in onClientConnected against the one the socket
            // presents.
            connection.outputBuffer = response.serverCert;
        }

        // The auth part checks the enterprise match, decrypts the auth key with the stored
        // container, and chooses where the key goes.
        if (response.authEnabled)
        {
            // True only when the reporting service belongs to the current auth delegate and a
            // match flag is explicitly false, in which case the key goes to
            // processMigrationPayload.
            boolean migrationEnterpriseUserMatch = isMigrationAuthMatch(response, pSrcAddress);
            GTLog.logTagged(16, TAG, "processConResp(): migration response: "+ migrationEnterpriseUserMatch);

            // Only an explicit false on the auth match flag reaches the delegate check.
            if (!migrationEnterpriseUserMatch && Boolean.FALSE.equals(response.authEnterpriseUserMatch))
            {
                int error = 0;
                // Without a delegate the error stays 0, so the mismatch is deferred rather than
                // fatal.
                if (clientAuthDelegate != null)
                {
                    final IccIntValue error1 = new IccIntValue(0);
                    // The delegate returns through the holder whether the mismatch is fatal. Any
                    // non-zero value is fatal.
                    clientAuthDelegate.onRequest(error1, null);
                    error = error1.getValue();
                }

                // For example, a delegate value of 2 ends the auth part with a payload failure
                // code of 4.
                if (error != 0)
                {
                    GTLog.logTagged(16, TAG, "processConResp() - Enterprise user does not match for auth\n");
                    if (clientAuthDelegate != null)
                    {
                        // The delegate is told of the failure with code 4 and no key.
                        clientAuthDelegate.onPayload(null, pSrcAddress, false, 4, null);
                    }
                    else {
                        GTLog.logTagged(16, TAG, "processConResp(): No auth delegate registered.\n");
                    }

                    return;
                }
                else
                {
                    // A value of 0 lets the key be delivered, leaving the match to be settled
                    // later.
                    GTLog.logTagged(14, TAG, "processConResp() - deferring enterprise user number match\n");
                }
            }

            // Both parts are needed to derive the key and decrypt the package.
            if(null != response.clientPublic && null != response.securePackage)
            {
                if(clientAuthDelegate != null)
                {
                    byte[] authKey = null;

                    // The container is looked up by the address that the connect request was sent
                    // from.
                    GTContainerCrypto generator = containerCryptos.get(pSrcAddress);
                    if(null == generator)
                    {
                        GTLog.logTagged(12, TAG, "processConResp() - no DH container\n");
                        return;
                    }

                    // A null key means the primary container could not open the package, so the
                    // backup map is tried under the same address.
                    authKey = IccHelper.decryptAuthKey(generator, response.clientPublic, response.securePackage);
                    if(null == authKey)
                    {
                        GTLog.logTagged(16, TAG, "processConResp() - Try using backup dh container\n");
                        // A missing backup container ends the method without telling the delegate.
                        generator = backupContainerCryptos.get(pSrcAddress);
                        if(null == generator)
                        {
                            GTLog.logTagged(12, TAG, "processConResp() - cannot decrypt secure package!\n");
                            return;
                        }
                        authKey = IccHelper.decryptAuthKey(generator, response.clientPublic, response.securePackage);
                    }

                    // Reached when either container produced no key. The delegate is told with
                    // code -1.
                    if(authKey == null)
                    {
                        GTLog.logTagged(12, TAG, "processConResp(): Failed to extract auth key\n");
                        clientAuthDelegate.onPayload(null, pSrcAddress, false, -1, "Failed to extract Auth Key");
                    }
                    else
                    {
                        GTLog.logTagged(16, TAG, "processConResp(): Extracted auth key successfully\n");
                        // Addresses above V1 carry the service class name after the package, so
                        // the key is delivered under the package. V1 addresses are used whole.
                        if(IccIntents.isAboveV1(pVersion))
                        {
                            // Cuts the address one character before the service class name,
                            // dropping the separator, e.g. "p.q/" followed by the service name
                            // gives "p.q". An address without that name is used whole.
                            int serviceIndex = pSrcAddress.indexOf("com.solmetro.gd.service.GDIccService");
                            String extractedPackageName = serviceIndex > 0 ? pSrcAddress.substring(0, serviceIndex - 1) : pSrcAddress;
                            // The delivery target is chosen in order: a migration match goes to
                            // processMigrationPayload, a package equal to authDelegate is
                            // delivered under authDelegate, and any other package under itself.
                            if (migrationEnterpriseUserMatch)
                            {
                                processMigrationPayload(pSrcAddress, authKey);
                            }
                            else if (null != authDelegate && authDelegate.equals(extractedPackageName))
                            {
                                // The connection is removed after delivery, because the auth
                                // exchange is finished.
                                clientAuthDelegate.onPayload(authKey, authDelegate, true, 0, null);
                                // Removed under the delegate name, which is the name just used for
                                // delivery.
                                removeConnection(authDelegate);
                            }
                            else
                            {
                                // A package other than the current delegate still gets the key,
                                // delivered under its own name.
                                clientAuthDelegate.onPayload(authKey, extractedPackageName, true, 0, null);
                                removeConnection(extractedPackageName);
                            }
                        }
                        else
                        {
                            // V1 delivers and removes under the full address.
                            clientAuthDelegate.onPayload(authKey, pSrcAddress, true, 0, null);
                            removeConnection(pSrcAddress);
                        }
                    }
                }
                else
                {
                    GTLog.logTagged(16, TAG, "processConResp(): No auth delegate registered.\n");
                }
            }
            else if (clientAuthDelegate != null)
            {
                GTLog.logTagged(12, TAG, "processConResp() - " + pSrcAddress + " failed with code:" + response.code );
                clientAuthDelegate.onPayload(null, pSrcAddress, false, response.code, null);
            }
        }
    }

    /**
     * Lets keyStateHandler classify a key from the delegate's own service. LOCK reports failure
     * code 1, MIGRATE delivers the key with code 5 and then to the migration listener,
     * AUTHENTICATE delivers it with code 0, and anything else does nothing. The caller has already
     * checked that clientAuthDelegate is set.
     */
    private void processMigrationPayload(final String pSrcAddress, final byte[] authKey)
    {
        if (null != keyStateHandler)
        {
            // The handler decides from the key itself. The result is logged before the switch.
            KeyStateHandler.KeyState migrationAction = keyStateHandler.resolveState(authKey);
            GTLog.logTagged(16 , TAG , "tryMigrate(): migrationAction: " + migrationAction);

            // A null result from the handler would fail in this switch.
            switch(migrationAction)
            {
                // Locked: no key is passed, only failure code 1 under the source address.
                case LOCK:
                    clientAuthDelegate.onPayload(null, pSrcAddress, false, 1, null);
                    break;
                // The key goes to the delegate before the migration listener, under the current
                // authDelegate name.
                case MIGRATE:
                    clientAuthDelegate.onPayload(authKey, authDelegate, true, 5, null);
                    if (null != migrationListener)
                    {
                        migrationListener.onData(authKey);
                    }
                    break;
                // Plain authentication uses code 0, the same code as an ordinary successful
                // delivery.
                case AUTHENTICATE:
                    clientAuthDelegate.onPayload(authKey, authDelegate, true, 0, null);
                    break;
                default:
                    break;
            }
        }
        else
        {
            GTLog.logTagged(12 , TAG , "tryMigrate(): migrationAction is null");
        }

    }

    /**
     * Client side of an activation response. Any error code, missing field, missing container, bad
     * key or undecryptable package reports an unsuccessful result; otherwise the decrypted JSON
     * gives the code, provID and pin. The connection is removed on every path.
     */
    private void processActResp(String pSrcAddress,
                             String pSrcApplication,
                             String pSrcService,
                             Map<String, Object> annotationsMap,
                             IccVersion pVersion)
    {
        GTLog.logTagged(16, TAG, "processActResp(" + pSrcAddress + ") IN\n");
        // The mere presence of a code key marks a failure, whatever its value.
        if (annotationsMap.containsKey("code"))
        {
            Integer errcode;
            errcode = annotationsMap.get("code") instanceof Integer ? (Integer) annotationsMap.get("code") : null;

            String message = null;
            message = annotationsMap.get("message") instanceof String ? (String) annotationsMap.get("message") : null;
            Boolean authError = annotationsMap.get("authError") instanceof Boolean? (Boolean) annotationsMap.get("authError") : null;
            GTLog.logTagged(12, TAG, "processActResp(): error received:" + errcode + " : " + message + "\n");

            // Failures are reported with code 0, null provID and pin, and false.
            activationClientListener.onActivationResult(0, null, null, pSrcAddress, pSrcApplication, false);
            removeConnection(pSrcAddress);
            return;
        }

        byte[] clientPublic = null;
        clientPublic = annotationsMap.get("clientPublic") instanceof byte[] ? (byte[]) annotationsMap.get("clientPublic") : null;
        byte[] securePackage = null;
        securePackage = annotationsMap.get("securePackage") instanceof byte[] ? (byte[]) annotationsMap.get("securePackage") : null;


        // Both parts of the key exchange are needed, as in processConResp.
        if (null == clientPublic || null == securePackage)
        {
            GTLog.logTagged(16, TAG, "processActResp(" + pSrcAddress + ") Invalid response\n");
            activationClientListener.onActivationResult(0, null, null, pSrcAddress, pSrcApplication, false);
            removeConnection(pSrcAddress);
            return ;
        }

        GTContainerCrypto decyptGen = null;
        // V2 stores the container under application, dot, service, so "p.q" with service "S" is
        // looked up as "p.q.S". Other versions use the address.
        if(pVersion == IccVersion.V2)
            decyptGen = containerCryptos.get(pSrcApplication + "." + pSrcService);
        else
            decyptGen = containerCryptos.get(pSrcAddress);

        if(null == decyptGen)
        {
            GTLog.logTagged(12, TAG, "processActResp() - no DH container\n");
            removeConnection(pSrcAddress);
            return;
        }

        try
        {
            // The peer's public key completes the exchange before the key is derived.
            decyptGen.setRemotePublicKey2(clientPublic);
        }
        catch (Exception e)
        {
            GTLog.logTagged(12, TAG, "processActResp() - DH Container exception:" + e.getMessage());
            activationClientListener.onActivationResult(0, null, null, pSrcAddress, pSrcApplication, false);
            removeConnection(pSrcAddress);
            return ;
        }

        byte[] derived = decyptGen.getDerivedKey();
        byte[] securePackageBytes = securePackage;

        // A null result means the package did not decrypt with this container.
        byte[] decrypted = decyptGen.decryptDataUsingDerivedKey(securePackageBytes, derived);
        String jsonText = null;
        if(null == decrypted)
        {
            GTLog.logTagged(12, TAG, "processActResp(): Failed to decrypt secure package\n");
            activationClientListener.onActivationResult(0, null, null, pSrcAddress, pSrcApplication, false);
            removeConnection(pSrcAddress);
            return;
        }
        else
        {
            jsonText = new String(decrypted);
            try
            {
                // The JSON needs code, provID and pin. A missing key throws JSONException and the
                // result is reported as a failure.
                JSONObject jsonObj = new JSONObject(jsonText);
                int code = jsonObj.getInt("code");
                String provID = jsonObj.getString("provID");
                String pin = jsonObj.getString("pin");
                // Code 507, sent by processActReq when the address does not match, is passed
                // through with success false. Any other code counts as success.
                if(507 == code)
                {
                    activationClientListener.onActivationResult(code, provID, pin, pSrcAddress, pSrcApplication, false);
                }else
                {
                    activationClientListener.onActivationResult(code, provID, pin, pSrcAddress, pSrcApplication, true);
                }
            }
            catch (JSONException ex)
            {
                GTLog.logTagged(12, TAG, "extractAuthKey(): exception extracting auth key: " + ex.getMessage() + "\n");
                // Parse failures use the same failure report as the other paths, and the
                // connection is still removed below.
                activationClientListener.onActivationResult(0, null, null, pSrcAddress, pSrcApplication, false);
            }
        }
        // Reached after a decrypted package, whether or not it parsed.
        removeConnection(pSrcAddress);
        GTLog.logTagged(16, TAG, "processActResp(" + pSrcAddress + ") OUT\n");
    }

    /**
     * Handles REAUTH_RESP through ReauthResponseHandler with the current auth delegate and
     * version.
     */
    private void processMigrationReq(String pSrcAddress,
                                Map<String, Object> pRequest,
                                IccVersion pVersion)
    {
        ReauthResponseHandler reauthResponseHandler = new ReauthResponseHandler(this, pSrcAddress, pRequest);
        reauthResponseHandler.processResponse(authDelegate, pVersion);
    }

    /**
     * CSR counterpart of processActReq. It has the same session, key and address-matching steps,
     * also reads the CSR, UPN and token fields, and gives the request to the CSR server listener.
     * When no address matches it answers with code 507 and no certificate.
     */
    private void processCsrReq(String pSrcAddress,
                             String pSrcApplication,
                             String pSrcService,
                             Map<String, Object> pRequest,
                             IccVersion pVersion)
    {
        GTLog.logTagged(16, TAG, "processCsrReq(" + pSrcAddress + ") IN\n");

        // A duplicate registration is ignored, as in processActReq.
        if(null == IccSessionRegistrar.getInstance().getSession(pSrcApplication))
        {
            GTLog.logTagged(16, TAG, "processCSRReq: creating a session against " + pSrcApplication + "\n");
            try
            {
                IccSessionRegistrar.getInstance().registerSession(pSrcApplication, new IccSession(pSrcAddress, pVersion));
            }
            catch(IccSessionRegistrar.DuplicateSessionException e)
            {
                // session already registered
            }
        }

        //Add params from JSON parser
        byte[] serverPublic = pRequest.get("serverPublic") instanceof byte[] ? (byte[]) pRequest.get("serverPublic") : null;
        pRequest.get("requestId");
        // Fields of the wrong type count as missing. Only serverPublic and appLocalAddress are
        // required by the steps below.
        String appID = pRequest.get("appID") instanceof String ? (String) pRequest.get("appID") : null;
        String appName = pRequest.get("appName") instanceof String ? (String) pRequest.get("appName") : null;
        String appVersion = pRequest.get("appVersion") instanceof String ? (String) pRequest.get("appVersion") : null;
        String appLocalAddress = pRequest.get("appLocalAddress") instanceof String ? (String) pRequest.get("appLocalAddress") : null;
        String csrToken = pRequest.get("csrtoken") instanceof String ? (String) pRequest.get("csrtoken") : null;
        String reqCSR = pRequest.get("reqcsr") instanceof String ? (String) pRequest.get("reqcsr") : null;
        String upn = pRequest.get("upn") instanceof String ? (String) pRequest.get("upn") : null;


        // Without the peer key a 400 auth error is sent.
        if(null == serverPublic)
        {
            GTLog.logTagged(12 , TAG , "processCSRReq(): serverPublic key is not set\n");
            IccHelper.sendAuthErrorMessage(pSrcAddress, pSrcApplication, pSrcService, 400, "missing parameters", true);
            return;
        }

        // Stored under the application name, the key sendCsrResponse later looks up.
        GTContainerCrypto generator = new GTContainerCrypto();
        containerCryptos.put(pSrcApplication, generator);
        try
        {
            generator.setRemotePublicKey2(serverPublic);
        }
        catch(Exception e)
        {
            GTLog.logTagged(12, TAG, "processCSRReq(): " + e.getMessage() + "\n");
            IccHelper.sendAuthErrorMessage(pSrcAddress, pSrcApplication, pSrcService, 500, e.getMessage(), true);
            return;
        }

        String matchedAddress = null;
        // The same first-prefix match as processActReq. For example, "x/A,p.q/B" with requester
        // "p.q" selects "p.q/B".
        String[] arr = appLocalAddress.split(",");
        for(int i = 0; i < arr.length; i++)
        {
            String matchingString = arr[i];
            if(matchingString.startsWith(pSrcApplication))
            {
                matchedAddress = matchingString;
                break;
            }
        }

        // An empty match counts as no match.
        if(matchedAddress != null && matchedAddress.length() != 0)
        {
            if(csrServerListener != null)
            {
                GTLog.logTagged(16, TAG, "processCSRReq() Invoking onReceiveCertificateSigningRequest.\n");
                // The listener answers later through sendCsrResponse.
                csrServerListener.check(pSrcApplication, appID, appName, appVersion, matchedAddress, reqCSR, upn, csrToken );
            }
            else
            {
                GTLog.logTagged(12, TAG, "processCSRReq(): Act delegation currently unavailable\n");
                // The same message as the activation path, but with the final flag true.
                IccHelper.sendServiceUnavailableMessage(pSrcAddress, pSrcApplication, pSrcService, "Act delegation currently unavailable", true);
            }
            GTLog.logTagged(16, TAG, "processCSRReq() OUT )))))))))))))))))))))))))))))\n");
        }
        else
        {
            GTLog.logTagged(12 , TAG , "processCSRReq(): Address [" + appLocalAddress + "] does not match with the package name ["+pSrcApplication+"]. This is because the Application Native Identifier for the requesting application set in Catalogue/GC does not match actual Package Name, Ensure these match\n");
            try
            {
                // A null certificate is sent as an empty string, and a send failure is ignored.
                sendCsrResponse(pSrcApplication, 507, null);
            }catch(ICCException e){}
        }
    }

    /**
     * Client side of a CSR response. Each handled outcome ends with csrClientListener.accept for
     * the source address, followed by removal of the connection.
     */
    private void processCsrResp(String pSrcAddress,
                             String pSrcApplication,
                             String pSrcService,
                             Map<String, Object> annotationsMap,
                             IccVersion pVersion)
    {
        GTLog.logTagged(16, TAG, "processCSRResp(" + pSrcAddress + ")\n");
        // The presence of a code key marks a failure, as in processActResp.
        if (annotationsMap.containsKey("code"))
        {
            Integer errcode;
            errcode = annotationsMap.get("code") instanceof Integer ? (Integer) annotationsMap.get("code") : null;

            String message = null;
            message = annotationsMap.get("message") instanceof String ? (String) annotationsMap.get("message") : null;
            Boolean authError = annotationsMap.get("authError") instanceof Boolean? (Boolean) annotationsMap.get("authError") : null;
            GTLog.logTagged(12, TAG, "processCsrResp(): error received:" + errcode + " : " + message + "\n");

            // fails when the error code is missing or not a number
            errcode.intValue();
            // Reports through accept and removes the connection, like the other outcomes.
            csrClientListener.accept(pSrcAddress);
            removeConnection(pSrcAddress);
            return;
        }

        byte[] clientPublic = null;
        clientPublic = annotationsMap.get("clientPublic") instanceof byte[] ? (byte[]) annotationsMap.get("clientPublic") : null;
        byte[] securePackage = null;
        securePackage = annotationsMap.get("securePackage") instanceof byte[] ? (byte[]) annotationsMap.get("securePackage") : null;


        // Both parts are required to derive the key.
        if (null == clientPublic || null == securePackage)
        {
            GTLog.logTagged(12, TAG, "processCSRResp(" + pSrcAddress + ") invalid response\n");
            csrClientListener.accept(pSrcAddress);
            removeConnection(pSrcAddress);
            return ;
        }

        GTContainerCrypto decyptGen = null;
        // Looked up under application, dot, service for V2 and under the address otherwise, as in
        // processActResp.
        if(pVersion == IccVersion.V2)
            decyptGen = containerCryptos.get(pSrcApplication + "." + pSrcService);
        else
            decyptGen = containerCryptos.get(pSrcAddress);

        // A missing container is reported through accept like any other failure.
        if(null == decyptGen)
        {
            GTLog.logTagged(12, TAG, "processCSRResp(" + pSrcAddress + ") no DH container\n");
            csrClientListener.accept(pSrcAddress);
            removeConnection(pSrcAddress);
            return;
        }

        try
        {
            decyptGen.setRemotePublicKey2(clientPublic);
        }
        catch (Exception e)
        {
            GTLog.logTagged(12, TAG, "processCSRResp(" + pSrcAddress + ") DH Container failed with exception: " + e.getMessage());
            csrClientListener.accept(pSrcAddress);
            removeConnection(pSrcAddress);
            return ;
        }

        byte[] derived = decyptGen.getDerivedKey();
        byte[] securePackageBytes = securePackage;

        // A null result means the package did not decrypt.
        byte[] decrypted = decyptGen.decryptDataUsingDerivedKey(securePackageBytes, derived);
        String jsonText = null;
        if(null == decrypted)
        {
            GTLog.logTagged(12, TAG, "processCSRResp(" + pSrcAddress + ") failed to decrypt secure package\n");
            csrClientListener.accept(pSrcAddress);
            removeConnection(pSrcAddress);
            return;
        }
        else
        {
            jsonText = new String(decrypted);
            try
            {
                // The JSON needs code and certificate. A missing key sends the outcome to the
                // catch below.
                JSONObject jsonObj = new JSONObject(jsonText);
                int code = jsonObj.getInt("code");
                String certificate = jsonObj.getString("certificate");
                // The listener receives only the source address.
                csrClientListener.accept(pSrcAddress);
            }
            catch (JSONException ex)
            {
                GTLog.logTagged(12, TAG, "extractAuthKey(): exception extracting CSR: " + ex.getMessage() + "\n");
                csrClientListener.accept(pSrcAddress);
            }
        }
        // Reached after any decrypted package, parsed or not.
        removeConnection(pSrcAddress);
    }

    /**
     * Drops any connection for the address, then sends the code, message and request ID to the
     * client listener. This requires clientListener to be set.
     */
    private void onConnectionResponseError(String pSrcAddress,
                                           int pErrorCode,
                                           String pErrorMessage,
                                           String pRequestID)
    {
        GTLog.logTagged(12, TAG, "onReceivedConRespConnectionError(" + pSrcAddress + ") \n");
        // The lookup also resolves service-name variants, so an address with or without the
        // default service suffix finds the connection.
        IccConnection existingconn = getConnectionForApp(pSrcAddress);

        if (existingconn != null)
        {
            removeConnection(pSrcAddress);
        }
        // Sent after removal, so the listener never sees a half-open connection for this address.
        clientListener.sendIntentWithData(pSrcAddress, pErrorCode, pErrorMessage, pRequestID);
    }

    /**
     * Sets the state under stateLock and posts one update task per registered listener. A failed
     * post is logged, and the remaining listeners are still notified.
     */
    public final void setManagerState(int pState)
    {
        GTLog.logTagged(16, TAG, " setIccManagerState() IN\n");
        synchronized (stateLock)
        {
            // The same object is shared by every task, so a listener reads whatever state it holds
            // when its task runs.
            managerState.setState(pState);

            // Iterated under stateLock, so the set cannot change while tasks are created.
            for (IccManagerListener l : stateListeners) {
                IccManagerStateUpdateTask t = new IccManagerStateUpdateTask(l, managerState);

                Message m = Message.obtain();
                m.obj = t;
                try {
                    // Posting goes through the service queue, so listeners run on that side rather
                    // than on this thread.
                    messenger.send(m);
                } catch (RemoteException re) {
                    GTLog.logTagged(12, TAG, "setIccManagerState Queuing updateState TaskSending Exception: "
                                    + re.toString()
                                    + "\n");
                }
            }
        }
        GTLog.logTagged(16, TAG, " setIccManagerState() OUT\n");
    }

    /**
     * Returns the shared object, not a snapshot, so later state changes are visible through it.
     */
    public final IccManagerState getManagerState()
    {
        GTLog.logTagged(16, TAG, " getIccManagerState() IN\n");
        synchronized (stateLock)
        {
            GTLog.logTagged(16, TAG, " getIccManagerState() OUT\n");
            return managerState;
        }
    }

    /**
     * Adding an existing listener leaves a single entry in the set.
     */
    public final void addStateListener(IccManagerListener listener)
    {
        GTLog.logTagged(16, TAG, " addIccManagerStateListener() IN\n");
        synchronized (stateLock)
        {
            stateListeners.add(listener);
        }
        GTLog.logTagged(16, TAG, " addIccManagerStateListener() OUT\n");
    }


    public final void removeStateListener(IccManagerListener listener)
    {
        GTLog.logTagged(16, TAG, " removeIccManagerStateListener() IN\n");
        synchronized (stateLock)
        {
            stateListeners.remove(listener);
        }
        GTLog.logTagged(16, TAG, " removeIccManagerStateListener() OUT\n");
    }

    /**
     * Read under stateLock, so the answer is consistent with a concurrent add or remove.
     */
    public final boolean checkStateListener(IccManagerListener listener)
    {
        boolean bContains = false;
        GTLog.logTagged(16, TAG, " checkStateListener() IN\n");
        synchronized (stateLock)
        {
            bContains = stateListeners.contains(listener);
        }
        GTLog.logTagged(16, TAG, " checkStateListener() OUT\n");

        return bContains;
    }

    /**
     * Passes the intent to the state monitor, which needs to have been set.
     */
    public final synchronized void handleIntent(
            Intent pIntent, ComponentName pMd2Activity)
    {
        stateMonitor.handleIntent(pIntent, pMd2Activity);
    }

    /**
     * Main dispatcher for side-channel commands. It marks the manager busy with state 2, runs the
     * command handler, logs any Throwable, and in finally chooses the next state from whether the
     * command was handled and whether the state monitor is running. It returns false only when a
     * connect request was left to the version listener.
     */
    public final synchronized boolean onSideChannelData(String pAddress, String pApplication,
                                           String pService, IccVersion pVersion,
                                           IccMessageType pCommand, Map<String, Object> pMessageBody,
                                           IccFlags flags)
    {
        // A null state becomes default flags, so handlers never see null.
        if(flags == null)
        {
            flags = new IccFlags();
            GTLog.logTagged(13, TAG, "onSideChannelData() - containerState is null\n");
        }

        // false only when a connection request was not processed
        boolean handled = true;
        // set by inter-device commands that end in the foreground state
        boolean forceUpdate = false;

        GTLog.logTagged(16, TAG, "onSideChannelData(annotations.size=" + pMessageBody.size() + ") IN\n");

        // Set before dispatch so that listeners learn of incoming work even when a handler throws.
        setManagerState(2);

        try
        {
            // A non-legacy version is only logged, and handled stays true, so the finally block
            // still updates the state.
            if(IccIntents.isLegacyVersion(pVersion) == false)
            {
                GTLog.logTagged(12, TAG, "onSideChannelData() - incorrect version: " + pVersion + "\n");
            }
            else
            {
                GTLog.logTagged(14, TAG, "onSideChannelData() received: " + pCommand + "<=" + pApplication + " \n");

                switch(pCommand)
                {
                    case CON_REQ:
                    {
                        // processConReq may throw RuntimeException when no server listener is set.
                        // The catch below logs it.
                        handled = processConReq(pAddress, pApplication, pService, pMessageBody, pVersion,
                                flags);

                        // This branch also runs inside the legacy-version check, so onVersion is
                        // the branch taken.
                        if(!handled)
                        {
                            if(IccIntents.isLegacyVersion(pVersion))
                            {
                                versionListener.onVersion(pVersion);
                            }
                            else
                            {
                                GTLog.logTagged(12, TAG, "onSideChannelData() unknown version not executing FRONT\n");
                            }
                        }
                        break;
                    }
                    // The connect response has no return value, so handled stays true.
                    case CON_RESP:
                    {
                        processConResp(pAddress, pApplication, pMessageBody, pVersion);
                        break;
                    }
                    case STREAM_PUSH:
                    {
                        // A failed stream push is followed by a connect request, so the two sides
                        // fall back to a full handshake.
                        boolean streamAlls = processStreamPush(pAddress, pApplication, pService, pVersion, pMessageBody, flags);
                        if (!streamAlls)
                        {
                            // A plain socket request: connect true, authorize false.
                            Map<String, Object> conreq = new HashMap<>(4);
                            conreq.put("connect", true);
                            conreq.put("authorize", false);
                            // No foreground check and pRemoveIfFail false, with a fixed request
                            // ID. An ICCException here is caught by the catch below.
                            sendRequest(pApplication, true, false, false, conreq, IccMessageType.CON_REQ, "Forced_reconnection_ID" , false , null);
                        }
                        break;
                    }
                    // A FRONT from a legacy version goes to the version listener; the finally
                    // block then sets state 5 when the monitor is running.
                    case FRONT: {
                        if(IccIntents.isLegacyVersion(pVersion))
                        {
                            versionListener.onVersion(pVersion);
                        }
                        else
                        {
                            GTLog.logTagged(12, TAG, "onSideChannelData() unknown version not executing FRONT\n");
                        }
                        break;
                    }
                    // Only logged. Nothing waits for this command.
                    case FRONT_RESP: {
                        GTLog.logTagged(14, TAG, "Received FRONT_RESP command\n");
                        break;
                    }
                    case ACT_REQ: {
                        processActReq(pAddress, pApplication, pService, pMessageBody, pVersion);
                        break;
                    }
                    case ACT_RESP: {
                        processActResp(pAddress, pApplication, pService, pMessageBody, pVersion);
                        break;
                    }
                    case CSR_REQ: {
                        processCsrReq(pAddress, pApplication, pService, pMessageBody, pVersion);
                        break;
                    }
                    // The version listener is also called after a CSR response, following
                    // processCsrResp.
                    case CSR_RESP: {
                        processCsrResp(pAddress, pApplication, pService, pMessageBody, pVersion);
                        if(IccIntents.isLegacyVersion(pVersion))
                        {
                            versionListener.onVersion(pVersion);
                        }
                        break;
                    }
                    // The processor's result is ignored, so handled stays true.
                    case REAUTH_REQ: {
                        processReauthReq(pAddress, pApplication, pService, pMessageBody, pVersion);
                        break;
                    }
                    // Error commands are reported under the application, not the address.
                    case ERROR: {
                        processErrorResponse(pApplication, pService, pMessageBody);
                        break;
                    }
                    // Acted on only for inter-device addresses. forceUpdate makes the finally
                    // block choose state 5 when the monitor is running.
                    case INTER_DEVICE_CON_REQ: {
                        if(InterDeviceUtils.isInterDeviceAddress(pAddress))
                        {
                            interDeviceManager.processConReq2(serverAuthDelegate, pAddress, pApplication, pService, pMessageBody);
                            forceUpdate = true;
                        }
                        break;
                    }
                    // Uses the client auth delegate, while the inter-device connect request uses
                    // the server one.
                    case INTER_DEVICE_CON_RESP: {
                        if(InterDeviceUtils.isInterDeviceAddress(pAddress))
                            interDeviceManager.processConResp2(clientAuthDelegate, pAddress, pMessageBody);
                        break;
                    }
                    // Unlike the connect request, this command forces the update without checking
                    // the address.
                    case INTER_DEVICE_ACT: {
                        forceUpdate = true;
                        interDeviceManager.processSubContainerActivation3(pAddress, pApplication, pMessageBody);
                        break;
                    }
                    case INTER_DEVICE_CONTROL: {
                        interDeviceManager.handleIntentControlMessage(pMessageBody);
                        break;
                    }
                    // REAUTH_RESP goes to processMigrationReq, which hands it to
                    // ReauthResponseHandler.
                    case REAUTH_RESP: {
                        processMigrationReq(pAddress, pMessageBody, pVersion);
                        break;
                    }

                    // Unknown commands are logged, and handled stays true.
                    default: {
                        GTLog.logTagged(12 , TAG , "onSideChannelData() unknown command: " + pCommand + "\n");
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Any Throwable is swallowed after logging its stack trace, so the state update below
            // still runs and the method returns normally.
            GTLog.logTagged(12 , TAG , "onSideChannelData() exception\n");
            StackTraceElement[] elements = t.getStackTrace();
            for (StackTraceElement e : elements)
            {
                GTLog.logTagged(12 , TAG , e + "\n");
            }
        }
        finally
        {
            // With a running monitor, the state becomes 5 after FRONT or a forced inter-device
            // command and 0 otherwise.
            if(handled == true && stateMonitor.isRunning())
            {
                GTLog.logTagged(14, TAG , "onSideChannelData() Updating state\n");

                if(pCommand == IccMessageType.FRONT || forceUpdate == true)
                {
                    setManagerState(5);
                }
                else
                {
                    setManagerState(0);
                }
            }
            else if(handled == true)
            {
                // With no running monitor, the state becomes 1, and the monitor is started unless
                // it has been suspended.
                setManagerState(1);
                if(!stateMonitor.isSuspended() && !stateMonitor.isRunning())
                {
                    stateMonitor.start();
                }
            }
            else
            {
                // An unhandled connect request sets state 5.
                setManagerState(5);
            }
        }

        GTLog.logTagged(16, TAG, "onSideChannelData() OUT\n");

        // false only when processConReq returned false.
        return handled;
    }

    /**
     * Builds the connect and authorize flags into the annotation map and sends a CON_REQ with
     * pRemoveIfFail true, so a background failure also drops the connection and the matching
     * parked request.
     */
    public final void sendConnectRequest(String pAddress, boolean pConnect,
                                  boolean pAuthorize, boolean pAbortIfNoForegroundPriviledge, String pRequestID, AppInstallStatus installStatus)
            throws ICCException
    {
        Map<String, Object> conreq = new HashMap<>(4);
        conreq.put("connect", pConnect);
        conreq.put("authorize", pAuthorize);
        sendRequest(pAddress, pConnect, pAuthorize, pAbortIfNoForegroundPriviledge, conreq, IccMessageType.CON_REQ , pRequestID, installStatus);
    }

    /**
     * Sends an ACT_REQ with authorize true, a foreground requirement and no request ID. The peer's
     * processActReq reads these five keys.
     */
    public final void sendActivationRequest(String pAddress,
                              String appID, String appName,
                              String appVersion, String appLocalAddress,
                              String nonce) throws ICCException
    {
        Map<String, Object> actreq = new HashMap<>(5);
        actreq.put("appID", appID);
        actreq.put("appName", appName);
        actreq.put("appVersion", appVersion);
        actreq.put("appLocalAddress", appLocalAddress);
        actreq.put("nonce", nonce);
        // The installStatus is null, so the target is resolved through the side channel.
        sendRequest(pAddress, false, true, true, actreq, IccMessageType.ACT_REQ, null, null);
    }

    /**
     * Sends a CSR_REQ with the same flags as the activation request. The keys are the ones
     * processCsrReq reads.
     */
    public final void sendCsrRequest(String pAddress, String appID, String appName,
                                           String appVersion, String appLocalAddress,
                                           String reqCsr, String upn, String csrToken) throws ICCException
    {
        Map<String, Object> csrreq = new HashMap<>(7);
        csrreq.put("appID", appID);
        csrreq.put("appName", appName);
        csrreq.put("appVersion", appVersion);
        csrreq.put("appLocalAddress", appLocalAddress);
        csrreq.put("reqcsr", reqCsr);
        csrreq.put("upn", upn);
        csrreq.put("csrtoken", csrToken);
        sendRequest(pAddress, false, true, true, csrreq, IccMessageType.CSR_REQ, null, null);
    }

    /**
     * Encrypts the activation result with the container stored under pAddress by processActReq,
     * and sends it with this side's public key as ACT_RESP. Null provID or pin become empty
     * strings; for example, code 507 is sent as {"code":507,"provID":"","pin":""}.
     */
    public final void sendActResponse(String pAddress, int pCode, String pProvID, String pPin) throws ICCException
    {
        GTLog.logTagged(16, TAG, "sendActResponse(" + pAddress + ") IN **************************\n");
        // A missing container, for instance when pAddress differs from the application name
        // processActReq used, throws SERVICES_GENERAL.
        GTContainerCrypto generator = containerCryptos.get(pAddress);
        if(null == generator)
        {
            GTLog.logTagged(12, TAG, "sendActResponse( " + pAddress + " ) OUT: No DH container found\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_GENERAL, "No DH container found");
        }
        String jsonStr = null;
        try
        {
            JSONObject json = new JSONObject();
            json.put("code", pCode);
            if (null == pProvID)
            {
                pProvID = "";
            }
            json.put("provID", pProvID);
            if (null == pPin)
            {
                pPin = "";
            }
            json.put("pin", pPin);
            jsonStr = json.toString();
        }
        catch (JSONException e)
        {
            GTLog.logTagged(12,  TAG , "sendActResponse(): JSON exception: " + e.getMessage() + "\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_GENERAL, e.getMessage());
        }
        // The platform default charset is used for the bytes, and the receiver decodes them with
        // new String.
        byte[] packageData = jsonStr.getBytes();
        byte[] derived = generator.getDerivedKey();
        byte[] encrypted = generator.encryptDataUsingDerivedKey(packageData, derived);
        byte[] clientPublic = generator.getPublicKey();

        // construct connect data
        Map<String, Object> actresp = new HashMap<>(4);
        actresp.put("clientPublic", clientPublic);
        actresp.put("securePackage", encrypted);
        // Sent with the foreground requirement, so a background app drops the connection instead
        // of sending, without any exception.
        sendResponse(pAddress, actresp, IccMessageType.ACT_RESP, true, null);
        GTLog.logTagged(16, TAG, "sendActResponse(" + pAddress + ") OUT ++++++++++++++++++++++++++\n");
    }

    /**
     * Same steps as sendActResponse, with a certificate instead of provID and pin. A null
     * certificate is sent as an empty string.
     */
    public final void sendCsrResponse(String pAddress, int pCode, String pCertificate) throws ICCException
    {
        GTLog.logTagged(16, TAG, "sendCSRResponse(" + pAddress + ") IN **************************\n");
        GTContainerCrypto generator = containerCryptos.get(pAddress);
        if(null == generator)
        {
            GTLog.logTagged(12, TAG, "sendCSRResponse( " + pAddress + " ) OUT: No DH container found\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_GENERAL, "No DH container found");
        }
        String jsonStr = null;
        try
        {
            JSONObject json = new JSONObject();
            json.put("code", pCode);
            if (null == pCertificate)
            {
                pCertificate = "";
            }
            json.put("certificate", pCertificate);
            jsonStr = json.toString();
        }
        catch (JSONException e)
        {
            GTLog.logTagged(12,  TAG , "sendCSRResponse(): JSON exception: " + e.getMessage() + "\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_GENERAL, e.getMessage());
        }
        byte[] packageData = jsonStr.getBytes();
        byte[] derived = generator.getDerivedKey();
        byte[] encrypted = generator.encryptDataUsingDerivedKey(packageData, derived);
        byte[] clientPublic = generator.getPublicKey();

        // construct connect data
        Map<String, Object> csrresp = new HashMap<>(4);
        csrresp.put("clientPublic", clientPublic);
        csrresp.put("securePackage", encrypted);
        // Same foreground rule as the activation response.
        sendResponse(pAddress, csrresp, IccMessageType.CSR_RESP, true, null);
        GTLog.logTagged(16, TAG, "sendCSRResponse(" + pAddress + ") OUT ++++++++++++++++++++++++++\n");
    }
    /**
     * A null request is ignored. Otherwise the request gets this manager before sending, so it can
     * reach the shared send methods.
     */
    public final void sendReauthRequest(ReauthRequest pRequest) throws ICCException
    {
        if(pRequest == null)
        {
            return;
        }

        pRequest.setContainer(this);
        pRequest.send();
    }
    /**
     * A null responder is ignored. Otherwise the responder gets this manager before it processes.
     */
    public final void processReauthResponder(ReauthResponder pResponder) throws ICCException
    {
        if(pResponder == null)
        {
            return;
        }

        pResponder.setContainer(this);
        pResponder.processReauth();
    }

    /**
     * Convenience overload: pRemoveIfFail is true.
     */
    public final void sendRequest(String pAddress, boolean pConnect,
                                  boolean pAuthorize, boolean pAbortIfNoForegroundPriviledge, Map<String, Object>annotationsMap,
                                  IccMessageType pCommand, String pRequestID , AppInstallStatus installStatus) throws ICCException
    {
        sendRequest(pAddress, pConnect, pAuthorize, pAbortIfNoForegroundPriviledge, annotationsMap, pCommand, pRequestID , true, installStatus);
    }

    /**
     * Applies the foreground gate, checks that the service is bound and the target installed,
     * marks the manager as sending with state 3, then either processes an inter-device request
     * directly or posts a RequestSendTask.
     */
    public final void sendRequest(String pAddress, boolean pConnect,
                                  boolean pAuthorize, boolean pAbortIfNoForegroundPriviledge, Map<String, Object>annotationsMap, IccMessageType pCommand, String pRequestID,
                                  boolean pRemoveIfFail, AppInstallStatus installStatus) throws ICCException
    {
        /* the foreground check is skipped for inter-device auth requests and when not requested */
        if(!(InterDeviceUtils.isInterDeviceAddress(pAddress) && pAuthorize) &&
                pAbortIfNoForegroundPriviledge)
        {
            // RuntimeChecks is asked first. The gate's own view is used only when it reports
            // background.
            boolean isFront = RuntimeChecks.isAppInForeground();

            // Only the background case gets the second check.
            if(!isFront)
            {
                // A true here overrides the first check.
                isFront = isForeground();

                // foreground to true on recheck, when previously false and now true
                if(isFront == true)
                {
                    GTLog.logTagged(13 , TAG , "Assume foreground on recheck \n");
                }
            }

            // In the background nothing is sent, and SERVICES_SENDING_APP_IN_BACKGROUND is thrown
            // after the optional cleanup.
            if(!isFront) {
                // in background, cannot send any requests
                if (pRemoveIfFail) {
                    GTLog.logTagged(14, TAG, "In Background so not sending Auth Request\n");

                    // The connection is removed because its handshake cannot complete from the
                    // background.
                    if (getConnectionForApp(pAddress) != null) {
                        GTLog.logTagged(16, TAG, "Remove connection\n");
                        removeConnection(pAddress);
                    }

                    // Locked on the instance, like the other changes to the pending lists.
                    synchronized (this) {
                        int index = -1;
                        int count = pendingRequests.size();
                        for (int i = 0; i < count; i++) {
                            GTLog.logTagged(16, TAG, "Remove dead request\n");

                            PendingRequest item = pendingRequests.get(i);
                            // Only an entry with both the same application and the same non-null
                            // request ID is removed, and only the first. For example, entries (a,
                            // "a_r_1") and (a, "a_r_2") with ID "a_r_2" remove the second.
                            if (pAddress.equals(item.application)) {
                                // match type
                                if (pRequestID != null && pRequestID.equals(item.requestId)) {
                                    index = i;
                                    GTLog.logTagged(16, TAG, "Removed: " + pRequestID + "\n");
                                    break;
                                }
                            }
                        }

                        /* remove the dead request */
                        if (index != -1) {
                            // Removed after the loop, so the index stays valid while iterating.
                            pendingRequests.remove(index);
                        }
                    }
                }
                GTLog.logTagged(12, TAG, "sendRequestUsingV2( " + pAddress + " ) OUT: sending application in background\n\n");
                // Callers such as sendReplyTo and QueueProcessor treat this code as a cue to retry
                // a FRONT later.
                throw new ICCException(ICCException.ErrorCode.SERVICES_SENDING_APP_IN_BACKGROUND, "sending application in background\n");
            }
        }

        // Only logged, and the null side channel is passed into the task.
        if(sideChannel == null)
        {
            GTLog.logTagged(12, TAG, "sendRequestUsingV2( " + pAddress + " ) OUT: wrong config, side channel not set\n");
        }

        // Unbound means no messenger, so nothing could be posted.
        if(!bound)
        {
            GTLog.logTagged(12, TAG, "sendRequestUsingV2( " + pAddress + " ) OUT: wrong config, service not bound\n\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_GENERAL, "wrong config, service not bound\n");
        }
        // The install status given by the caller is used as is. Otherwise the side channel
        // resolves it, and it is dereferenced without a null check.
        AppInstallStatus target=null;
        if(installStatus == null)
            target = SideChannelSender.getSideChannelTarget(pAddress);
        else
            target = installStatus;
        // A target that no installed app handles throws SERVICES_APP_NOT_FOUND.
        if(!(target.isInstalled()))
        {
            String message = "IccManager::sendRequestUsingV2: cannot open the URL resource for custom scheme: " + pAddress + ".sc2 Ensure that an application is installed that responds to the custom URL scheme.\n";
            GTLog.logTagged(12, TAG, "sendRequestUsingV2( " + pAddress + " ) OUT: " +message+ "\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_APP_NOT_FOUND, message);
        }

        GTLog.logTagged(16, TAG, "sendRequestUsingV2( " + pAddress + " ) : sending \n" );
        // mark the manager as sending

        setManagerState(3);

        // Assigned only on the local path.
        RequestSendTask task;

        Message m = Message.obtain();

        // Inter-device sends are done by the inter-device manager. On this path the Message posted
        // below carries no task object.
        if(InterDeviceUtils.isInterDeviceAddress(pAddress))
        {
            // The package name comes from the resolved install status, not the raw address.
            interDeviceManager.processSendRequest2(target.getPackageName(), pCommand,
                pConnect, pAuthorize, annotationsMap, clientAuthDelegate);
        }
        else
        {
            /** send iccrequest to iccservice for async execution**/
            task = new RequestSendTask(target, pCommand, pRequestID, pConnect, pAuthorize, annotationsMap, sideChannel, clientListener, clientAuthDelegate, callbackHandler);
            // The service side reads the task from msg.obj.
            m.obj = task;
        }
        try {
            // Posting failure resets the state to 0 and throws SERVICES_GENERAL.
            messenger.send(m);
        } catch (RemoteException re) {
            setManagerState(0);
            GTLog.logTagged(12, TAG, "sendRequestUsingV2( " + pAddress + " ) Sending Exception: "
                    + re.toString()+"\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_GENERAL);
        }
    }
    /**
     * Like sendRequest, but the foreground check always runs and a background app returns without
     * an exception; the connection is dropped only when pAbortIfNoForegroundPriviledge is set.
     * Otherwise it posts a ResponseSendTask addressed to IccActivity.
     */
    public final void sendResponse(String pAddress, Map<String, Object>annotationsMap, IccMessageType pCommand, boolean pAbortIfNoForegroundPriviledge, AppInstallStatus installStatus) throws ICCException
    {
        // The same two-step foreground check as sendRequest.
        boolean isFront = RuntimeChecks.isAppInForeground();

        if(!isFront)
        {
            isFront = isForeground();

            // foreground to true on recheck, when previously false and now true
            if(isFront == true) {
                GTLog.logTagged(13 , TAG , "Assume foreground on recheck \n");
            }
        }

        if(!(isFront))
        {
            // in background, nothing is sent
            if (pAbortIfNoForegroundPriviledge)
            {
                GTLog.logTagged(14 , TAG , "In Background so not sending Response\n");

                // Dropped so that a half-finished exchange does not stay registered.
                if (getConnectionForApp(pAddress)!= null)
                {
                    GTLog.logTagged(16, TAG, "Remove connection\n");
                    removeConnection(pAddress);
                }
            }
            // Returns quietly in every background case, whatever the flag.
            return;
        }

        // Only logged, as in sendRequest.
        if(sideChannel == null)
        {
            GTLog.logTagged(12 , TAG , "sendResponseUsingV2( " + pAddress + " ) OUT: wrong config, side channel not set\n");
        }

        // Unbound throws SERVICES_GENERAL.
        if(!bound)
        {
            GTLog.logTagged(12 , TAG , "sendResponseUsingV2( " + pAddress + " ) OUT: wrong config, service not bound\n\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_GENERAL, "wrong config, service not bound\n");
        }
        AppInstallStatus target=null;
        // The caller's install status is used as is; otherwise it is resolved through the side
        // channel.
        if(installStatus == null)
            target = SideChannelSender.getSideChannelTarget(pAddress);
        else
            target = installStatus;
        if(!(target.isInstalled()))
        {
            String message = "IccManager::sendResponseUsingV2: cannot open the URL resource for custom scheme: " + pAddress + ".sc2 Ensure that an application is installed that responds to the custom URL scheme.\n";
            GTLog.logTagged(12, TAG, "sendResponseUsingV2( " + pAddress + " ) OUT: " +message+ "\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_APP_NOT_FOUND, message);
        }

        GTLog.logTagged(16, TAG, "sendResponseUsingV2( " + pAddress + " ) : sending \n" );

        // Changes the install status object itself, including one passed in by the caller.
        target.setActivityName(IccActivity.class.getName());

        // mark the manager as sending

        setManagerState(3);

        // The response task carries no request ID, connect or authorize flags, unlike
        // RequestSendTask.
        ResponseSendTask task = new ResponseSendTask(target, pCommand, annotationsMap, sideChannel, callbackHandler);

        Message m = Message.obtain();
        m.obj = task;
        try
        {
            // A failure resets the state to 0 and throws SERVICES_GENERAL.
            messenger.send(m);
        }
        catch(RemoteException re)
        {
            setManagerState(0);
            GTLog.logTagged(12 , TAG , "sendResponseUsingV2( " + pAddress + " ) Sending Exception: " + re.toString() + "\n");
            throw new ICCException(ICCException.ErrorCode.SERVICES_GENERAL);
        }
    }

    /**
     * Asks the client or server listener to check a detached signature before attachment data is
     * sent. The override flag is passed on unchanged.
     */
    final boolean onReadyToSendAttachment(byte[] pSignature, IccIntValue pSignatureLength, String pHashAlgorithm, IccIntValue pFlags, boolean pIsClient, boolean pOverride, String pRequestID)
    {
        GTLog.logTagged(16, TAG, "onReadyToSendAttachmentData requestID: " + pRequestID + "\n");

        // Serialized on dataLock, separate from the attachment callbacks.
        synchronized (dataLock)
        {
            if(pIsClient)
            {
                return clientListener.verifyDetached(pSignature, pSignatureLength, pHashAlgorithm, pFlags, pOverride);
            }
            else
            {
                return serverListener.verifyBytesDetailed(pSignature, pSignatureLength, pHashAlgorithm, pFlags, pOverride);
            }
        }
    }

    /**
     * Routes a status code for the connection to the client or server listener under
     * attachmentLock.
     */
    final void notifyConnectionStatus(IccConnection pConnection, int pStatus, boolean pIsClient, String pTag)
    {
        // Shared with the other attachment and message callbacks, so their listener calls never
        // overlap.
        synchronized (attachmentLock)
        {
            if(pIsClient)
            {
                clientListener.sendIntent(pConnection.getConnectionName(), pStatus, pTag);
            }
            else
            {
                serverListener.notifyIntResult(pConnection.getConnectionName(), pStatus, pTag);
            }
        }
    }

    /**
     * Routes a numeric event with its application and request ID to the chosen listener.
     */
    final void notifyConnectionEvent(IccConnection pConnection, String pApplication, long pEvent, boolean pIsClient, String pRequestID)
    {
        synchronized (attachmentLock)
        {
            if(pIsClient)
            {
                clientListener.sendLong(pConnection.getConnectionName(), pApplication, pEvent, pRequestID);
            }
            else
            {
                serverListener.notifyLongResult(pConnection.getConnectionName(), pApplication, pEvent, pRequestID);
            }
        }
    }

    /**
     * Gives received attachment data to the chosen listener for checking. The listener's result is
     * returned.
     */
    final boolean onReceiveAttachmentData(byte[] pData, String pFormat, boolean pEncrypted, int pStreamFlags, boolean pIsClient, String pRequestID)
    {
        synchronized (attachmentLock)
        {
            GTLog.logTagged(16, TAG, "onReceiveAttachmentData requestID: " + pRequestID + "\n");
            if(pIsClient)
            {
                return clientListener.verifySignature(pData, pStreamFlags, pFormat, pEncrypted);
            }
            else
            {
                return serverListener.verifyBytes(pData, pStreamFlags, pFormat, pEncrypted);
            }
        }
    }

    /**
     * Parses an incoming message into holders and classifies it: an error code makes an error
     * bundle for the client listener, an action makes a request for the server listener, and
     * anything else is a response for the client listener. The connection's received attachments
     * go along.
     */
    public final void onReceiveMessage(IccConnection pConnection, String pRequestor)
    {
        synchronized (attachmentLock)
        {
            GTLog.logTagged(16, TAG, "onReceiveMessage() IN\n");

            // Each holder starts at a default that means "not present".
            IccValueHolder<String> requestID = new IccValueHolder<>(null);
            IccValueHolder<String> action = new IccValueHolder<>(null);
            // Integer.MIN_VALUE marks the absence of an error code, so any code the parser sets,
            // including 0, makes the message an error.
            IccValueHolder<Integer> errCode = new IccValueHolder<>(Integer.MIN_VALUE);
            IccValueHolder<Boolean> customErr = new IccValueHolder<>(true);
            IccValueHolder<Object> payload = new IccValueHolder<>(null);
            IccValueHolder<String> srcApp = new IccValueHolder<>(null);
            IccValueHolder<String> srcService = new IccValueHolder<>(null);
            IccValueHolder<String> errMsg = new IccValueHolder<>(null);

            // process and interpret the properties of the message object
            try
            {
                // A parse failure is logged, and the holders keep whatever was set before the
                // failure. A message with no error code and no action is treated as a response.
                IccJsonMessageCodec.parseMessageObject(pRequestor, action , requestID , srcApp , errMsg , srcService, payload, errCode, customErr);
            }
            catch (JSONException jsone)
            {
                GTLog.logTagged(12 , TAG , "onReceiveMessage() caught JSONException in parsing: " + jsone.getMessage() + "\n");
            }

            // Checked first, so an error message that also carries an action still goes to the
            // client listener as an error.
            if(errCode.getValue() != Integer.MIN_VALUE)
            {
                //It is an Error message!
                GTLog.logTagged(12 , TAG , "onReceiveMessage() error received\n");
                Bundle bnd = new Bundle();
                Serializable bndle = null;

                // A payload that cannot be made Serializable becomes null and is left out of the
                // bundle.
                bndle = IccHelper.toSerializable(payload);
                Integer errorCode = errCode.getValue();
                Boolean isCustomErr = customErr.getValue();

                // This layout matches what sendReplyTo reads and what sendLocalError builds, so
                // error bundles look the same from every source.
                bnd.putString("GDServicesBundleTypeKey", "GDBundleTypeError");
                bnd.putString("GDServicesErrorMessageKey", errMsg.getValue());
                bnd.putSerializable("GDBundleErrorCode", errorCode);
                bnd.putSerializable("GDBundleCustomError", isCustomErr);

                if(bndle != null)
                    bnd.putSerializable("GDBundlePayLoad", bndle);

                // The request ID may be null when the message carried none.
                clientListener.sendBundle(pConnection.getConnectionName(), bnd, pConnection.getReceivedAttachments(), requestID.getValue() ); // could be null but passing it anyhow
            }
            else if(action.getValue() != null)
            {
                // message is from a client to a service
                GTLog.logTagged(16 , TAG , "onReceiveMessage() service request received\n");
                // A null bundle tells the server listener the request had no payload.
                Bundle bundle;
                Serializable serializableValue = IccHelper.toSerializable(payload);

                if(null != serializableValue)
                {
                    bundle = new Bundle();
                    bundle.putString("GDServicesBundleTypeKey", "GDBundleTypeObject");
                    bundle.putSerializable("GDBundlePayLoad", serializableValue);
                }
                else
                {
                    bundle = null;
                }
                // Includes the requesting application and service, so the server listener can
                // address its reply.
                serverListener.notifyFull(pConnection.getConnectionName(), action.getValue(), srcApp.getValue(), srcService.getValue(), bundle, pConnection.getReceivedAttachments(), requestID.getValue());
            }
            else
            {
                // message is from a service to a client
                GTLog.logTagged(16 , TAG , "onReceiveMessage() service client response received\n");
                // The same bundle layout as the request path, with a null bundle when there is no
                // payload.
                Bundle bnd;
                Serializable bndle = IccHelper.toSerializable(payload);

                if(bndle != null)
                {
                    bnd = new Bundle();
                    bnd.putString("GDServicesBundleTypeKey", "GDBundleTypeObject");
                    bnd.putSerializable("GDBundlePayLoad", bndle);
                }
                else
                {
                    bnd = null;
                }
                // Responses go to the client listener under the connection name.
                clientListener.sendBundle(pConnection.getConnectionName(), bnd,  pConnection.getReceivedAttachments(), requestID.getValue() );
            }
            GTLog.logTagged(16 , TAG , "onReceiveMessage() OUT\n");
        }
    }

    /**
     * Null on either side gives false. For example, 5 and 5 give true, and null and null give
     * false.
     */
    public static boolean integersEqual(Integer pLeft, Integer pRight)
    {
        return (pLeft != null && pRight != null) && (pLeft.intValue() == pRight.intValue());
    }


    /**
     * Creates and starts the IccService once, takes its Messenger and marks the manager bound. A
     * second call on a bound manager throws.
     */
    private void bindIccService()
    {
        GTLog.logTagged(16 , TAG , "IccManager.instigateServiceBinding() IN:\n");
        // The constructor is the only caller, so this fires only if binding is triggered twice on
        // one instance.
        if(bound)
        {
            GTLog.logTagged(12 , TAG , "IccManager.instigateServiceBinding() - called when already bound.\n");
            throw new RuntimeException("instigateServiceBinding() called when already bound");
        }

        GTLog.logTagged(16 , TAG , "IccManager.instigateServiceBinding() starting...\n");
        // An existing service connection is kept, and in that case bound stays unchanged.
        if(serviceConnection == null)
        {
            serviceConnection = new IccService();
            serviceConnection.startService();
            // Copied once, and all later posts use this reference.
            messenger = serviceConnection.messenger;
            bound = true;
        }
        GTLog.logTagged(16 , TAG , "IccManager.instigateServiceBinding() ...bound\n");
        GTLog.logTagged(16, TAG, "IccManager.instigateServiceBinding() OUT\n");
    }

    /**
     * Synchronized, so adding does not race with QueueProcessor's copy or its removeAll.
     */
    private synchronized void addPendingRequest(final PendingRequest pRequest)
    {
        pendingRequests.add(pRequest);
    }

    /**
     * Removes every parked request whose application name contains pSrcService, or is contained in
     * it. For example, "p.q" removes requests for "p.q/Svc", and "p.q/Svc" removes requests for
     * "p.q".
     */
    private synchronized void removePendingRequests(final String pSrcService)
    {
        Iterator<PendingRequest> iterator = pendingRequests.iterator();
        PendingRequest pendingRequest = null;

        while(iterator.hasNext())
        {
            pendingRequest = iterator.next();
            // Substring matching in both directions, so a short name can also match unrelated
            // longer names that contain it.
            if(pendingRequest.application.contains(pSrcService) || pSrcService.contains(pendingRequest.application))
                iterator.remove();
        }
    }

    /**
     * Synchronized like addPendingRequest.
     */
    private synchronized void addPendingResponse(final PendingResponse pResponse)
    {
        pendingResponses.add(pResponse);
    }

    /**
     * Finds a connection by exact name first, then through the default service names. For example,
     * with a default service "SVC", a name "p.qSVC" falls back to "p.q", and a name "p.q" falls
     * back to "p.qSVC". Returns null when no form is registered.
     */
    public static IccConnection getConnectionForApp(String pApplication)
    {
        // here, the client service is a full service name but the server service name may just be
        // app.service

        GTLog.logTagged(16 , TAG , "IccManager.connectionForApp IN: Application: " + pApplication + "\n");
        IccConnection result = null;

        // A null name returns null without touching the registry.
        if(pApplication == null)
        {
            GTLog.logTagged(13 , TAG , "IccManager.connectionForApp application == null\n");
            return result;
        }

        IccConnectionRegistrar cr = IccConnectionRegistrar.getInstance();
        // The exact key is tried before any variant.
        result = (IccConnection) cr.get(pApplication);
        if(result != null)
        {
            return result;
        }

        // Default service names are tried in order. The first name found inside the argument
        // decides the lookup.
        for(String defServiceName : DefaultIccServiceNames.SERVICE_NAMES)
        {
            // lastIndexOf means the suffix found last is the one cut off.
            int index = pApplication.lastIndexOf(defServiceName);

            if(-1 != index)
            {
                /* The service name suffix is removed to look up the connection by package name.
                   In case if index is 0, which means the string is just the service name,
                   nothing is left of it. */
                String nameWithoutService = pApplication.substring(0, index);
                // Looked up once, and the loop stops whether or not this finds a connection.
                result = (IccConnection) cr.get(nameWithoutService);
                GTLog.logTagged(16 , TAG , "IccManager.connectionForApp : package name = " + nameWithoutService + "\n");

                // Stops even on a miss, so later default names are not tried for a name that
                // already carries one.
                break;
            }
            else
            {
                // attempt to append the default service if no match found
                String nameWithService = pApplication.concat(defServiceName);
                // Stops at the first default name whose suffixed form is registered.
                result = (IccConnection) cr.get(nameWithService);

                if(result != null)
                {
                    GTLog.logTagged(16 , TAG , "IccManager.connectionForApp: matched connection: " + nameWithService + "\n");
                    break;
                }
            }
        }
        // Null when neither the exact name nor any variant is registered.
        return result;
    }


    /**
     * Finds the connection for an address. When only the application has one, it also registers
     * that connection under the address, so later address lookups find the same object directly.
     */
    static IccConnection aliasConnection(final String pSrcAddress, final String pSrcApplication)
    {
        // The address lookup goes through the service-name variants first.
        IccConnection result = getConnectionForApp(pSrcAddress);

        // fall back to the connection stored under the application name and register it under the address
        if(null == result)
        {
            IccConnectionRegistrar cr = IccConnectionRegistrar.getInstance();
            // Only the exact application key is tried, with no variants.
            IccConnection test = (IccConnection) cr.get(pSrcApplication);
            if(test != null)
            {
                result = test;
                // Adds an alias. removeConnection later clears it, since it removes every entry
                // holding this object.
                cr.put(pSrcAddress, result);
            }
        }
        return result;
    }

    /**
     * Returns any connection already found for the name, ignoring pIsClient in that case.
     * Otherwise it creates one with the given role and registers it under the exact name.
     */
    final IccConnection createConnection(String pApplication, boolean pIsClient)
    {
        GTLog.logTagged(16 , TAG , "createAndAddConnection application =" + pApplication + "\n");
        IccConnection result = null;

        // The variant lookup means "p.qSVC" and "p.q" can share one connection.
        IccConnection existingConn = getConnectionForApp(pApplication);
        if(existingConn == null)
        {
            GTLog.logTagged(16 , TAG , "createAndAddConnection isClient=" + pIsClient + "\n");
            // The connection gets this manager for its callbacks.
            result = new IccConnection(pApplication, this, pIsClient);
            IccConnectionRegistrar.getInstance().put(pApplication, result);
        }
        else
        {
            // An existing object keeps its role, even when a different one was asked for.
            result = existingConn;
        }

        return result;
    }

    /**
     * Removes every registry entry holding the connection found for the name, aliases included,
     * closes it, and drops the key-exchange container stored under exactly this name, even when no
     * connection was found.
     */
    public static void removeConnection(String pApplication)
    {
        GTLog.logTagged(16 , TAG , "+ removeConnection(" + pApplication + ")\n");

        // Found through the variant lookup, so passing a package name can remove a connection
        // registered under a service name.
        IccConnection found = getConnectionForApp(pApplication);
        if(found != null)
        {
            // Removing by value clears every alias at once; removing by key would leave aliases
            // behind.
            IccConnectionRegistrar.getInstance().values().removeAll(Collections.singleton(found));
            // Closed after removal from the registry, so lookups made during close no longer see
            // it.
            found.close();
        }

        // Drops only the container stored under this exact key, not ones stored under the variant
        // names.
        containerCryptos.remove(pApplication);

        GTLog.logTagged(16, TAG, "- removeConnection(" + pApplication + ") removed="
                + ((null != found) ? "yes" : "no") + "\n");
    }

    /**
     * Called when a connection closes. It saves the peer's certificate and match flag under the
     * peer name for a later stream push, then unregisters the connection only if the registry
     * still maps the peer or service name to this same object.
     */
    static void closeConnection(final IccConnection pConn)
    {
        final String peerName = pConn.getPeerName();
        // A client keeps the server's certificate in outputBuffer, while a server keeps the
        // client's in inputBuffer. Either way the peer's certificate is saved.
        if (pConn.isClient())
        {
            savedCertificates.put(peerName , pConn.outputBuffer);
        }
        else
        {
            savedCertificates.put(peerName , pConn.inputBuffer);
        }
        // Saved whether or not it was set, and read back by sendToConnection and
        // processStreamPush.
        savedEnterpriseMatches.put(peerName, pConn.isSendPaused());

        // Identity comparison, so a newer connection registered under the same name is left alone.
        if (getConnectionForApp(peerName) == pConn)
        {
            removeConnection(peerName);
        }
        else
        {
            // Fallback for connections registered under their service name instead of the peer
            // name.
            String serviceName = pConn.getServiceName();
            if (getConnectionForApp(serviceName) == pConn)
            {
                removeConnection(serviceName);
            }
            else
            {
                // A different object under both names means this connection was already replaced,
                // so nothing is removed.
                GTLog.logTagged(13 , TAG , "Attempt to remove new connection object when closing, rejecting\n");
            }
        }
    }

    /**
     * Tells the peer of a failed connection with 500 and no request ID.
     */
    private void rejectConnection(final IccConnection pConn, final String pMessage)
    {
        sendRemoteError(pConn, 500, pMessage, null);
    }

    /**
     * Sends an error to the peer through IccHelper. This needs the connection's address, server
     * name and service name; when any of them is null, the error is only logged.
     */
    private static void sendRemoteError(final IccConnection pConn, int code, final String pMessage, String pRequestID)
    {
        GTLog.logTagged(12 , TAG , "+ sendRemoteIccErrorMessage code=" + code + " message=" + pMessage + "\n");
        final String srcAddress = pConn.getAddress();
        final String srcApplication = pConn.getServerName();
        final String srcService = pConn.getServiceName();

        // Connections named through setConnectionNames have all three values, so they can report
        // remotely.
        if(srcAddress != null && srcApplication != null && srcService != null)
        {
            IccHelper.sendRemoteErrorMessage2(srcAddress, srcApplication, srcService, code, pMessage, pRequestID, false, true, false, false);
        }
        else
        {
            GTLog.logTagged(12, TAG, "sendRemoteIccErrorMessage unable to send error as target data not set\n");
        }
        GTLog.logTagged(12 , TAG , "- sendRemoteIccErrorMessage\n");
    }

    /**
     * Reports a general error to this app's client or server listener.
     */
    public final void sendLocalError(boolean pIsClient, final String pTargetAddress, final String message)
    {
        sendLocalError(pIsClient, pTargetAddress, message, com.solmetro.gt.icc.ICCException.ErrorCode.SERVICES_GENERAL);
    }
    /**
     * Builds an error bundle with the custom flag false and sends it to the chosen listener. The
     * request ID comes from the connection currently registered for the target, so it is null once
     * that connection has been removed.
     */
    private void sendLocalError(boolean pIsClient, final String pTargetAddress, final String message, final com.solmetro.gt.icc.ICCException.ErrorCode pErrorCode)
    {
        GTLog.logTagged(12 , TAG , "sendLocalIccErrorMessage() " + message + "\n");
        Bundle bnd = new Bundle();
        Integer errorCode = pErrorCode.getCode();

        // The same keys onReceiveMessage uses, so local and remote errors reach listeners in one
        // layout.
        bnd.putSerializable( "GDServicesBundleTypeKey", "GDBundleTypeError");
        bnd.putSerializable("GDBundleErrorCode", errorCode);
        bnd.putSerializable( "GDBundleCustomError", false);
        bnd.putSerializable( "GDServicesErrorMessageKey" , message);

        // Read at call time, so callers that need the ID report before removing the connection.
        final String lastRequestID = getLastRequestId(pTargetAddress);

        // The client listener gets no attachments. The server listener gets null action,
        // application and service.
        if(pIsClient)
        {
            clientListener.sendBundle(pTargetAddress, bnd, null, lastRequestID);
        }
        else
        {
            serverListener.notifyFull(pTargetAddress, null, null, null, bnd, null, lastRequestID);
        }
    }

    /**
     * Returns the last request ID recorded on the connection found for the target, or null when
     * the target is null or has no registered connection.
     */
    private static String getLastRequestId(final String pTargetAddress)
    {
        String result = null;

        if(pTargetAddress != null)
        {
            IccConnection connection = getConnectionForApp(pTargetAddress);
            if(connection != null)
            {
                result = connection.lastSentRequestId;
            }
        }
        return result;
    }


    /**
     * Handles a socket failure: reads the last request ID, removes the connection, and reports to
     * this app's client listener or to the peer depending on the side.
     */
    final void onConnectionError(final IccConnection pConnection, final boolean pIsClient, final String pMessage)
    {
        GTLog.logTagged(12, TAG, "+ onConnectionError(isClient=" + pIsClient + ") " + pMessage + "\n");

        final String mapKey = pConnection.getPeerName();
        // Read before removal, because removal would make the lookup return null.
        final String conversationRID = getLastRequestId(mapKey);

        GTLog.logTagged(12 , TAG , "onConnectionError(lastSentRequestID =" + conversationRID + ")\n");
        // Removed before the notifications, so listeners never see the failed connection as
        // registered.
        removeConnection(mapKey);

        // The client listener receives code -1 with the message and the saved ID, followed by a
        // general error bundle.
        if(pIsClient)
        {
            clientListener.sendIntentWithData(mapKey, -1, pMessage, conversationRID);

            sendLocalError(true, mapKey,"connection error client (" + pMessage + ")");
        }
        else
        {
            // Server side: the peer receives 500 with the saved request ID.
            sendRemoteError(pConnection, 500, "connection error server (" + pMessage + ")", conversationRID);
        }
        GTLog.logTagged(12, TAG, "- onConnectionError\n");
    }

    /**
     * True only when the address contains the auth service class name, either enterprise match
     * flag from the response is explicitly false, and the package cut one character before that
     * name equals authDelegate.
     */
    private boolean isMigrationAuthMatch(AuthResponse pAuth, String pSrcAddress)
    {
        // a mismatch reported by the current auth delegate's own service counts as a migration match
        if (pSrcAddress.contains("com.solmetro.gd.service.GDIccService"))
        {
            // Cuts one character before the service class name, dropping the separator, as in
            // processConResp.
            String extractedPackageName = pSrcAddress.substring(0, pSrcAddress.indexOf("com.solmetro.gd.service.GDIccService") - 1);
            // A mismatch reported by the delegate's own service marks a migration rather than a
            // failure.
            if (Boolean.FALSE.equals(pAuth.enterpriseUserMatch) || Boolean.FALSE.equals(pAuth.strictEnterpriseUserMatch))
            {
                // A null delegate never matches.
                if (null != authDelegate && authDelegate.equals(extractedPackageName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drains the parked requests and then the parked replies, working on copies taken under the
     * instance monitor and removing only the items it has dealt with. Items added during the run
     * stay parked for the next run.
     */
    final class QueueProcessor extends Thread
    {
        /**
         * Runs on its own thread and calls the synchronized send methods, which take the instance
         * monitor for each call.
         */
        @Override
        public final void run()
        {
            // Also set by startQueueProcessor before start(), so no second thread is started
            // while this one is pending or running.
            queueRunning = true;

            // Items dealt with in this run. Only these are removed at the end.
            ArrayList<PendingRequest> cleanReq = new ArrayList<>();
            final ArrayList<PendingRequest> requests;
            // The copy lets the sends run without holding the lock on the list.
            synchronized (IccManager.this)
            {
                requests = new ArrayList<>(pendingRequests);
            }
            com.solmetro.gt.icc.IccManager.ForegroundPreference temp;
            for(int i = 0, size = requests.size(); i < size; i++)
            {
                GTLog.logTagged(16, TAG, "queueProcessor:run()\n");

                final PendingRequest item = requests.get(i);
                // Converts the stored ordinal back into the enum.
                temp = com.solmetro.gt.icc.IccManager.ForegroundPreference.fromValue(item.mode);
                try
                {
                    // A request that is sent is marked done.
                    sendRequestTo(item.application, item.requestId, item.tag, item.action, item.payload, item.bundle, item.arguments, temp);
                    cleanReq.add(item);
                }
                catch (ICCException e)
                {
                    // In-use: wait five seconds, retry once, and mark the item done whether or not
                    // the retry succeeds.
                    if (e.getErrorCode() == com.solmetro.gt.icc.ICCException.ErrorCode.SERVICES_IN_USE)
                    {
                        try
                        {
                            GTLog.logTagged(16, TAG, "queueProcessor:replyTo retrying\n");
                            // Sleeps on this worker thread, not on any caller.
                            Thread.sleep(5000);

                            sendRequestTo(item.application, item.requestId, item.tag, item.action, item.payload, item.bundle, item.arguments, temp);
                            GTLog.logTagged(16, TAG, "*** queueProcessor schedule retry success ***\n");
                        }
                        catch (Throwable t)
                        {
                            GTLog.logTagged(16, TAG, "*** queueProcessor schedule retry fail ***\n");
                        }
                        // Dropped even after a failed retry, so a busy peer does not keep the
                        // queue alive.
                        cleanReq.add(item);
                    }
                    else if (e.getErrorCode() == com.solmetro.gt.icc.ICCException.ErrorCode.SERVICES_SENDING_APP_IN_BACKGROUND)
                    {
                        // Background: the target recorded by the failed bring-to-front is popped.
                        // Without one, the error is reported, the connection removed and the rest
                        // of the requests left for a later run.
                        String application = popPendingBringToFront(item.requestId);
                        if (null == application)
                        {
                            sendLocalError(true , item.application ,"error sending request: " + e.getMessage());
                            removeConnection(item.application);
                            // The break leaves the remaining requests parked, while the items
                            // already done are still removed below.
                            break;
                        }

                        try
                        {
                            GTLog.logTagged(16, TAG, "queueProcessor:bringtoFront retrying\n");
                            // Waits one second before asking again for the peer to come to the
                            // front.
                            Thread.sleep(1000);
                            // A FRONT with pRemoveIfFail false, so a failure here does not drop
                            // the connection or parked requests.
                            sendRequest(application, false, false, true, null, IccMessageType.FRONT, null, false, null);
                        }
                        catch (Throwable t)
                        {
                            GTLog.logTagged(16, TAG, "*** queueProcessor schedule bringtoFront fail ***");
                        }
                        // Marked done once the FRONT retry has been attempted.
                        cleanReq.add(item);
                    }
                    else
                    {
                        // Any other ICCException is reported to the client listener, the
                        // connection is removed, and the loop stops.
                        GTLog.logTagged(12, TAG, "queueProcessor:sendTo caught exception: " + e.getMessage() + " " + e.toString() + "\n");
                        sendLocalError(true , item.application ,"error sending request: " + e.getMessage());
                        removeConnection(item.application);
                        break;
                    }
                }catch(Exception e)
                {
                    // A non-ICC exception is logged and the item stays parked, because it is not
                    // added to cleanReq.
                    GTLog.logTagged(13, TAG, "*** throwable not GTServicesException ***");
                }
            }

            // Only the handled items are removed, so requests added during the run remain.
            synchronized (IccManager.this)
            {
                pendingRequests.removeAll(cleanReq);
                GTLog.logTagged(12, TAG, "queueProcessor:count after clear" + pendingRequests.size() + "\n");
            }

            // The replies are handled the same way as the requests, through sendReplyTo.
            ArrayList<PendingResponse> cleanResp = new ArrayList<>();
            final ArrayList<PendingResponse> responses;
            synchronized (IccManager.this)
            {
                // A copy taken under the instance monitor, like the request list.
                responses = new ArrayList<>(pendingResponses);
            }
            for(int i = 0, size = responses.size(); i < size; i++)
            {
                final PendingResponse item = responses.get(i);
                temp = com.solmetro.gt.icc.IccManager.ForegroundPreference.fromValue(item.mode);
                try
                {
                    // A reply that is sent is marked done.
                    sendReplyTo(item.application, item.bundle, temp, item.attachments, item.requestId);
                    cleanResp.add(item);
                }
                catch (ICCException e)
                {
                    // In-use: wait five seconds, retry once, and drop the reply whatever the
                    // outcome.
                    if(e.getErrorCode() == com.solmetro.gt.icc.ICCException.ErrorCode.SERVICES_IN_USE)
                    {
                        try
                        {
                            GTLog.logTagged(16, TAG, "queueProcessor:replyTo retrying\n");
                            Thread.sleep(5000);
                            sendReplyTo(item.application, item.bundle, temp, item.attachments, item.requestId);
                        }
                        catch(Throwable t){}
                        // Marked done even when the retry failed.
                        cleanResp.add(item);
                    }
                    else if (e.getErrorCode() == com.solmetro.gt.icc.ICCException.ErrorCode.SERVICES_SENDING_APP_IN_BACKGROUND)
                    {
                        GTLog.logTagged(16, TAG, "queueProcessor:SERVICES_SENDING_APP_IN_BACKGROUND\n");

                        // use the requestID to retrieve the application to bringTofront
                        String application = popPendingBringToFront(item.requestId);
                        // No recorded target means nothing can be retried, so the error is
                        // reported and the loop stops.
                        if (null == application)
                        {
                            sendLocalError(true , item.application ,"error sending request: " + e.getMessage());
                            removeConnection(item.application);
                            break;
                        }

                        try
                        {
                            GTLog.logTagged(16, TAG, "queueProcessor:bringtoFront retrying\n");
                            Thread.sleep(1000);
                            // The same FRONT retry as on the request side.
                            sendRequest(application, false, false, true, null, IccMessageType.FRONT, null, false, null);
                        }
                        catch (Throwable t)
                        {
                            GTLog.logTagged(16, TAG, "*** queueProcessor schedule bringtoFront fail ***");
                        }
                        cleanResp.add(item);
                    }
                    else
                    {
                        GTLog.logTagged(12, TAG, "queueProcessor:replyTo caught exception: " + e + "msg: " + e.getMessage() + " " + e.toString() + "\n");
                        // Other reply failures are reported to the server listener, since this
                        // side is serving the reply.
                        sendLocalError(false , item.application ,"error sending response: " + e.getMessage());
                        removeConnection(item.application);
                        // The remaining replies stay parked for a later run.
                        break;
                    }
                }
            }
            synchronized (IccManager.this)
            {
                pendingResponses.removeAll(cleanResp);
            }
            // Cleared last, so startQueueProcessor can start a fresh run after this one ends.
            queueRunning = false;
        }
    }

    /**
     * A request parked until its connection is ready. The fields are the arguments of
     * sendRequestTo.
     */
    private final class PendingRequest
    {
        public String application;
        public String requestId;
        /**
         * Holds the requester passed to sendTo, used as the requester when the request is finally
         * sent.
         */
        public String tag;
        public String action;
        public String payload;
        public Bundle bundle;
        /**
         * The ordinal of the foreground preference.
         */
        public Integer mode;
        public String[] arguments;

        PendingRequest(String pApplication, String pRequestID, String pTag,
          String pAction, String pPayload, Bundle pBundle,
          String[] pArguments, Integer pForeground)
        {
            application = pApplication;
            requestId = pRequestID;
            tag = pTag;
            action = pAction;
            payload = pPayload;
            bundle = pBundle;
            mode = pForeground;
            arguments = pArguments;
        }
    }

    /**
     * A reply parked until its connection is ready. The fields are the arguments of sendReplyTo.
     */
    private final class PendingResponse
    {
        public String application;
        public String requestId;
        public Bundle bundle;
        public Integer mode;
        public String[] attachments;

        PendingResponse(String pApplication, String pRequestID, Bundle pBundle, String[] pAttachments, Integer pForeground)
        {
            application = pApplication;
            requestId = pRequestID;
            bundle = pBundle;
            mode = pForeground;
            attachments = pAttachments;
        }
    }

    /**
     * Sets the state monitor used to check background/suspend
     * @param pMonitor the monitor
     */
    public final void setStateMonitor(ServiceMonitor pMonitor)
    {
        // Replaceable. onSideChannelData and handleIntent need it to be set.
        stateMonitor = pMonitor;
    }

    /**
     * Returns the recorded target and removes it, so each bring-to-front is retried once. Returns
     * null when nothing was recorded.
     */
    public static String popPendingBringToFront(String pRequestID)
    {
        // A null request ID finds whatever was stored under a null key.
        String result = pendingBringToFront.get(pRequestID);
        pendingBringToFront.remove(pRequestID);
        return result;
    }

    /**
     * Replaceable. processMigrationPayload drops migration payloads while it is null.
     */
    public final void setKeyStateHandler(final KeyStateHandler pHandler)
    {
        keyStateHandler = pHandler;
    }

    /**
     * Returns the live static map, not a copy, so callers share entries with this class.
     */
    public static HashMap<String , GTContainerCrypto> getContainerCryptos()
    {
        return containerCryptos;
    }

    /**
     * Returns the live backup map, which processConResp reads when the primary container fails.
     */
    public static HashMap<String , GTContainerCrypto> getBackupContainerCryptos()
    {
        return backupContainerCryptos;
    }

    /**
     * Gets the next request counter value used in request IDs
     * @return request counter value
     */
    private int nextRequestId()
    {
        // Pre-increment, so the first ID uses 1. Its only caller, sendToConnection, is
        // synchronized.
        return ++requestCounter;
    }

    /**
     * Returns the side channel last set, possibly null.
     */
    public final SideChannelSender getSideChannel()
    {
        return sideChannel;
    }

    /**
     * Maps the container-state codes from getStateErrorCode to messages. Any other code gives the
     * unspecified text.
     */
    private static String errorMessageForCode(int pCode)
    {
        switch(pCode)
        {
        case 504: return "Application not activated";
        case 509: return "Application remote locked";
        case 510: return "Application wiped";
        default: return "Unspecified error";
        }
    }


}
