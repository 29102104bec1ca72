/*
 * Holds the per-peer state of one inter-device link: a crypto container made by createContainer,
 * the peer's public key, two cached directional keys, a nonce counter, and bookkeeping such as
 * remote device id, auth sequence id, client version and the message being received. The signing
 * and verification methods wrap the container with a link key. They cover the local public key, an
 * auth sequence number encoded as four big-endian bytes, and the client library version string.
 * After setRemotePublicKey succeeds, the first encrypt or decrypt derives the outgoing or incoming
 * key from both public keys and caches it. Every public method is synchronized on the instance, so
 * calls from different threads run one at a time. createContainer must run before any method that
 * touches the container, or a NullPointerException follows.
 */
package com.solmetro.gt.interdevice_icc;

import com.garrobex.security.mtd.interdevice.ReceivedMessage;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;
import com.solmetro.gt.ndkproxy.icc.IccHelper;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class InterDeviceConnection {


    // Log Tag constant
    private static final String logTag = (InterDeviceConnection.class).getSimpleName();

    // class variables
    private GTContainerCrypto containerCrypto = null;

    private String packageName = null;
    private String remoteDeviceId = null;
    private boolean interDeviceEnabled = false;
    /**
     * Stays -1 until setAuthSequenceId is called; the request task signs and sends this value in a
     * connection request.
     */
    private int authSequenceId = -1;
    /**
     * Set to 0 in the constructor and afterwards only incremented, once per nonce handed out by
     * getNonce2.
     */
    private int nonceCounter = -1;
    /**
     * Null means not yet derived; the first encryptDataToSend2 fills it and later calls reuse it.
     */
    private byte[] outgoingKey = null;
    /**
     * Null means not yet derived; the first decryptReceivedData fills it and later calls reuse it.
     */
    private byte[] incomingKey = null;
    String gdClientVersion = null;
    private ReceivedMessage currentRxMessage = null;
    /**
     * Becomes true only after the container accepts a remote key, and nothing in this class sets
     * it back.
     */
    private boolean remoteKeySet = false;

    // Constructor
    public InterDeviceConnection(String packageName, boolean enabled) {
        // Both keys start null so they are derived on first use, and the counter starts at zero so
        // the first nonce is 000000000.
        GTLog.logTagged(16, logTag, " GDWearInterDeviceConnection( ) packageName = " + packageName + "\n");

        this.outgoingKey = null;
        this.incomingKey = null;
        this.packageName = packageName;
        this.interDeviceEnabled = enabled;
        this.nonceCounter = 0;
    }

    //Container Crypto functions
    public final synchronized void createContainer() {
        GTLog.logTagged(16, logTag, " createDHContainer( )\n");
        this.containerCrypto = new GTContainerCrypto();
    }

    public final synchronized byte[] getContainer() {
        GTLog.logTagged(16, logTag, " getDHContainer( )\n");
        // Throws NullPointerException if createContainer has not run yet.
        return this.containerCrypto.getPublicKey();
    }

    public final synchronized String getLocalPublicKeySignature(String linkKey) {
        GTLog.logTagged(16, logTag, " getDHLocalPublicKeySigniture( )\n");
        // The request task sends this result as the signature of the local public key.
        return IccHelper.transformKey(this.containerCrypto, linkKey);
    }

    public final synchronized String getSequenceNumberSignature2(String linkKey, int sequenceNumber) {
        GTLog.logTagged(16, logTag, " getSequenceNumberSignature( )\n");
        // The sequence number is signed as the four bytes from intToBytes, so 5 is signed as 00 00
        // 00 05.
        return this.containerCrypto.createSignature(linkKey, intToBytes(sequenceNumber));
    }

    /**
     * DataOutputStream.writeInt writes big-endian, so the result has four bytes; null is returned
     * only when an IOException is caught.
     */
    private static byte[] intToBytes(final int i) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] result = null;
        try {
            dos.writeInt(i);
            dos.close();
            result = bos.toByteArray();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null or empty link key or signature returns false before the container is used, and the
     * log names which input was missing.
     */
    public final synchronized boolean verifySequenceNumberSignature2(int sequenceNumber, String signature, String linkKey) {
        GTLog.logTagged(16, logTag, " verifySequenceNumberSignature( )\n");
        if (linkKey == null) {
            GTLog.logTagged(12, logTag, " verifySequenceNumberSignature( ) cant validate signature LinkKey NULL\n");
            return false;
        } else if (linkKey.equals("")) {
            GTLog.logTagged(12, logTag, " verifySequenceNumberSignature( ) cant validate signature LinkKey Empty\n");
            return false;
        }
        if (signature == null) {
            GTLog.logTagged(12, logTag, " verifySequenceNumberSignature( ) cant validate signature Signature NULL\n");
            return false;
        } else if (signature.equals("")) {
            GTLog.logTagged(12, logTag, " verifySequenceNumberSignature( ) cant validate signature Signature Empty\n");
            return false;
        }
        // Convert int to byte array
        byte[] convertedSequenceNumber = intToBytes(sequenceNumber);

        return this.containerCrypto.verifyRemoteSignature(signature, convertedSequenceNumber, linkKey);
    }

    public final synchronized String getClientLibraryVersionSignature(String linkKey, String clientLibraryVersion) {
        GTLog.logTagged(16, logTag, " getGDClientLibraryVersionSignature( )\n");
        // The version is encoded with the platform default charset, and a null version throws
        // NullPointerException.
        return this.containerCrypto.createSignature(linkKey, clientLibraryVersion.getBytes());
    }

    public final synchronized boolean verifyClientLibraryVersion(String clientLibraryVersion, String linkKey, String signature) {
        GTLog.logTagged(16, logTag, " verifyGDClientLibraryVersion( )\n");

        // A null or empty signature or link key returns false without any verification.
        if (((signature == null) || (signature.equals(""))) || ((linkKey == null) || (linkKey.equals("")))) {
            GTLog.logTagged(16, logTag, " verifyGDClientLibraryVersion( ) cant validate signature\n");
            return false;
        }
        return this.containerCrypto.verifyRemoteSignature(linkKey, clientLibraryVersion.getBytes(), signature);
    }

    /**
     * Any exception from the container is logged and turned into false, with remoteKeySet left
     * unchanged.
     */
    public final synchronized boolean setRemotePublicKey(byte[] publicKey) {
        GTLog.logTagged(16, logTag, " setDHRemotePublicKey( )\n");
        try {
            this.containerCrypto.setRemotePublicKey2(publicKey);
        } catch (Exception e) {
            GTLog.logTagged(12, logTag, "processConReq(): " + e.getMessage() + "\n");
            return false;
        }
        // Reached only on success, so isRemoteKeySet reports whether any remote key has been
        // accepted.
        remoteKeySet = true;
        return true;
    }

    public final synchronized boolean isRemoteKeySet() {
        return remoteKeySet;
    }

    public final synchronized boolean verifyRemotePublicKeySignature2(String signature, byte[] publicKey, String linkKey) {
        GTLog.logTagged(16, logTag, " verifyRemotePublicKeySignature( )\n");
        return this.containerCrypto.verifyRemoteSignature(signature, publicKey, linkKey);
    }

    public final synchronized byte[] encryptDataToSend2(byte[] data) {
        GTLog.logTagged(16, logTag, " encryptDataToSend( )\n");

        // Derives and caches the outgoing key on the first call.
        if (this.outgoingKey == null) {

            this.outgoingKey = generateDerivedKey2(true);

            // Returns null while either public key is missing, before a nonce is taken, so the
            // counter does not advance on this path.
            if (this.outgoingKey == null) {
                return null;
            }
        }
        // Each call takes a fresh nonce, so the first message uses 000000000 and the second
        // 000000001.
        return this.containerCrypto.encryptDataUsingCCM(data, this.outgoingKey, getNonce2());
    }

    public final synchronized byte[] decryptReceivedData(byte[] data) {
        GTLog.logTagged(16, logTag, " decryptReceivedData( )\n");

        // Derives the incoming key on first use, in the same way as the outgoing path; no nonce is
        // passed when decrypting.
        if (this.incomingKey == null) {

            this.incomingKey = generateDerivedKey2(false);

            if (this.incomingKey == null) {
                return null;
            }
        }
        return this.containerCrypto.decryptDataUsingCCM(data, incomingKey);
    }

    /**
     * Formats the counter zero-padded to at least nine digits, so 42 gives 000000042, then
     * increments it. Counts of a billion or more give ten digits. It is called only from a
     * synchronized method.
     */
    private String getNonce2() {
        GTLog.logTagged(16, logTag, " getNonce( )\n");
        String returnValue;
        returnValue = String.format("%09d", this.nonceCounter);
        nonceCounter++;
        return returnValue;
    }

    /**
     * Decodes both public keys as UTF-16 text and joins them in opposite orders: outgoing uses
     * local then remote, incoming uses remote then local. One side's outgoing input therefore
     * equals the other side's incoming input.
     */
    private byte[] generateDerivedKey2(boolean outgoingKey) {
        GTLog.logTagged(16, logTag, " generateDerivedKey( )\n");

        byte[] local = this.containerCrypto.getPublicKey();
        byte[] remote = this.containerCrypto.getRemotePublicKey();

        if ((local != null) && (remote != null)) {

            if (outgoingKey) {
                return this.containerCrypto.deriveKeyFromDHSharedKey(new String(local, StandardCharsets.UTF_16) +
                        new String(remote, StandardCharsets.UTF_16));
            } else {
                return this.containerCrypto.deriveKeyFromDHSharedKey(new String(remote, StandardCharsets.UTF_16) +
                        new String(local, StandardCharsets.UTF_16));
            }
        } else {
            // Null while either key is missing, for example before setRemotePublicKey has
            // succeeded.
            return null;
        }
    }

    /**
     * Signs the literal container_id bytes followed by the local and then the remote public key,
     * or returns null if either key is missing.
     */
    public final synchronized String getContainerSignature() {
        ByteArrayOutputStream tempOutputStream = new ByteArrayOutputStream();
        byte[] tempContainerID = "container_id".getBytes();
        byte[] localPublic = this.containerCrypto.getPublicKey();
        byte[] remotePublic = this.containerCrypto.getRemotePublicKey();

        if ((localPublic != null) && (remotePublic != null)) {
            // compute verification hashes

            tempOutputStream.write(tempContainerID, 0, tempContainerID.length);
            tempOutputStream.write(localPublic, 0, this.containerCrypto.getPublicKey().length);
            tempOutputStream.write(remotePublic, 0, this.containerCrypto.getRemotePublicKey().length);

            return this.containerCrypto.createSignature(this.containerCrypto.getPrivateKey(), tempOutputStream.toByteArray());
        } else {
            return null;
        }
    }

    /**
     * The peer's getContainerSignature puts its own key first, so the buffer here is built
     * remote-then-local to match those bytes.
     */
    public final synchronized boolean verifyRemoteContainerSignature2(String remoteHash) {
        GTLog.logTagged(16, logTag, " verifyRemoteContainerSignature( )\n");

        // Null or empty input returns false before any key is read.
        if ((remoteHash == null) || (remoteHash.equals(""))) {
            GTLog.logTagged(16, logTag, " verifyRemoteContainerSignature( ) Remote Signature invalid\n");
            return false;
        }

        ByteArrayOutputStream tempOutputStream = new ByteArrayOutputStream();
        byte[] tempContainerID = "container_id".getBytes();

        tempOutputStream.write(tempContainerID, 0, tempContainerID.length);

        // Unlike getContainerSignature, the keys are not checked for null here, so a missing
        // remote key throws NullPointerException.
        tempOutputStream.write(this.containerCrypto.getRemotePublicKey(), 0, this.containerCrypto.getRemotePublicKey().length);
        tempOutputStream.write(this.containerCrypto.getPublicKey(), 0, this.containerCrypto.getPublicKey().length);

        byte[] tempByteArray = tempOutputStream.toByteArray();

        boolean match = this.containerCrypto.verifyRemoteSignature(remoteHash, tempByteArray, this.containerCrypto.getPrivateKey());
        GTLog.logTagged(16, logTag, " verifyRemoteContainerSignature( ) match = " + match + "\n");
        return (match);
    }

    public final synchronized void setRemoteDeviceId(String remoteDeviceID) {
        GTLog.logTagged(16, logTag, " setRemoteDeviceID( ) remote Device ID = " + remoteDeviceID + "\n");
        this.remoteDeviceId = remoteDeviceID;
    }

    public final synchronized String getRemoteDeviceId() {
        GTLog.logTagged(16, logTag, " getRemoteDeviceID( )\n");
        return this.remoteDeviceId;
    }

    public final synchronized void setAuthSequenceId(int sequenceID) {
        GTLog.logTagged(16, logTag, " setAuthSequenceID( ) sequence ID = " + sequenceID + "\n");
        this.authSequenceId = sequenceID;
    }

    public final synchronized int getAuthSequenceId() {
        GTLog.logTagged(16, logTag, " getAuthSequenceID( )\n");
        return this.authSequenceId;
    }

    public final synchronized void setGDClientVersion2(String libVersion) {
        GTLog.logTagged(16, logTag, " setGDClientVersion( ) GDClientLibraryVersion = " + libVersion + "\n");
        this.gdClientVersion = libVersion;
    }

    public final synchronized String getGDClientVersion2() {
        GTLog.logTagged(16, logTag, " getGDClientVersion( )\n");
        return this.gdClientVersion;
    }

    /**
     * Holds the message currently being received so that later header updates can be attached to
     * it.
     */
    public final synchronized void setCurrentRXDataMessage2(ReceivedMessage message) {
        GTLog.logTagged(16, logTag, " setCurrentRXDataMessage( )\n");
        this.currentRxMessage = message;
    }

    public final synchronized ReceivedMessage getCurrentRXDataMessage2() {
        GTLog.logTagged(16, logTag, " getCurrentRXDataMessage( )\n");
        return this.currentRxMessage;
    }

    public final synchronized void setCurrentRXDataMessageFileAttachment2(String headerKey, String headerValue) {
        GTLog.logTagged(16, logTag, " setCurrentRXDataMessageFileAttachment( )\n");
        // Ignored when no message is current.
        if (this.currentRxMessage != null) {
            this.currentRxMessage.putHeader(headerKey, headerValue);
        }
    }

    public final synchronized String getCurrentRXDataMessageFileAttachment2(String headerKey) {
        GTLog.logTagged(16, logTag, " getCurrentRXDataMessageFileAttachment( )\n");
        // Null when no message is current, as well as for whatever the message returns for an
        // absent header.
        if (this.currentRxMessage != null) {
            return this.currentRxMessage.getHeader(headerKey);
        } else {
            return null;
        }
    }

    public final synchronized String getPackageName() {
        return this.packageName;
    }
}
