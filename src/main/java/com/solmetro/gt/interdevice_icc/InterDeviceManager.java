/*
 * Coordinates links between this app's container and a paired wearable node. A lazily created
 * singleton receives transport callbacks and keeps a map of per-peer InterDeviceConnection
 * objects, keyed by combined node addresses. It sends control, policy and connection messages as
 * tasks through the messenger taken from the auth container. setup2 must run first, and every
 * callback that calls awaitSetup blocks until it has finished. The handshake spans two devices:
 * processSendRequest2 registers an initiating connection and a sequence number; processConReq2 on
 * the peer verifies signatures, sequence order and library version and answers with an encrypted
 * package; processConResp2 checks that package and hands the extracted auth key to the handler.
 * Control messages 400 to 403 drive unlock checks, re-authorization and delivery of a request the
 * transport holds until the peer reports it is unlocked.
 */
package com.solmetro.gt.interdevice_icc;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Base64;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.interdevice.InterDeviceSupport;
import com.garrobex.security.mtd.interdevice.InterDeviceTransport;
import com.garrobex.security.mtd.gms.ActivationParams;
import com.garrobex.security.mtd.gms.AppInstallStatus;
import com.garrobex.security.mtd.gms.AuthResponse;
import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.solmetro.gt.icc.ICCException;
import com.solmetro.gt.icc.IccDataSender;
import com.solmetro.gt.icc.IccIntValue;
import com.solmetro.gt.icc.IccIntentInfo;
import com.solmetro.gt.icc.IccManager;
import com.solmetro.gt.icc.IccMessage;
import com.solmetro.gt.icc.IccMessageHandler;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccNamedEndpoint;
import com.solmetro.gt.icc.IccPeerSession;
import com.solmetro.gt.icc.IccRequestHandler;
import com.solmetro.gt.icc.IccSendApi;
import com.solmetro.gt.icc.IccSettingsStore;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.icc.IccVersionListener;
import com.solmetro.gt.ndkproxy.icc.IccHelper;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.solmetro.gt.util.GrowableByteBuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the control callback for the hardware adaptor, which setup2 registers, and as the send
 * listener for every ControlMessageTask it creates, so send results come back through
 * onMessageSent.
 */
public class InterDeviceManager implements InterDeviceControlCallbackInterface, MessageSentListener {

    private static final String TAG = InterDeviceManager.class.getSimpleName();

    /**
     * Wire codes carried under "interd_Control_Message_Type"; onControlMessageReceived handles 401
     * to 403, and a received 400 falls to its default branch.
     */
    private static final int CONTROL_MESSAGE_PROMPT_ACTIVATION_START = 400;
    private static final int CONTROL_MESSAGE_ENSURE_CONTAINER_UNLOCKED = 401;
    private static final int CONTROL_MESSAGE_REMOTE_CONTAINER_UNLOCKED = 402;
    private static final int CONTROL_MESSAGE_REAUTHORIZATION_REQUIRED = 403;

    /**
     * Created on first getInstance call and never replaced afterwards, so every caller shares the
     * connection map and setup state.
     */
    private static InterDeviceManager instance = null;

    /**
     * Source of the messenger, the front handler and the manager state, and the channel for
     * re-auth connect requests; setup2 assigns it, so it is null until then.
     */
    private com.solmetro.gt.ndkproxy.icc.IccManager authContainer;
    /**
     * At most one of mainContainer and subContainer is expected to drive each lookup; most methods
     * test mainContainer first and use subContainer only when it is null.
     */
    private IccPeerSession mainContainer = null;
    private IccNamedEndpoint subContainer = null;
    /**
     * Created in setup2 only after the wearable framework check passes; listeners set before then
     * are parked in the fields below and applied at that point.
     */
    private InterDeviceTransport deviceDataControl = null;
    /**
     * When set, setup2 starts a sub-container activation with pendingActivationKey and then clears
     * both fields.
     */
    private boolean pendingSubContainerStart = false;
    private String pendingActivationKey = null;
    private SideChannelSender sideChannelSender;
    private Messenger messenger;
    private IccSendApi serviceListener;
    /**
     * Guarded by setupLock; awaitSetup waits on that lock until setup2 sets this to true.
     */
    private boolean setupComplete = false;
    private Object setupLock = new Object();
    private IccMessage nodeListener;
    /**
     * Makes onContainerAuthorized send its re-authorization broadcast at most once; the
     * no-connection branch of onControlMessageReceived also sets it.
     */
    private boolean reauthPrompted = false;
    /**
     * Set when a sub-container has issued a re-auth connect request; the next successful auth
     * response in processConResp2 clears it and tells the peer this side is unlocked.
     */
    private boolean reauthPending;
    private IccDataSender serviceClientListener;

    /**
     * Keys are the addresses built by InterDeviceUtils.createSpecificNodeGDWearAddress from a
     * package or node id and a remote device id; put() replaces any earlier entry under the same
     * key.
     */
    private HashMap<String, InterDeviceConnection> connections;
    private ConnectionState connectionState;
    private InterDeviceActivation activationControl;

    /**
     * Synchronized so two threads asking at the same time cannot each construct an instance.
     */
    public static synchronized InterDeviceManager getInstance() {
        if (instance == null) {
            instance = new InterDeviceManager();
        }
        return instance;
    }

    /**
     * Unlike getInstance this never creates the singleton, so it returns null if getInstance has
     * not yet run.
     */
    public static InterDeviceManager getExistingInstance() {
        return instance;
    }

    private InterDeviceManager() {
        connections = new HashMap<String, InterDeviceConnection>();
        connectionState = new ConnectionState();
    }

    /**
     * Order matters: messenger must be taken from the auth container before any task is sent, and
     * the transport must exist before buffered listeners and the pending activation are applied.
     * If the wearable framework is not linked, the method returns before setting setupComplete, so
     * callers of awaitSetup keep waiting in that case.
     */
    public void setup2(com.solmetro.gt.ndkproxy.icc.IccManager aMainContainer, SideChannelSender sideChannelSender) {
        authContainer = aMainContainer;
        this.sideChannelSender = sideChannelSender;
        messenger = authContainer.getMessenger();

        boolean wearableFrameworkLinked = InterDeviceHardwareAdaptor.getInstance().isWearableFrameworkSupported2();

        if (!wearableFrameworkLinked){

            GTLog.logTagged(14, TAG, "Wearable Framework not linked to app so can't use InterDevice comms \n");
            return;
        }

        // Registering this object first means adaptor callbacks that arrive during setup() reach
        // the manager, where they block in awaitSetup until the flag below is set.
        InterDeviceHardwareAdaptor.getInstance().registerCallbackInterface(this);
        InterDeviceHardwareAdaptor.getInstance().setup();


        deviceDataControl = InterDeviceTransport.getInstance(this.sideChannelSender);

        // Listeners supplied earlier through setServiceListener2 and setServiceClientListener2
        // were kept here because the transport did not yet exist.
        if (serviceListener != null) {
            deviceDataControl.setFileCallback(serviceListener);
        }
        if (serviceClientListener != null) {
            deviceDataControl.setReplyCallback(serviceClientListener);
        }
        IccVersionListener aVersionListener = authContainer.getFrontHandler();
        if (aVersionListener != null) {
            deviceDataControl.setStatusCallback(aVersionListener);
        }

        if (wearableFrameworkLinked) {
            if (pendingSubContainerStart) {
                pendingSubContainerStart = false;
                startSubContainerActivation(pendingActivationKey);
                pendingActivationKey = null;
            }
        }
        // notify() wakes a single waiter; any other thread in awaitSetup leaves its 3000 ms timed
        // wait, rechecks the flag and proceeds.
        synchronized (setupLock) {
            GTLog.logTagged(16, TAG, "setupInterDeviceManager() - setup completed \n");
            setupComplete = true;
            setupLock.notify();
        }

    }

