/*
 * Runs the Java side of a pairing exchange between two devices: it keeps nonces, commitments, a
 * validation code, a DH commitment and a link key as byte arrays, converts them to and from Base64
 * strings for exchange, and passes them with key material from a GTContainerCrypto to native
 * methods. A container must exist, through createDHContainer or setRemoteDHPublicKey, before any
 * method that reads containerCrypto. Both device ids should be set before computeDHCommitment,
 * confirmDHCommitment or calculateLinkKey, which pass them to native code. clearValues wipes the
 * state of a run.
 */
package com.solmetro.gt.ndkproxy.icc;

import android.util.Base64;

import com.solmetro.gt.ndkproxy.util.GTLog;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class InterDeviceSSPProtocol {
    private static final String TAG = InterDeviceSSPProtocol.class.getSimpleName();

    private byte[] mLocalActivationRandomNonce = null;
    /**
     * Filled only by setRemoteActivationRandomNonce; the validation code, DH commitment and link
     * key calls pass it beside the local nonce, in an order set by which side is computing.
     */
    private byte[] mRemoteActivationRandomNonce = null;

    private byte[] mCommitment = null;
    private byte[] mRemoteCommitment = null;

    private byte[] mValidationCode = null;

    private byte[] mDHCommitment = null;
    /**
     * setRemoteDHCommitment writes the peer's decoded value here; hasRemoteDHCommitment tests it
     * and confirmDHCommitment compares it with mRemoteCalculatedDHCommitment.
     */
    private byte[] mComputedDHCommitment = null;
    private byte[] mRemoteCalculatedDHCommitment = null;

    private byte[] mLinkKey = null;

    private String localDeviceId = null;
    private String remoteDeviceId = null;

    /**
     * Null until createDHContainer or setRemoteDHPublicKey runs, and null again after clearValues;
     * every method that calls into it throws NullPointerException while it is null.
     */
    GTContainerCrypto containerCrypto = null;

    public InterDeviceSSPProtocol() {
        nativeInit();
    }

    public final void createDHContainer() {
        GTLog.logTagged(16, TAG, "createDHContainer");

        // A second call keeps the existing container and whatever key material it holds, so
        // repeated calls never swap keys mid-exchange.
        if (containerCrypto == null) {
            containerCrypto = new GTContainerCrypto();
        } else {
            GTLog.logTagged(16, TAG, "dHContainer already created");
        }
    }
    
    public final int generateLocalNonce(){
        GTLog.logTagged(16, TAG, "generateLocalRandomNonce");   
        int status = generateLocalRandomNonce();
        // Any nonzero native status is logged and collapsed to -1, so callers only see 0 or -1 and
        // the specific code survives only in the log.
        if (status != 0){
            GTLog.logTagged(16, TAG, "generateLocalRandomNonce Error = " + status);
            status = -1;
        }
        else{
            status = 0;
        }
        return status;
    }
    
    public final String getLocalNonce(){
        GTLog.logTagged(16, TAG, "getLocalNonce");
        if (mLocalActivationRandomNonce == null) {
            return null;
        }
        return Base64.encodeToString(mLocalActivationRandomNonce, Base64.DEFAULT);
    }


    /**
     * Sets the remote Activation Random Nonce provided by remote device
     * @param remoteActivationRandomNonce the remote activation random nonce to
     * set
     */
    public final void setRemoteActivationRandomNonce(String remoteActivationRandomNonce){
        GTLog.logTagged(16, TAG, "setRemoteRandomNonce");
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException to the caller,
        // unlike setRemoteDHPublicKey, which catches it.
        mRemoteActivationRandomNonce = Base64.decode(remoteActivationRandomNonce, Base64.DEFAULT);
    }

    public final int computeLocalCommitment(){
        GTLog.logTagged(16, TAG, "compute Local Commitment");       
        // Passes own public key, peer public key and own nonce, the mirror of the order
        // confirmCommitment uses; the status is collapsed to 0 or -1 as in generateLocalNonce.
        int status = nativeComputeCommitment(containerCrypto.getPublicKey(), containerCrypto.getRemotePublicKey(), mLocalActivationRandomNonce);        
        if (status != 0){
            GTLog.logTagged(16, TAG, "generateLocalRandomNonce Error = " + status);    
            status = -1;
        }
        else{
            status = 0;
        }
        return status;
    }
    
    public final String getCommitment() {
        GTLog.logTagged(16, TAG, "getLocalCommitment");
        if (mCommitment == null) {
            return null;
        }
        return Base64.encodeToString(mCommitment, Base64.DEFAULT);
    }

    public final boolean hasRemoteDHCommitment() {
        // setRemoteDHCommitment is the only Java writer of mComputedDHCommitment, so this turns
        // true once that setter has run and stays true after clearValues, which zero-fills the
        // array without nulling it.
        return (mComputedDHCommitment != null);
    }

    public final void setRemoteCommitment(String remoteCommitment){
        GTLog.logTagged(16, TAG, "setRemoteCommitment");
        mRemoteCommitment = Base64.decode(remoteCommitment, Base64.DEFAULT);
    }

    public final boolean confirmCommitment(){
        // Passes peer public key, own public key and peer nonce. A nonzero status returns false
        // without comparing; otherwise the answer is whether mCommitment and mRemoteCommitment
        // hold the same bytes.
        int status = nativeComputeCommitment(containerCrypto.getRemotePublicKey(), containerCrypto.getPublicKey(), mRemoteActivationRandomNonce);
        if (status != 0){
            GTLog.logTagged(16, TAG, "confirmCommitment Error = " + status);
            return false;
        }
        boolean comparisonResult = Arrays.equals(mCommitment, mRemoteCommitment);
        GTLog.logTagged(16, TAG, "confirmCommitment comparison = " + comparisonResult);
        return comparisonResult;
    }

    public final int calculateValidationCode(boolean calculateLocal){
        GTLog.logTagged(16, TAG, "calculate Validation Code");  
        int status;
        // The flag swaps each local/remote pair: true puts own key and nonce first, false puts the
        // peer's values in those places. Callers get the raw native status rather than 0 or -1.
        if (calculateLocal){
            status = nativeCalculateValidationCode(containerCrypto.getPublicKey() ,containerCrypto.getRemotePublicKey(), mLocalActivationRandomNonce, mRemoteActivationRandomNonce);
        }
        else {
            status = nativeCalculateValidationCode(containerCrypto.getRemotePublicKey(), containerCrypto.getPublicKey(), mRemoteActivationRandomNonce, mLocalActivationRandomNonce);
        }
        return status;
    }

    public final String getValidationCode(){
        GTLog.logTagged(16, TAG, "getValidationCode");
        String validationCode = null;
        try {
            // US-ASCII decoding yields one character per byte, so the string length equals the
            // array length used for padding below.
            validationCode = new String(mValidationCode, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Format validation code to ensure it has six digits
        if (validationCode.length() < 6) {
            // A four-character code such as 4213 gives 6 - 4 = 2 and becomes 004213; codes of six
            // or more characters skip the switch and come back unchanged.
            switch(6 - validationCode.length()) {
                case 5: validationCode = "00000" + validationCode;
                break;
                case 4: validationCode = "0000" + validationCode;
                break;
                case 3: validationCode = "000" + validationCode;
                break;
                case 2: validationCode = "00" + validationCode;
                break;
                case 1: validationCode = "0" + validationCode;
                break;
                default:
                break;
            }
        }
        return validationCode;
    }

    public final int computeDHCommitment() {
        GTLog.logTagged(16, TAG, "computeDHCommitment");

        // Passes the shared secret, own then peer nonce, own then peer id, and true;
        // confirmDHCommitment swaps each pair and passes false.
        int status = nativeCalculateDHCommitment(containerCrypto.getSharedSecret(), mLocalActivationRandomNonce, mRemoteActivationRandomNonce, localDeviceId, remoteDeviceId, true);
        if (status != 0) {
            GTLog.logTagged(16, TAG, "computeDHCommitment Error = " + status);
            status = -1;
        } else {
            status = 0;
        }
        return status;
    }

    public final String getDHCommitment() {
        GTLog.logTagged(16, TAG, "getLocalDHCommitment");
        if (mDHCommitment == null) {
            return null;
        }
        return Base64.encodeToString(mDHCommitment, Base64.DEFAULT);
    }

    public final boolean confirmDHCommitment() {
        GTLog.logTagged(16, TAG, "confirmDHCommitment");
        int status= nativeCalculateDHCommitment(containerCrypto.getSharedSecret(), mRemoteActivationRandomNonce, mLocalActivationRandomNonce, remoteDeviceId, localDeviceId, false);
        if (status!= 0) {
            GTLog.logTagged(16, TAG, "confirmDHCommitment Error = " +status);
            return false;
        }
        boolean comparisonResult = Arrays.equals(mComputedDHCommitment, mRemoteCalculatedDHCommitment);
        GTLog.logTagged(16, TAG, "confirmCommitment comparison = " +comparisonResult);
        return comparisonResult;
    }

    public final void setRemoteDHCommitment(String dhCommitment) {
        GTLog.logTagged(16, TAG, "setRemoteCommitment");
        mComputedDHCommitment = Base64.decode(dhCommitment, Base64.DEFAULT);
    }

    public final int calculateLinkKey(boolean calculateLocal) {
        GTLog.logTagged(16, TAG, "calculateLinkKey");
        int status;
        // Same pair swapping as calculateValidationCode, applied to nonces and device ids after
        // the shared secret, but here the status is collapsed to 0 or -1.
        if(calculateLocal) {
            status = nativeCalculateLinkKey(containerCrypto.getSharedSecret(), mLocalActivationRandomNonce, mRemoteActivationRandomNonce, localDeviceId, remoteDeviceId);
        } else {
            status = nativeCalculateLinkKey(containerCrypto.getSharedSecret(), mRemoteActivationRandomNonce, mLocalActivationRandomNonce, remoteDeviceId, localDeviceId);
        }
        if (status != 0) {
            GTLog.logTagged(16, TAG, "calculateLinkKey Error = " + status);
            status = -1;
        } else {
            status = 0;
        }
        return status;
    }

    public final String getLinkKey() {
        GTLog.logTagged(16, TAG, "getLinkKey");
        return Base64.encodeToString(mLinkKey, Base64.DEFAULT);
    }

    public final String getLocalDHPublicKey(){
        GTLog.logTagged(16, TAG, "getLocalDHPublicKey");
        return Base64.encodeToString(containerCrypto.getPublicKey(), Base64.DEFAULT);
    }

    public final void setRemoteDHPublicKey(String remotePublicKeyBlob){
        GTLog.logTagged(16, TAG, "setRemoteDHPublicKey");
        // Creating the container here lets the peer key arrive before createDHContainer; a later
        // createDHContainer then keeps this container.
        if(containerCrypto == null) {
            createDHContainer();
        }

        // Decode errors and failures in setRemotePublicKey2 are printed and swallowed, so the
        // caller gets no signal that the remote key was not stored.
        try {
            containerCrypto.setRemotePublicKey2(Base64.decode(remotePublicKeyBlob, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setLocalDeviceId(String localDeviceId){
        GTLog.logTagged(16, TAG, "setLocalDeviceID");
        this.localDeviceId = localDeviceId;
    }

    public final void setRemoteDeviceId(String remoteDeviceId){
        GTLog.logTagged(16, TAG, "setRemoteDeviceID");
        this.remoteDeviceId = remoteDeviceId;
    }

    public final void clearValues(){
        GTLog.logTagged(16, TAG, "clearValues");
        // Arrays are zero-filled in place rather than dropped, so any other reference to them also
        // reads zeros, and afterwards the getters return Base64 of zero bytes rather than null.
        if(mLocalActivationRandomNonce != null) {
            Arrays.fill(mLocalActivationRandomNonce, (byte) 0);
        }
        if(mRemoteActivationRandomNonce != null) {
            Arrays.fill(mRemoteActivationRandomNonce, (byte) 0);
        }
        if(mCommitment != null) {
            Arrays.fill(mCommitment, (byte) 0);
        }
        if(mRemoteCommitment != null) {
            Arrays.fill(mRemoteCommitment, (byte) 0);
        }
        if (mValidationCode != null) {
            Arrays.fill(mValidationCode, (byte) 0);
        }
        if (mDHCommitment != null) {
            Arrays.fill(mDHCommitment, (byte) 0);
        }
        if(mComputedDHCommitment != null) {
            Arrays.fill(mComputedDHCommitment, (byte) 0);
        }
        if(mRemoteCalculatedDHCommitment != null) {
            Arrays.fill(mRemoteCalculatedDHCommitment, (byte) 0);
        }
        if (mLinkKey != null) {
            Arrays.fill(mLinkKey, (byte) 0);
        }
        localDeviceId = null;
        remoteDeviceId = null;
        containerCrypto = null;
    }

    native void nativeInit();

    native int generateLocalRandomNonce();

    native int nativeComputeCommitment(byte[] publicDHKey, byte[] publicPeerDHKey, byte[] localRandomNonce);

    native int nativeCalculateValidationCode(byte[] publicDHKey, byte[] publicPeerDHKey, byte[] localRandomNonce, byte[] peerRandomNonce);

    /**
     * payload receives the container's shared secret in every caller; computeDHCommitment passes
     * true for finalVal and confirmDHCommitment passes false.
     */
    native int nativeCalculateDHCommitment(byte[] payload, byte[] localNonce, byte[] remoteNonce, String localId, String remoteId, boolean finalVal);

    native int nativeCalculateLinkKey(byte[] payload, byte[] localNonce, byte[] remoteNonce, String localId, String remoteId);
}
