/*
 * Builds and sends one inter-device side-channel message for a given command, then updates the
 * shared ICC manager state and notifies listeners. run copies the caller's annotations into a new
 * map and adds a timestamp. For an authorized connection request it creates a fresh container and
 * adds the local public key plus link-key signatures of that key, the auth sequence id and the
 * client library version. Activation messages add one protocol value chosen by activation message
 * id, while ACT_RESP, ACT_REQ and STREAM_PUSH return without sending. A send result of 1 is
 * treated as success; it decides the manager state and whether the error listener hears the code.
 */
package com.solmetro.gt.interdevice_icc;

import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.garrobex.security.mtd.gms.AppInstallStatus;
import com.garrobex.security.mtd.gms.InterdResponse;
import com.solmetro.gt.icc.IccMessageHandler;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.icc.InterDeviceSSPProtocol;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.HashMap;
import java.util.Map;

public final class InterDeviceRequestTask implements Runnable {
    private boolean forceSecure;
    private boolean shouldAuthorize;
    private String address;
    private IccMessageType command;
    private Map<String, Object> annotations;
    private SideChannelSender messenger;
    private IccMessageHandler errorListener;
    private MessageSentListener resultListener;
    // Log Tag constant
    private static final String TAG = (InterDeviceRequestTask.class).getSimpleName();
    private InterDeviceSSPProtocol sspProtocol = null;
    private InterDeviceConnection connection = null;


    /**
     * Only stores references; nothing is sent until run is called.
     */
    public InterDeviceRequestTask(String interDeviceAddress, IccMessageType command, boolean forceSecure, boolean shouldAuthorize,
                                  Map<String, Object> annotations, SideChannelSender messenger, IccMessageHandler errorListener,
                                  MessageSentListener resultListener, InterDeviceSSPProtocol sspProtocol, InterDeviceConnection connection) {
        this.address = interDeviceAddress;
        this.forceSecure = forceSecure;
        this.shouldAuthorize = shouldAuthorize;
        this.annotations = annotations;
        this.messenger = messenger;
        this.errorListener = errorListener;
        this.command = command;
        this.resultListener = resultListener;
        this.connection = connection;
        this.sspProtocol = sspProtocol;
    }

    @Override
    public final void run() {
        // Every message from this task is sent as version V2.
        IccVersion version = IccVersion.V2;
        // Copying leaves the caller's map untouched; values put below replace any caller entry
        // with the same key.
        Map<String, Object> annotations = new HashMap<>(4);

        GTLog.logTagged(16, TAG, "run() command = " + this.command + " numberAnnotation = "
                + (this.annotations != null ? this.annotations.size() : 0) + "\n");

        if (this.annotations != null) {
            annotations.putAll(this.annotations);
        }
        // Milliseconds since the epoch, taken when the task runs rather than when it was created.
        annotations.put("timestampKey", System.currentTimeMillis());

        if (this.command == IccMessageType.INTER_DEVICE_CON_REQ) {
            GTLog.logTagged(16, TAG, "run() CON_REQ\n");
            if (this.shouldAuthorize) {
                GTLog.logTagged(16, TAG, "run() should authorize\n");
                // A new container on each request means every authorized connection request
                // advertises a freshly created public key.
                this.connection.createContainer();
                annotations.put("serverPublic", this.connection.getContainer());

                String linkKey = InterDeviceManager.getExistingInstance().retrieveLinkKey2(this.connection);
                GTLog.logTagged(16, TAG, "link key size =" + (linkKey != null ? linkKey.length() : 0) + "\n");

                // Without a link key nothing is sent; an error listener, if present, is told.
                if ((linkKey == null) || (linkKey.equals(""))) {
                    if (this.errorListener != null) {
                        this.errorListener.onStatus(this.address, 108);
                    }
                    return;
                }
                String localKeySignature = this.connection.getLocalPublicKeySignature(linkKey);
                annotations.put("serverPublicHash", localKeySignature);

                // The sequence id is sent both as a plain value and with its link-key signature.
                int authSequenceID = this.connection.getAuthSequenceId();
                String sequenceNumberSignature = this.connection.getSequenceNumberSignature2(linkKey, authSequenceID);
                annotations.put("sequenceNumberHashKey", sequenceNumberSignature);
                annotations.put("sequenceNumberKey", authSequenceID);

                // A null client version would throw inside getClientLibraryVersionSignature, since
                // that method encodes the string.
                String libraryVersion = this.connection.getGDClientVersion2();
                annotations.put("clientLibraryKey", libraryVersion);
                annotations.put("clientLibraryHashKey", this.connection.getClientLibraryVersionSignature(linkKey, libraryVersion));
            }
        } else if (this.command == IccMessageType.INTER_DEVICE_CONTROL) {
            // nothing to add for control messages
        } else if (this.command == IccMessageType.INTER_DEVICE_ACT) {

            // Parsed from the caller's original annotations, not from the copy that holds the
            // timestamp.
            final InterdResponse interdResponse = InterdResponse.parse(this.annotations);
            final int messageId = interdResponse.activationMessageId;

            // Id 0 sends the DH public key, 1 a commitment, 2 the local nonce and 3 the DH
            // commitment. Any other id sends only the copied annotations and the timestamp.
            switch (messageId) {
                case 0:
                    // send down local DH public key
                    this.sspProtocol.createDHContainer();
                    annotations.put("serverPublic", this.sspProtocol.getLocalDHPublicKey());
                    break;
                case 1:
                    // send down commitmentKey
                    InterDeviceManager.getExistingInstance();
                    this.sspProtocol.computeLocalCommitment();
                    annotations.put("interd_commitment", this.sspProtocol.getCommitment());
                    break;
                case 2:
                    annotations.put("interd_nonce", this.sspProtocol.getLocalNonce());
                    break;
                case 3:
                    // send down DHCommitment
                    this.sspProtocol.computeDHCommitment();
                    annotations.put("interd_dh_commitment", this.sspProtocol.getDHCommitment());
                    break;
                default:
                    break;
            }

        } else if (this.command == IccMessageType.ACT_RESP) {
            // For these three commands run returns at once, with no send, no state change and no
            // listener callback.
            return;
        } else if (this.command == IccMessageType.ACT_REQ) {
            return;
        } else if (this.command == IccMessageType.STREAM_PUSH) {
            return;
        }

        AppInstallStatus status = new AppInstallStatus(true, this.address, this.address,
                null, null, this.address);

        // The returned code decides the manager state and the callbacks below.
        int result = SideChannelSender.sendSideChannelData2(this.address, status, "sc2", version, this.command, annotations);


        // Only a successful connection request or activation leaves the manager in a non-zero
        // state; any other success and every failure reset it to 0.
        if (result == 1) {
            if (this.command == IccMessageType.INTER_DEVICE_CON_REQ) {
                // set connecting state
                IccManager.getInstance().setManagerState(4);
            } else if (this.command == IccMessageType.INTER_DEVICE_ACT) {
                // set activating state
                IccManager.getInstance().setManagerState(5);
            } else {
                // clear state
                IccManager.getInstance().setManagerState(0);
            }

        } else {
            // clear state
            IccManager.getInstance().setManagerState(0);

            // On failure the raw send result goes to the error listener.
            if (this.errorListener != null) {
                this.errorListener.onStatus(this.address, result);
            }
        }

        // Called after the state update for every command that reached the send, whether it
        // succeeded or failed.
        if (this.resultListener != null) {
            this.resultListener.onMessageSent(this.command, result);
        }
    }


}