    /**
     * Sends REAUTHORIZATION_REQUIRED only the first time it runs and only while the manager state
     * reports 0; later calls do nothing because reauthPrompted stays true.
     */
    public void onContainerAuthorized() {

        if(!reauthPrompted){
            GTLog.logTagged(16, TAG, "onContainerAuthorized() - prompt reauth of running connected apps \n");
            reauthPrompted = true;

            if(authContainer.getManagerState().getState() == 0){

                // The literal is passed as the target address, so getInterDeviceConnection2 looks
                // it up as a map key and the task may carry a null connection.
                sendControlMessage(CONTROL_MESSAGE_REAUTHORIZATION_REQUIRED, "!!GDWEAR!!");

            }
        }

    }

    public void setMainContainer(IccPeerSession aMainContainer) {
        mainContainer = aMainContainer;
    }

    public void setNodeListener(IccMessage listener) {
        nodeListener = listener;
    }


    /**
     * Applies the listener to the transport directly once it exists; otherwise setup2 applies it
     * later.
     */
    public void setServiceClientListener2(IccDataSender aClientListener) {
        GTLog.logTagged(16, TAG, "setServiceClientListener() - aListener = "+aClientListener+" DeviceDataControl = "+deviceDataControl+"\n");
        if (deviceDataControl != null) {
            deviceDataControl.setReplyCallback(aClientListener);
        } else {
            serviceClientListener = aClientListener;
        }
    }

    public void setServiceListener2(IccSendApi aListener) {
        GTLog.logTagged(16, TAG, "setServiceListener() - aListener = "+aListener+" DeviceDataControl = "+deviceDataControl+"\n");
        if (deviceDataControl != null) {
            deviceDataControl.setFileCallback(aListener);
        } else {
            serviceListener = aListener;
        }
    }

    /**
     * True when no main container is set; otherwise it mirrors the main container's isConnected(),
     * and authSubContainer rejects requests with code 507 when it is false.
     */
    public boolean isSubContainerAllowed() {
        boolean canStartSubContainer = true;

        if (mainContainer != null) {
            canStartSubContainer = mainContainer.isConnected();
        }
        return canStartSubContainer;
    }

    /**
     * Returns an empty string when there is no main container, so the sub-container policy field
     * in the secure package is still present.
     */
    private String getSubContainerPolicy(String aRemoteDeviceID) {
        String policy = "";
        if (mainContainer != null) {
            policy = mainContainer.getValue(aRemoteDeviceID);
        }
        return policy;
    }

    /**
     * A sub-container forwards the policy to the peer at node as a policy message; otherwise it is
     * stored in the main container. processConResp2 and onPolicyMessageReceived both reach this
     * method after decryption.
     */
    private void updatePolicy(String aPolicy, String node) {
        if (subContainer != null) {
            sendUpdatePolicy2(aPolicy, node);
        } else {
            mainContainer.setValue(aPolicy, node);
        }

    }

    /**
     * Only a sub-container can supply the remote device id; on a main container this logs and
     * returns null, which makes processSendRequest2 abandon an activation connect request.
     */
    private String getRemoteDeviceId() {
        String deviceID = null;
        if (subContainer != null) {
            deviceID = subContainer.getEndpointId();
            if (deviceID == null) {
                GTLog.logTagged(12, TAG, "getRemoteDeviceID ERROR remote deviceID not found\n");
            }
        } else {
            GTLog.logTagged(12, TAG, "getRemoteDeviceID ERROR called on main container\n");
        }
        return deviceID;
    }

    // Returns the key used to calculate and verify the signatures for this connection
    final String retrieveLinkKey2(InterDeviceConnection connection){
        // The link key comes from the main container when present, otherwise from the
        // sub-container, and is null when neither is set or the connection has no remote device
        // id; every sign and verify call in the handshake passes this value.
        GTLog.logTagged(16, TAG, "retrieveLinkKey()\n");
        String linkKey = null;

        // pull remote device ID from connection object
        String remoteDeviceID = connection.getRemoteDeviceId();

        if (remoteDeviceID == null) {
            return linkKey;
        }

        if (mainContainer != null) {
            GTLog.logTagged(16, TAG, "retrieveLinkKey MainContainer()\n");
            linkKey = mainContainer.retrieveLinkKey(remoteDeviceID);
        } else if (subContainer != null) {

            GTLog.logTagged(16, TAG, "retrieveLinkKey SubContainer()\n");
            linkKey = subContainer.retrieveLinkKey(remoteDeviceID);

        }

        return linkKey;
    }

    /**
     * Reads getName() of whichever container is set; the handshake compares this value with the
     * peer's so both sides must report the same string.
     */
    private String retrieveClientLibraryVersion(){

        String libraryVersion = null;

        // check if main container or if sub-container
        if (mainContainer != null) {
            GTLog.logTagged(16, TAG, "retrieveGDClientLibraryVersion MainContainer()\n");
            libraryVersion = mainContainer.getName();
        } else if (subContainer != null) {

            GTLog.logTagged(16, TAG, "retrieveGDClientLibraryVersion SubContainer()\n");
            libraryVersion = subContainer.getName();
        }

        return libraryVersion;
    }

    /**
     * Returns null when there is no sub-container; otherwise a ContainerInfo filled from two new
     * StringBuffers, whose toString() never yields null.
     */
    public ContainerInfo buildContainerInfo() {
        ContainerInfo info = null;
        if (subContainer != null) {

            StringBuffer name = new StringBuffer();
            StringBuffer version = new StringBuffer();

            info = new ContainerInfo();
            info.firstValue = name.toString();
            info.secondValue = version.toString();
            if (info.firstValue == null || info.secondValue == null) {
                info = null;
            }
        }
        return info;
    }

    /**
     * Tracks the last node event so repeated connect or disconnect callbacks are recognised;
     * starts as UNKNOWN, so the first event of either kind is accepted.
     */
    private final class ConnectionState {

        private static final int UNKNOWN = 0;
        private static final int CONNECTED = 1;
        private static final int DISCONNECTED = 2;

        private int state = UNKNOWN;

        public boolean isConnected() {
            return (state == CONNECTED);
        }

        public boolean isDisconnected() {
            return (state == DISCONNECTED);
        }

        public void setDisconnected() {
            state = DISCONNECTED;
        }

        public void setConnected() {
            state = CONNECTED;
        }
    }

    /**
     * Only the state flag changes here: with or without a node listener the method returns after
     * marking the state connected.
     */
    @Override
    public void onNodeConnected(String aNodeId) {
        awaitSetup();
        GTLog.logTagged(16, TAG, "onNodeConnected\n");
        if (!connectionState.isConnected()) {
            connectionState.setConnected();
            if (nodeListener != null) {
                return;
            }
        } else {
            GTLog.logTagged(16, TAG, "GTWear onNodeConnected duplicate connect, not calling listener\n");
        }
    }

    /**
     * Mirrors onNodeConnected: only the state flag changes, and a second disconnect in a row is
     * logged as a duplicate.
     */
    @Override
    public void onNodeDisconnected(String aNodeId) {
        awaitSetup();
        GTLog.logTagged(16, TAG, "onNodeDisconnected\n");
        if (!connectionState.isDisconnected()) {
            connectionState.setDisconnected();
            if (nodeListener != null) {
                GTLog.logTagged(16, TAG, "GTWear onNodeDisconnected calling listener\n");
                return;
            }
        } else {
            GTLog.logTagged(16, TAG, "GTWear onNodeDisconnected duplicate disconnect, not calling listener\n");
        }
    }

    // Blocks until setup2() has completed
    private void awaitSetup(){
        // The loop recheck covers spurious wakeups and the 3000 ms timeout; an interrupt is
        // swallowed and the loop keeps waiting, so the only exit is setupComplete becoming true.
        synchronized (setupLock) {
            while (!setupComplete) {
                try {
                    setupLock.wait(3000);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * Looks the connection up by localAppId and hands the fragment to the transport for
     * reassembly; fragmentIndex is passed on, while fragmentCount is not forwarded.
     */
    @Override
    public void onDataReceived(String localAppId, String remoteDeviceId, String srcPackageName,
                               int requestId,
                               String description,
                               int fragmentCount,
                               int fragmentIndex) {
        awaitSetup();
        InterDeviceConnection connection = getInterDeviceConnection2(localAppId);

        if(connection == null){
            GTLog.logTagged(12, TAG, "onDataReceived ( ) no remote device connection\n");
            return;
        }

        deviceDataControl.postReceivedData(connection, localAppId, remoteDeviceId, srcPackageName, requestId, description, fragmentIndex);

    }

    @Override
    public void onPolicyMessageReceived(String aRemoteDeviceID, String aEncodedCiphertext) {

        // The map key here is the remote device id as given; the payload is ignored when that key
        // has no connection or the connection has no remote key yet, because decryption needs the
        // shared key.
        InterDeviceConnection connection = getInterDeviceConnection2(aRemoteDeviceID);

        GTLog.logTagged(16, TAG, "onPolicyMessageReceived ( )\n");

        if (connection != null && connection.isRemoteKeySet()==true) {

            // The ciphertext arrives Base64 text; a null or empty decryption result leaves the
            // policy unchanged.
            byte[] ciphertext = Base64.decode(aEncodedCiphertext, Base64.DEFAULT);

            byte[] plaintext = connection.decryptReceivedData(ciphertext);

            if (plaintext != null && plaintext.length != 0) {
                updatePolicy(new String(plaintext), aRemoteDeviceID);
            }


        } else {
            GTLog.logTagged(16, TAG, "onPolicyMessageReceived - No current connection\n");
        }
    }

    /**
     * The bundle must hold an Integer under the type key, since a missing value fails when unboxed
     * to int; the message is then handled exactly as one received over the transport.
     */
    public void handleIntentControlMessage(Map<String, Object> aMessageBundle) {
        awaitSetup();
        int messageType = (Integer) aMessageBundle.get("interd_Control_Message_Type");
        String payload = (String) aMessageBundle.get("interd_Control_Message_Payload");
        String messageSource = ((String) aMessageBundle.get("interd_sending_node"));
        GTLog.logTagged(16, TAG, "intentControlMessageReceived, messageType = "+messageType+"\n");
        onControlMessageReceived(messageType, payload, messageSource, true);
    }

    @Override
    public boolean onControlMessageReceived(int aMessageType, String aPayload, String aMessageSource, boolean bIndentMessage) {

        // Both callers pass through awaitSetup, so deviceDataControl and messenger are set before
        // the switch uses them.
        awaitSetup();

        GTLog.logTagged(16, TAG, "onControlMessageReceived, messageType = "+aMessageType+"\n");
        String nodeID;

        // isEnabled() true is treated as locked: the message is refused and false returned, so
        // only an unlocked container processes control messages.
        if (mainContainer != null) {

            if(mainContainer.isEnabled()) {
            	GTLog.logTagged(16, TAG, "onControlMessageReceived, Container locked cannot process \n");
            	return false;
            }

        } else if (subContainer != null) {
            boolean subContainerLocked = subContainer.isEnabled();
            GTLog.logTagged(16, TAG, "onControlMessageReceived, SubContainer lock state = "+subContainerLocked);
            if (subContainerLocked) {
                GTLog.logTagged(16, TAG, "onControlMessageReceived, Container locked cannot process \n");
                return false;
            }
        }


        // The sender's connection is keyed by this app's package name combined with the sending
        // node id, the same form processConReq2 and processSendRequest2 use when registering.
        nodeID = InterDeviceUtils.createSpecificNodeGDWearAddress(AppContextProvider.getInstance().getContext().getPackageName(), aMessageSource);

        InterDeviceConnection specificConnection = getInterDeviceConnection2(nodeID);

        switch (aMessageType) {

            // The peer wants proof this side is unlocked. If a connection for the sender exists
            // and the payload verifies against the shared link key, this side answers
            // REMOTE_CONTAINER_UNLOCKED; otherwise it starts re-authorization.
            case CONTROL_MESSAGE_ENSURE_CONTAINER_UNLOCKED:

                // 1) Check we have a specific connection
                if(specificConnection != null && aMessageSource.equals(specificConnection.getRemoteDeviceId())){
                    // 2) Validate that the message came from the remote container with which we share a link key
                    if(aMessageSource.equals(specificConnection.getRemoteDeviceId()) && specificConnection.verifyRemoteContainerSignature2(aPayload)){

                        GTLog.logTagged(16, TAG, "onControlMessageReceived, connection validated \n");

                        // The reply address is rebuilt from the connection's own package and
                        // remote id, which the peer uses to find its matching connection.
                        sendControlMessage(CONTROL_MESSAGE_REMOTE_CONTAINER_UNLOCKED, InterDeviceUtils.createSpecificNodeGDWearAddress(specificConnection.getPackageName(), specificConnection.getRemoteDeviceId()));
                        break;

                    }

                    // Reached only when the signature check above failed; a sub-container
                    // re-authorizes itself, while a main container asks the sender to re-authorize
                    // instead.
                    if(!specificConnection.verifyRemoteContainerSignature2(aPayload)){

                        if(subContainer != null){

                            GTLog.logTagged(16, TAG, "onControlMessageReceived, re-auth required as validation mismatch \n");
                            // The connect request URL is the fixed scheme plus this app's package;
                            // reauthPending makes the later successful response in processConResp2
                            // send REMOTE_CONTAINER_UNLOCKED to the peer.
                            try {
                                //Format of clientURL is URL_SCHEME + package
                                authContainer.sendConnectRequest("!!GDWEAR!!"+AppContextProvider.getInstance().getContext().getPackageName(), false, true, false, null, null);
                            } catch (ICCException e) {
                                GTLog.logTagged(12, TAG, " reauth request failed error = " + e.toString() + "\n");
                            }
                            reauthPending=true;
                            break;

                        }

                        GTLog.logTagged(16, TAG, "onControlMessageReceived, connection re-auth required \n");

                        sendControlMessage(CONTROL_MESSAGE_REAUTHORIZATION_REQUIRED, InterDeviceUtils.createSpecificNodeGDWearAddress(AppContextProvider.getInstance().getContext().getPackageName(), aMessageSource));

                    }


                } else {
                    // No matching connection for the sending node
                    GTLog.logTagged(16, TAG, "onControlMessageReceived, re-auth required \n");

                    // Without a matching connection, a sub-container re-authorizes itself, as in
                    // the mismatch branch; a main container marks reauthPrompted and asks the
                    // sender to re-authorize.
                    if(subContainer != null){

                        try {
                            //Format of clientURL is URL_SCHEME + package
                            authContainer.sendConnectRequest("!!GDWEAR!!"+AppContextProvider.getInstance().getContext().getPackageName(), false, true, false, null, null);
                        } catch (ICCException e) {
                            GTLog.logTagged(12, TAG, " reauth request failed error = " + e.toString() + "\n");
                        }
                        reauthPending=true;

                        break;
                    }

                    GTLog.logTagged(16, TAG, "onControlMessageReceived, prompt re-auth \n");

                    reauthPrompted = true;

                    sendControlMessage(CONTROL_MESSAGE_REAUTHORIZATION_REQUIRED, InterDeviceUtils.createSpecificNodeGDWearAddress(AppContextProvider.getInstance().getContext().getPackageName(), aMessageSource));

                }

                break;

            // The peer confirmed it is unlocked, so the request held by sendDeviceRequest can now
            // go out over the sender's connection.
            case CONTROL_MESSAGE_REMOTE_CONTAINER_UNLOCKED:

        		if(deviceDataControl.hasPendingRequest()){
        			deviceDataControl.sendPendingRequest(specificConnection);
        		}

                break;

            // This container re-authorizes whenever asked; a failed connect request is only
            // printed as a stack trace.
            case CONTROL_MESSAGE_REAUTHORIZATION_REQUIRED:

                try {
                    //Format of clientURL is URL_SCHEME + package
                    authContainer.sendConnectRequest("!!GDWEAR!!"+AppContextProvider.getInstance().getContext().getPackageName(), false, true, false, null, null);
                } catch (ICCException e) {
                    e.printStackTrace();
                }

                break;

            // Unknown codes and PROMPT_ACTIVATION_START are ignored, but the method still returns
            // true, since false is returned only when the container is locked.
            default:
                break;
        }

        return true;
    }

    /**
     * Used only for logging, for example 402 maps to "CONTROL_MESSAGE_REMOTE_CONTAINER_UNLOCKED"
     * and 999 to "Unknown Control Message".
     */
    private static String controlMessageName(int aMessageType){

        String messageName = null;

        switch(aMessageType) {

            case CONTROL_MESSAGE_PROMPT_ACTIVATION_START:
                messageName = "CONTROL_MESSAGE_PROMPT_ACTIVATION_START";
                break;
            case CONTROL_MESSAGE_ENSURE_CONTAINER_UNLOCKED:
                messageName = "CONTROL_MESSAGE_ENSURE_CONTAINER_UNLOCKED";
                break;
            case CONTROL_MESSAGE_REMOTE_CONTAINER_UNLOCKED:
                messageName = "CONTROL_MESSAGE_REMOTE_CONTAINER_UNLOCKED";
                break;
            case CONTROL_MESSAGE_REAUTHORIZATION_REQUIRED:
                messageName = "CONTROL_MESSAGE_REAUTHORIZATION_REQUIRED";
                break;
            default:
                messageName = "Unknown Control Message";
                break;

        }

        return messageName;
    }

    /**
     * The prompt text travels in the bundle under "interd_Control_Message_PromptString" with
     * control code 400.
     */
    public void sendPromptStartSubContainer(String aNodeID, String aMessageString) {
        GTLog.logTagged(16, TAG, "sendPromptUserStartSubContainerActivationMessage\n");
        Bundle activationPromptBundle = new Bundle();
        activationPromptBundle.putString("interd_Control_Message_PromptString", aMessageString);
        sendControlMessage(CONTROL_MESSAGE_PROMPT_ACTIVATION_START, aNodeID, activationPromptBundle);

    }

    /**
     * The type is written into the caller's bundle, and code 401 also carries an ensure-received
     * flag. The connection is looked up by wearPackage and may be null, and the task reports its
     * result to onMessageSent through this listener. Requires setup2 to have set messenger.
     */
    private void sendControlMessage(int aControlMessage, String wearPackage, Bundle aBundle) {

        GTLog.logTagged(16, TAG, "sendControlMessage aControlMessage = "+controlMessageName(aControlMessage)+"\n");
        aBundle.putInt("interd_Control_Message_Type", aControlMessage);

        if(aControlMessage == CONTROL_MESSAGE_ENSURE_CONTAINER_UNLOCKED){
            aBundle.putBoolean("interd_ensure_received", true);
        }

        InterDeviceConnection targetConnection = getInterDeviceConnection2(wearPackage);

        ControlMessageTask controlMessage = new ControlMessageTask(wearPackage, IccMessageType.INTER_DEVICE_CONTROL, aBundle, sideChannelSender, targetConnection, this);
        MessengerTaskSender.sendTask(messenger, controlMessage);

    }

    private void sendControlMessage(int aControlMessage, String wearPackage) {
        sendControlMessage(aControlMessage, wearPackage, new Bundle());
    }

    /**
     * Removes aNodeID from whichever container is set, preferring the main container; with neither
     * set nothing happens.
     */
    public void promptUserToAcceptValidationCode(String aNodeID) {

        GTLog.logTagged(16, TAG, "promptUserToAcceptValidationCode\n");

        if(mainContainer != null){
            mainContainer.remove(aNodeID);
        }else if(subContainer != null){
            subContainer.remove(aNodeID);
        }

    }

    /**
     * Ignored unless an activation is in progress. The activation is reset and dropped before the
     * container is updated, so a second result for the same activation does nothing. On success
     * the int setting under the intent's scheme is reset to 0.
     */
    public void onActivationResult(boolean aSuccess, String aConnectionMessage, int aConnectionMessageCode, IccIntentInfo aIntentInfo) {
        GTLog.logTagged(16, TAG, "activationResult\n");
        if (activationControl != null) {
            activationControl.reset();
            activationControl = null;

            if (mainContainer != null) {
                mainContainer.update(aSuccess, aConnectionMessage, aConnectionMessageCode, aIntentInfo);
                if (aSuccess) {
                    mainContainer.putIntSetting(aIntentInfo.scheme, 0);
                }
            } else if(subContainer != null) {
                subContainer.update(aSuccess, aConnectionMessage, aConnectionMessageCode, aIntentInfo);
                if (aSuccess) {
                    subContainer.putIntSetting(aIntentInfo.scheme, 0);
                }
            }
        }
    }

    /**
     * The true flag marks this device as the initiator; processSubContainerActivation3 creates the
     * non-initiating counterpart on the other side.
     */
    private void startSubContainerActivation(String aNodeID){
        GTLog.logTagged(16, TAG, "processStartSubContainerActivation()\n");

        activationControl = new InterDeviceActivation(messenger, sideChannelSender, this, true);
        activationControl.startActivation(aNodeID);

    }

    /**
     * Valid only while an activation is in progress, because activationControl is dereferenced
     * without a null check.
     */
    public void userValidationCodeResponse2(String aNodeID, ValidationCallback.ValidationResult aResponse) {

        GTLog.logTagged(16, TAG, "userValidationCodeResponse() response =" + aResponse + "\n");
        activationControl.confirmUserValidation(aNodeID, aResponse);

    }

    /**
     * The first activation message received on a device that did not initiate creates the
     * controller; later messages reuse it until onActivationResult clears it.
     */
    public boolean processSubContainerActivation3(String aNodeID, String aDeviceID, Map<String, Object> activationInfo) {

        if (activationControl == null) {
            GTLog.logTagged(16, TAG, "processSubContainerActivation() - Non initiating Device, Activation message received start GDWearActivationControl\n");
            activationControl = new InterDeviceActivation(messenger, sideChannelSender, this, false);
        }
        return activationControl.processSubContainerActivation2(aNodeID, aDeviceID, activationInfo);
    }

    /**
     * Needs an existing connection under specificAddress; otherwise the policy is dropped after a
     * log line. Send results arrive in onMessageSent as INTER_DEVICE_POLICY.
     */
    public void sendUpdatePolicy2(String aPolicy, String specificAddress) {
        GTLog.logTagged(16, TAG, "sendUpdatePolicy() specific address \n");
        InterDeviceConnection specificConnection = getInterDeviceConnection2(specificAddress);


        if(specificConnection != null){

            Bundle policyBundle = new Bundle();
            policyBundle.putString("interd_policy_body", aPolicy);

            ControlMessageTask policyMessage = new ControlMessageTask(specificAddress, IccMessageType.INTER_DEVICE_POLICY, policyBundle, sideChannelSender, specificConnection, this);
            MessengerTaskSender.sendTask(messenger, policyMessage);

        }else{

            GTLog.logTagged(16, TAG, "sendUpdatePolicy ( ) no remote device connection for specific message\n");
        }


    }

    /**
     * Answers a peer's connect request. When authorization is requested, authSubContainer fills
     * args with the encrypted reply, and null means an error reply was already sent. When it is
     * not requested, a 503 error is sent and control still reaches the side-channel send below
     * with args left empty. Always returns true.
     */
    public boolean processConReq2(IccRequestHandler requestHandler, String aNodeID, String aClientURL, String aServiceName, Map<String, Object> aArgs) {
        String remoteAddress = aNodeID;
        GTLog.logTagged(16, TAG, "processConReq(" + aNodeID + ") IN (((((((((((((((((((((\n");
        GTLog.logTagged(16, TAG, "processConReq() annotations.size()="+aArgs.size()+"\n");
        GTLog.logTagged(16, TAG, "processConReq() annotations.toString()="+aArgs.toString()+"\n");

        ActivationParams params = ActivationParams.parse(aArgs);

        Map<String, Object> args = new HashMap<String, Object>(4);

        GTLog.logTagged(16, TAG, "processConReq\n");

        // A missing authorize value counts as false.
        boolean authResponse = (params.authorize != null) ? params.authorize : false;

        if (authResponse == true) {
            remoteAddress = authSubContainer(requestHandler, aNodeID, aClientURL, aServiceName, params, args);
            // an error response has already been sent
            if (remoteAddress == null) {
                return true;
            }
        } else {
            IccHelper.sendAuthErrorMessage(aNodeID, aClientURL, aServiceName, 503, "Auth delegation currently unavailable", false);

        }
        // The reply goes to the combined address from authSubContainer, or to aNodeID when
        // authorization was not requested.
        SideChannelSender.sendSideChannelData2(remoteAddress,
                                               new AppInstallStatus(true, aClientURL, aServiceName, null,
                                                                    null, remoteAddress),
                                               "sc2",
                                               IccVersion.V2,
                                               IccMessageType.INTER_DEVICE_CON_RESP,
                                               args);

        GTLog.logTagged(16, TAG, "processConReq() OUT )))))))))))))))))))))))))))))\n");
        return  true;
    }

    // Returns the address to respond to, or null when an error was handled and no response is to be sent
    private String authSubContainer(IccRequestHandler requestHandler, String aNodeID, String aClientURL, String aServiceName, ActivationParams params, Map<String, Object> args) {

        // Each failed check sends an error reply to the peer and returns null, so processConReq2
        // sends no connection response. If requestHandler is null the checks are skipped and the
        // address is returned with args still empty.
        String remoteAddress = null;

        // serverPublic is the only parameter tested up front; the other fields are first used by
        // the checks below.
        if (params.serverPublic == null) {
            IccHelper.sendAuthErrorMessage(aNodeID, aClientURL, aServiceName, 400, "missing parameters", false);
            return null;
        } else {

            remoteAddress = InterDeviceUtils.createSpecificNodeGDWearAddress(aNodeID, params.interdSendingNode);

            if (isSubContainerAllowed() == true) {

                if (requestHandler != null) {
                    // The false flag marks a responding connection. It is stored in the map before
                    // the checks, so a rejected request still leaves it registered under
                    // remoteAddress.
                    InterDeviceConnection connection = new InterDeviceConnection(aNodeID, false);
                    connection.setRemoteDeviceId(params.interdSendingNode);
                    connection.createContainer();
                    byte[] myPublic = connection.getContainer();
                    addInterDeviceConnection2(remoteAddress, connection);

                    // The peer signs its sequence number with the shared link key, so a wrong key
                    // or tampered number is rejected with 403 before the order check.
                    if (!connection.verifySequenceNumberSignature2(params.sequenceNumberKey, params.sequenceNumberHashKey, retrieveLinkKey2(connection))) {
                        GTLog.logTagged(12, TAG, "processConReq(): Error SequenceNumber sequence not authentic\n");
                        IccHelper.sendAuthErrorMessage(remoteAddress, aClientURL, aServiceName, 403, "None Authentic Sequence Number", false);
                        return null;
                    }

                    IccSettingsStore sequenceStore = mainContainer != null ? mainContainer : subContainer;
                    // Replay check: with 7 stored for the sender, a received 6 is rejected and 7
                    // or 8 is accepted and stored. Equal numbers pass because the comparison is
                    // strictly greater.
                    if (sequenceStore != null && sequenceStore.getIntSetting(params.interdSendingNode) > params.sequenceNumberKey) {
                        GTLog.logTagged(12, TAG, "processConReq(): Error SequenceNumber signature not valid, out of sequence\n");
                        IccHelper.sendAuthErrorMessage(remoteAddress, aClientURL, aServiceName, 403, "None Authentic Sequence Number", false);
                        return null;
                    }
                    if (sequenceStore != null) {
                        sequenceStore.putIntSetting(params.interdSendingNode, params.sequenceNumberKey);
                    }

                    // need to check that client and server use the same GD Client Library Version

                    if (params.clientLibraryKey == null || params.clientLibraryHashKey == null) {

                        GTLog.logTagged(12, TAG, "processConReq(): Error GDClientLibraryVersion missing from request, not compatible GD SDK version\n");

                        if ( mainContainer != null ) {
                            mainContainer.reset();
                        }

                        return null;
                    }

                    // The version string must carry a valid link-key signature before its value is
                    // compared with this side's version.
                    if (!connection.verifyClientLibraryVersion(params.clientLibraryKey, params.clientLibraryHashKey, retrieveLinkKey2(connection))){

                        GTLog.logTagged(12, TAG, "processConReq(): Error GDClientLibraryVersion not authentic\n");

                        IccHelper.sendAuthErrorMessage(remoteAddress, aClientURL, aServiceName, 114, "None Authentic Client Library Version", false);
                        return null;

                    }

                    connection.setGDClientVersion2(retrieveClientLibraryVersion());

                    // Exact string match against this side's library version, for example both
                    // reporting the same getName() value; any difference is refused with code 114.
                    if(!connection.getGDClientVersion2().equals(params.clientLibraryKey)){

                        GTLog.logTagged(12, TAG, "processConReq(): Error received GDClientLibraryVersion does not match local GDLibraryVersion\n");
                        IccHelper.sendAuthErrorMessage(remoteAddress, aClientURL, aServiceName, 114, "None Compatible Client Library Version", false);
                        return null;
                    }


                    GrowableByteBuffer sharedSecret = new GrowableByteBuffer();
                    IccIntValue result = new IccIntValue(0);

                    // The handler decides whether the client URL may connect, writes the shared
                    // secret into the buffer and sets an integer result used below for the
                    // enterprise user match.
                    if (!requestHandler.handle(aClientURL, sharedSecret, result, null)) {
                        IccHelper.sendAuthErrorMessage(remoteAddress, aClientURL, aServiceName, 403, "forbidden", false);
                        GTLog.logTagged(12, TAG, "processConReq: " + remoteAddress + " is forbidden.\n");
                        return null;
                    }

                    boolean enterpriseUser = false;

                    if (params.enterpriseUserNumber != null) {
                        // The match is true only when the peer sent a number and it equals the
                        // handler's result, for example 42 and 42; a missing number leaves it
                        // false.
                        enterpriseUser = integersEqual(Integer.valueOf(result.getValue()), params.enterpriseUserNumber);
                    }

                    byte[] authKey = sharedSecret.toByteArray();


                    // The peer's public key must be accepted before its signature is checked and
                    // before anything is encrypted to it.
                    if (connection.setRemotePublicKey(params.serverPublic) == false) {
                        GTLog.logTagged(12, TAG, "processConReq(): Failure to set RemotePublicKey\n");
                        IccHelper.sendAuthErrorMessage(remoteAddress, aClientURL, aServiceName, 500, "Failed to set remotePublicKey", false);
                        return null;
                    }


                    if (!connection.verifyRemotePublicKeySignature2(params.serverPublicHash, params.serverPublic, retrieveLinkKey2(connection))) {
                        GTLog.logTagged(12, TAG, "processConReq(): Remote PublicKey verification failed\n");
                        IccHelper.sendAuthErrorMessage(remoteAddress, aClientURL, aServiceName, 500, "remote public key verification failed", false);
                        return null;
                    }

                    // The auth key travels Base64 encoded inside the JSON package, and the
                    // receiving side's IccHelper.extractAuthKey2 reads it from there.
                    byte[] encodedKey = Base64.encode(authKey, Base64.DEFAULT);
                    String encodedKeyString = new String(encodedKey);

                    // The package holds the auth key, the policy for the sender's device, and this
                    // side's library version with its link-key signature, which processConResp2
                    // compares with the version it stored when sending the request.
                    JSONObject values = new JSONObject();
                    try {
                        values.put("authKey", encodedKeyString);
                        String policy = getSubContainerPolicy(connection.getRemoteDeviceId());
                        values.put("interd_subcontainer_policy", policy);

                        // now send client version details
                        String clientLibraryKey = connection.getGDClientVersion2();
                        values.put("clientLibraryKey", clientLibraryKey);
                        values.put("clientLibraryHashKey", connection.getClientLibraryVersionSignature(retrieveLinkKey2(connection), clientLibraryKey));
                        
                    } catch (JSONException e) {
                        GTLog.logTagged(12, TAG, "processConReq(): JSON exception: " + e.getMessage() + "\n");
                        IccHelper.sendAuthErrorMessage(remoteAddress, aClientURL, aServiceName, 500, "failed to create package", false);
                        return null;
                    }
                    byte[] plainText = values.toString().getBytes();

                    // Only the package is encrypted; the public key, signatures and sequence
                    // number go in clear in args but are signed with the link key.
                    byte[] ciphertext = connection.encryptDataToSend2(plainText);
                    args.put("clientPublic", myPublic);

                    args.put("clientPublicHash", connection.getLocalPublicKeySignature(retrieveLinkKey2(connection)));
                    args.put("securePackage", ciphertext);
                    args.put("enterpriseUserMatch", enterpriseUser);

                    // The peer's own sequence number is echoed back with a fresh signature, and
                    // processConResp2 requires it to equal the id stored on its connection.
                    args.put("sequenceNumberKey", params.sequenceNumberKey);
                    args.put("sequenceNumberHashKey", connection.getSequenceNumberSignature2(retrieveLinkKey2(connection), params.sequenceNumberKey));

                }

            } else {
                IccHelper.sendAuthErrorMessage(remoteAddress, aClientURL, aServiceName, 507, "IT Admin not allowed Sub Containers", false);
                return null;
            }
        }

        return remoteAddress;
    }

    /**
     * Handles the reply to a connect request sent from processSendRequest2. An error code is
     * passed to the handler only when flagged as an auth error. A reply counts as an auth reply
     * when it has both clientPublic and securePackage, and as a connection reply when it has
     * serverCert and port.
     */
    public void processConResp2(IccMessageHandler handler, String aNodeID, Map<String, Object> aArgs) {
        GTLog.logTagged(16, TAG, "processConResp(" + aNodeID + ") IN\n");
        boolean authRequest = false;
        boolean connectionRequest = false;

        AuthResponse response = AuthResponse.parse(aArgs);

        String remoteAddress = aNodeID;

        if (response.code != null) {
            GTLog.logTagged(12, TAG, "processConResp(): error received:" + response.code + " : " + response.message + " authError = "+response.authError+"\n");
            if (response.authError && handler != null)
            {
            	handler.onPayload(null, aNodeID, false, response.code.intValue(), response.message);
            }

            return;

        } else {

            // An auth response needs both clientPublic and securePackage. A connection response
            // needs serverCert and port. A response with neither is dropped.
            if (response.clientPublic != null && response.securePackage != null) {
                GTLog.logTagged(16, TAG, "processConResp(" + aNodeID + ") auth request\n");
                authRequest = true;
                response.authEnabled = true;
            }

            if (response.serverCert != null && response.port != null) {
                GTLog.logTagged(16, TAG, "processConResp(" + aNodeID + ") connection request\n");
                connectionRequest = true;
                response.interdEnabled = true;
            }

        }

        // A response with neither field pair is dropped here; a connection-only response reaches
        // the final else branch, which only logs.
        if (!authRequest && !connectionRequest) {
            GTLog.logTagged(12, TAG, "processConResp(" + aNodeID + ") ERROR: neither auth or connection!\n");
            return;
        }

        if (authRequest) {

            // Rebuilds the key under which processSendRequest2 registered the initiating
            // connection, from this node id and the sender's device id.
            remoteAddress = InterDeviceUtils.createSpecificNodeGDWearAddress(aNodeID, response.interdSendingNode);

            // If we have a clientPublicKey then  we can handle the auth delegation
            if (response.clientPublic != null && response.securePackage != null) {

                GTLog.logTagged(14, TAG, "processConResp() - authDelegationClientListener =" + handler + "\n");

                // retrieve Connection.
                InterDeviceConnection connection = getInterDeviceConnection2(remoteAddress);


                if (handler == null) {

                    // No auth delegate registered. Drop the message.

                } else if (response.securePackage == null || response.clientPublic == null) {
                    GTLog.logTagged(12, TAG, "processConResp() - " + remoteAddress + " failed with code:" + response.code);

                    handler.onPayload(null, remoteAddress, false, response.code.intValue(), null);

                } else {
                    GTLog.logTagged(14, TAG, "processConResp() - application key =" + remoteAddress + "\n");

                    // The connection must have been registered by processSendRequest2; without it
                    // the response is dropped without notifying the handler.
                    if(connection == null){
                        GTLog.logTagged(14, TAG, "processConResp() - no DH container\n");
                        return;
                    }

                    // Checks run in a fixed order, each failing with a handler callback: the key
                    // signature, the sending device, the sequence signature and the sequence
                    // value. The sequence value must match the id stored when the request was
                    // sent.
                    if (!connection.verifyRemotePublicKeySignature2(response.clientPublicHash, response.clientPublic, retrieveLinkKey2(connection))) {
                        GTLog.logTagged(12, TAG, "processConResp(): Remote PublicKey verification failed\n");
                        handler.onPayload(null, remoteAddress, false, -1, "Remote PublicKey verification failed");
                        return;
                    }

                    if (!connection.getRemoteDeviceId().equals(response.interdSendingNode)) {
                        GTLog.logTagged(12, TAG, "processConResp(): Error Received Message from a different device than one which was sent\n");
                        handler.onPayload(null, remoteAddress, false, -1, "Remote Message Received from Wrong device");
                        return;
                    }

                    if (!connection.verifySequenceNumberSignature2(response.sequenceNumberKey, response.sequenceNumberHashKey, retrieveLinkKey2(connection))) {

                        GTLog.logTagged(12, TAG, "processConResp(): Error SequenceNumber sequence not authentic\n");
                        handler.onPayload(null, remoteAddress, false, -1, "Remote Auth SequenceID not authentic");
                        return;
                    }

                    // Check remote endpoint and Sequence number
                    if (response.sequenceNumberKey != connection.getAuthSequenceId()) {
                        GTLog.logTagged(12, TAG, "processConResp(): Error SequenceNumber doesn't match original sequence number\n");
                        handler.onPayload(null, remoteAddress, false, -1, "SequenceNumber doesn't match original sequence number");
                        return;
                    }

                    // The remote public key must be set before decryptReceivedData, because the
                    // package was encrypted to this side's key.
                    if(connection.setRemotePublicKey(response.clientPublic) == false) {
                        GTLog.logTagged(12, TAG, "processConResp(): Failed to set remote public key\n");
                        handler.onPayload(null, remoteAddress, false, -1, "failed to set remote public key");
                        return;
                    }

                    byte[] decryptedMessage = connection.decryptReceivedData(response.securePackage);

                    // validation that server and client have the same GD Client Library Version

                    String recievedClientLibraryVersion = extractFromSecurePackage2(decryptedMessage, "clientLibraryKey");

                    String storedClientLibraryVersion = connection.getGDClientVersion2();

                    if (recievedClientLibraryVersion == null || !recievedClientLibraryVersion.equals(storedClientLibraryVersion))
                    {
                        GTLog.logTagged(12, TAG, "GDClientLibraryVersion does not match\n");
                        handler.onPayload(null, remoteAddress, false, 114, "version of GD Client Library does not match");
                        return;
                    }

                    // A null key means extraction failed; the handler is told and the policy and
                    // follow-up messages below are skipped.
                    byte[] key = IccHelper.extractAuthKey2(decryptedMessage);
                    if (key == null) {
                        GTLog.logTagged(12, TAG, "processConResp(): Failed to extract auth key\n");
                        handler.onPayload(null, remoteAddress, false, -1, "Failed to extract Auth Key");

                    } else {
                        GTLog.logTagged(16, TAG, "processConResp(): Extracted auth key successfully\n");

                        handler.onPayload(key, remoteAddress, true, 0, null);

                        // Policy is applied after the auth response has been handled

                        String policy = extractFromSecurePackage2(decryptedMessage, "interd_subcontainer_policy");

                        // The handler gets the key first; the policy, which may be null if absent
                        // from the package, is applied afterwards.
                        updatePolicy(policy, remoteAddress);

                        if(reauthPending){
                            GTLog.logTagged(16, TAG, "processConResp(): Authorised. Remote Device has data for us.\n");
                            reauthPending = false;

                            sendControlMessage(CONTROL_MESSAGE_REMOTE_CONTAINER_UNLOCKED, InterDeviceUtils.createSpecificNodeGDWearAddress(connection.getPackageName(), connection.getRemoteDeviceId()));
                        }

                        // A request held by sendDeviceRequest is not sent yet: the peer is asked
                        // to confirm it is unlocked, and its REMOTE_CONTAINER_UNLOCKED reply
                        // triggers the send.
                        if(deviceDataControl.hasPendingRequest()){
                            GTLog.logTagged(16, TAG, "processConResp(): Authorised. We have data to send.\n");
                            sendControlMessage(CONTROL_MESSAGE_ENSURE_CONTAINER_UNLOCKED, InterDeviceUtils.createSpecificNodeGDWearAddress(connection.getPackageName(), connection.getRemoteDeviceId()));
                        }

                    }
                }

            }
        } else {

            GTLog.logTagged(16, TAG, "processConResp(): No auth delegate registered.\n");

        }

        GTLog.logTagged(16, TAG, "processConResp(" + remoteAddress + ") OUT\n");
    }

    /**
     * Decodes the decrypted bytes as JSON text with the platform charset; malformed JSON or a
     * missing key is logged and yields null.
     */
    private static String extractFromSecurePackage2(byte[] packageBytes, String key) {

        String result = null;
        String message = new String(packageBytes);

        try {
            JSONObject values = new JSONObject(message);
            result = values.getString(key);

        } catch (JSONException e) {

            GTLog.logTagged(12, TAG, "extractFromSecurePackage(): exception extracting key: " + e.getMessage() + "\n");

        }
        return result;
    }

    /**
     * Only an activation connect request creates a new initiating connection; every other request
     * must find an existing connection under nodeId or is dropped after a log line.
     */
    public void processSendRequest2(String nodeId,
                                    IccMessageType messageType,
                                    boolean whatAppContactsSettingsWhatVal2,
                                    boolean activationRequest,
                                    Map<String, Object> nodeInfoAndSettings,
                                    IccMessageHandler srcHandler){

        GTLog.logTagged(16, TAG, "processSendRequest("+nodeId+")\n");

        InterDeviceConnection targetConnection ;

        if(messageType == IccMessageType.CON_REQ && activationRequest){

            // getRemoteDeviceId is non-null only with a sub-container set, so by the time
            // settingsProducer is chosen below at least one container exists.
            String aRemoteDeviceID = getRemoteDeviceId();

            if (aRemoteDeviceID == null) {
                GTLog.logTagged(16, TAG, "processSendRequest ERROR no RemoteDeviceID\n");
                return;
            }

            targetConnection = new InterDeviceConnection(nodeId, true);
            targetConnection.setRemoteDeviceId(aRemoteDeviceID);
            addInterDeviceConnection2(InterDeviceUtils.createSpecificNodeGDWearAddress(nodeId, aRemoteDeviceID), targetConnection);


            IccSettingsStore settingsProducer = mainContainer != null ? mainContainer : subContainer;

            // Trace: with 5 stored for the remote device, putIntSetting writes 5 back, the local
            // becomes 6 after the post-increment, and the connection and request both carry 6.
            int authSequenceID = settingsProducer.getIntSetting(targetConnection.getRemoteDeviceId());

            settingsProducer.putIntSetting(targetConnection.getRemoteDeviceId(), authSequenceID++);

            targetConnection.setAuthSequenceId(authSequenceID);

            // Save the GD Client Library version for compatibility validation of the response

            String clientCodeVersion = settingsProducer.getName();
            // Kept on the connection so processConResp2 can compare it with the version inside the
            // decrypted reply.
            targetConnection.setGDClientVersion2(clientCodeVersion);


            // The auth sequence ID binds this request to the response
            nodeInfoAndSettings.put("sequenceNumberKey", authSequenceID);

            // The request carries the sequence number added to nodeInfoAndSettings above, and the
            // target connection so the task can sign and encrypt for it.
            InterDeviceRequestTask inRequest = new InterDeviceRequestTask(nodeId, IccMessageType.INTER_DEVICE_CON_REQ, whatAppContactsSettingsWhatVal2, activationRequest, nodeInfoAndSettings, sideChannelSender, srcHandler, null, null, targetConnection);
            MessengerTaskSender.sendTask(messenger, inRequest);
            
        } else {
            
            targetConnection = getInterDeviceConnection2(nodeId);

            if(targetConnection != null) {

                InterDeviceRequestTask inRequest = new InterDeviceRequestTask(nodeId, IccMessageType.INTER_DEVICE_CON_REQ, whatAppContactsSettingsWhatVal2, activationRequest, nodeInfoAndSettings, sideChannelSender, srcHandler, null, null, targetConnection);
                MessengerTaskSender.sendTask(messenger, inRequest);

            }else{

                GTLog.logTagged(12, TAG, "processSendRequest() - No connection\n");
            }

        }
        
        
    }

    /**
     * Null-safe equality by int value: 3 and 3 give true, while 3 and null or null and null give
     * false.
     */
    private static boolean integersEqual(Integer integer1, Integer integer2) {
        boolean ret = false;

        if((integer1 != null) &&
            (integer2 != null) &&
            (integer1.intValue() == integer2.intValue())) {
            ret = true;
        }
        return ret;
    }


    /**
     * Stores the request in the transport instead of sending it, then asks the peer to confirm it
     * is unlocked; the request goes out when REMOTE_CONTAINER_UNLOCKED arrives. Synchronized so
     * concurrent callers do not overwrite each other's pending request between creating and
     * storing it.
     */
    public synchronized String sendDeviceRequest(String aApplicationName, String aPackageName, String aClass, String aDataType, Bundle aExtras, String[] aIDs, IccManager.ForegroundPreference aPreference) throws ICCException{

        String tokenIdentifier;

        InterDeviceSupport.RequestFields requestInfo = new InterDeviceSupport.RequestFields();

        requestInfo.service.setValue(aPackageName);
        requestInfo.version.setValue(aClass);
        requestInfo.method.setValue(aDataType);

        requestInfo.address = aApplicationName;
        requestInfo.headerValues = aIDs;
        requestInfo.paramBundle = aExtras;
        requestInfo.priority = aPreference;

        // The returned token is this id, read back from the request after setPendingRequest().
        tokenIdentifier = deviceDataControl.createRequestId(aApplicationName, aPackageName);
        requestInfo.requestId.setValue(tokenIdentifier);

        deviceDataControl.setPendingRequest(requestInfo);

        sendControlMessage(CONTROL_MESSAGE_ENSURE_CONTAINER_UNLOCKED, aApplicationName);


        // The token returned is the request id created above, read back from the request after it
        // was stored.
        return requestInfo.requestId.getValue();

    }

    @Override
    public final void onMessageSent(IccMessageType aMessageType, int aStatus) {
        // Status 1 is treated as success; any other value counts as failure.
        if(aMessageType == IccMessageType.INTER_DEVICE_CON_REQ) {

            // Nothing to do for connection requests
        } else if (aMessageType == IccMessageType.INTER_DEVICE_CONTROL) {
            // A failed control message tells the transport the connection failed, so work waiting
            // on the unlock handshake is not left pending.
            if (!(aStatus == 1)) {
                onControlMessageError2();

            }
        } else if (aMessageType == IccMessageType.INTER_DEVICE_POLICY) {

            // A failed policy send is only logged; the policy is not resent.
            if(!(aStatus == 1)){

                GTLog.logTagged(16, TAG, "Policy Message sent failure error = "+aStatus+"\n");


            }

        }

    }

    @Override
    public void onMessageAcknowledgementError(String aMessageName) {
        // Acknowledgement errors are matched by wire name, and only control messages trigger
        // failure handling.
        if(aMessageName.equals(IccMessageType.INTER_DEVICE_CONTROL.getWireName())){

            onControlMessageError2();
        }

    }

    @Override
    public void onLocalDebugLog(String aTag, String aDebugMessage) {
        GTLog.logTagged(16, aTag, aDebugMessage);
    }

    @Override
    public Context getApplicationContext() {

        return AppContextProvider.getInstance().getContext();
    }

    /**
     * Plain holder returned by buildContainerInfo; both fields start null.
     */
    public final class ContainerInfo {
        public String firstValue = null;
        public String secondValue = null;
    }

    private void onControlMessageError2(){

        GTLog.logTagged(16, TAG, "onControlMessageError()\n");

        deviceDataControl.notifyConnectionFailure();

    }

    /**
     * Replies go only to an address with a registered connection; without one the reply is dropped
     * after a log line and no exception is thrown.
     */
    public synchronized void replyToInterDevice(String aReplyAddress, Bundle somekindaIntentInfo, IccManager.ForegroundPreference aNotification, String[] aMessageRequestID, String aMessage) throws ICCException{

        InterDeviceConnection targetDevice = getInterDeviceConnection2(aReplyAddress);

        if (targetDevice != null) {

            deviceDataControl.replyTo2(targetDevice, aReplyAddress, somekindaIntentInfo, aNotification, aMessageRequestID, aMessage);

        } else {

            GTLog.logTagged(12, TAG, "replyTo_interDevice() - No connection\n");
        }

    }

    /**
     * Exact key lookup that returns null on a miss; every key in the map is then logged.
     */
    private InterDeviceConnection getInterDeviceConnection2(String aTargetAddress){

        InterDeviceConnection connection = null;



        GTLog.logTagged(16, TAG, "getInterDeviceConnection() - RemoteID = "+aTargetAddress+" connectionCount = "+connections.size()+"\n");

        connection = connections.get(aTargetAddress);

        GTLog.logTagged(16, TAG, "getInterDeviceConnection() - connection = "+connection+"\n");

        Set<String> keys = connections.keySet();
        Iterator<String> iter = keys.iterator();
                
        while ( iter.hasNext() ) {
            
            String key = iter.next();
            GTLog.logTagged(16, TAG, "getInterDeviceConnection() - key = "+key+"\n");
            
        }
        return connection;
    }

    /**
     * An existing entry under the same identifier is replaced, so a new handshake with the same
     * peer discards the previous connection's keys.
     */
    private void addInterDeviceConnection2(String aLocalIdentifier, InterDeviceConnection aConnection) {

        GTLog.logTagged(16, TAG, "addInterDeviceConnection() - RemoteID = "+aLocalIdentifier+" connectionCount = "+connections.size()+"\n");

        connections.put(aLocalIdentifier, aConnection);
    }

}
