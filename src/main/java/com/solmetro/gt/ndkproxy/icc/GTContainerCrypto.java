/*
 * Wraps native elliptic-curve key agreement and signing for one link. The constructor runs the
 * native P-521 setup. setRemotePublicKey2 then passes the peer key with the local private key to
 * native code and wipes that private key. The getters hand out copies of the key fields, or null
 * when a field is unset. Signing, verification and key derivation all run in native methods. Their
 * Java wrappers convert between Base64 strings and bytes, using DEFAULT encoding, which wraps
 * lines and ends with a newline, except in getPrivateKey.
 */
package com.solmetro.gt.ndkproxy.icc;

import android.util.Base64;

import com.solmetro.gt.ndkproxy.util.GTLog;

import java.security.MessageDigest;
import java.util.Arrays;

public final class GTContainerCrypto {

    private static String TAG = "GTContainerCrypto";

    /**
     * setRemotePublicKey2 zeroes and then nulls this field, so a null value marks that the remote
     * key was already applied.
     */
    private byte[] _privateKey;

    private byte[] _publicKey;

    private byte[] _remotePublicKey;

    private byte[] _derivedKey;

    private byte[] _sharedKey;

    public GTContainerCrypto() {
        initWithP521();
    }

    final native void initWithP521();

    final native void setRemotePublic521(byte[] peerPublicKey, byte[] privateKey);

    /**
     * Can succeed only once per instance: the second call finds _privateKey null and throws. The
     * private key is passed to native code before it is zeroed, so that order must stay.
     */
    public final void setRemotePublicKey2(byte[] aRemotePublicKey) throws Exception {

        GTLog.logTagged(16, TAG, "setRemotePublicKey IN\n");

        if (_privateKey == null) {
            throw new Exception("Remote public key can be set only once");
        }

        _remotePublicKey = aRemotePublicKey;

        setRemotePublic521(aRemotePublicKey, _privateKey);

        // Zeroing overwrites the bytes before the reference is dropped, so the key does not linger
        // in the array.
        Arrays.fill(_privateKey, (byte) 0);

        GTLog.logTagged(16, TAG, "setRemotePublicKey() -- nullifying...\n");
        _privateKey = null;

        GTLog.logTagged(16, TAG, "setRemotePublicKey OUT\n");
    }

    /**
     * Returns a clone, so callers cannot change the stored key bytes.
     */
    public final byte[] getPublicKey() {
        if (_publicKey == null) {
            return null;
        }
        return _publicKey.clone();
    }

    public final byte[] getRemotePublicKey() {
        if (_remotePublicKey == null) {
            return null;
        }
        return _remotePublicKey.clone();
    }

    public final byte[] getSharedSecret() {
        if (_sharedKey == null) {
            return null;
        }
        return _sharedKey.clone();
    }

    /**
     * The derived key as Base64: both ends of a link hold the same value, so it keys signatures
     * that the peer checks.
     */
    public final String getPrivateKey() {
        if (_derivedKey == null) {
            return null;
        }
        return Base64.encodeToString(_derivedKey, Base64.NO_WRAP);
    }

    public final byte[] getDerivedKey() {
        if (_derivedKey == null) {
            return null;
        }
        return _derivedKey.clone();
    }


    /**
     * Returns null when no public key is held. The nonce string is Base64-decoded, and the result
     * is signed with _publicKey as the key argument of signData.
     */
    public final String createPublicKeySignature(String issuedChallengeNonce) {

        GTLog.logTagged(16, TAG, "createPublicKeySignature\n");

        if (_publicKey == null) {
            return null;
        }

        byte[] data = Base64.decode(issuedChallengeNonce, Base64.DEFAULT);
        byte[] signature = signData(_publicKey, data);

        return Base64.encodeToString(signature, Base64.DEFAULT);
    }

    public final native byte[] signData(byte[] privateKey, byte[] data);

    /**
     * privKey null gives null. data is Base64 input and the signature is returned Base64-encoded.
     */
    public final String createSignature(String data, byte[] privKey) {

        GTLog.logTagged(16, TAG, "createSignature\n");

        if (privKey == null) {
            return null;
        }

        byte[] decodedMessage = Base64.decode(data, Base64.DEFAULT);
        byte[] signature = signData(privKey, decodedMessage);

        return Base64.encodeToString(signature, Base64.DEFAULT);
    }

    public final String createSignatureFromBytes(byte[] byteData, byte[] privKey) {

        GTLog.logTagged(16, TAG, "createSignature byteArray\n");

        if (privKey == null) {
            return null;
        }

        byte[] signature = signData(privKey, byteData);

        return Base64.encodeToString(signature, Base64.DEFAULT);
    }

    /**
     * Verifies by recomputing signData over the decoded data with pubKey and comparing the result
     * with the decoded signature. It returns true only if both arrays have the same length and the
     * same bytes.
     */
    public final boolean verifyRemoteSignature(String signature, byte[] pubKey, String encodedVerifyData) {

        GTLog.logTagged(16, TAG, " verifyRemoteSignature\n");

        boolean result = false;
        byte[] verifySignatureData = signData(pubKey, Base64.decode(encodedVerifyData, Base64.DEFAULT));
        byte[] decodedSignature = Base64.decode(signature, Base64.DEFAULT);
        result = MessageDigest.isEqual(verifySignatureData, decodedSignature);
        GTLog.logTagged(16, TAG, " verifyRemoteSignature comparison =" + result + "\n");
        return result;
    }

    /**
     * Same check as verifyRemoteSignature, except that the data bytes are used as given rather
     * than Base64-decoded.
     */
    public final boolean verifySignature(String signature, byte[] pubKey, byte[] encodedVerifyData) {

        GTLog.logTagged(16, TAG, " verifySignature byte\n");

        boolean result = false;
        byte[] verifySignatureData = signData(pubKey, encodedVerifyData);
        byte[] decodedSignature = Base64.decode(signature, Base64.DEFAULT);
        result = MessageDigest.isEqual(verifySignatureData, decodedSignature);
        GTLog.logTagged(16, TAG, " verifySignature byte comparison =" + result + "\n");
        return result;
    }

    /**
     * Returns null until a derived key exists; otherwise the derived key is passed to native code
     * as the sharedSecret argument.
     */
    public final byte[] deriveKeyFromDHSharedKey(String sharedData) {

        GTLog.logTagged(16, TAG, "deriveKeyFromDHSharedKey\n");

        if (null == _derivedKey) {
            return null;
        }

        return nativeDeriveKeyFromDHSharedKey(sharedData, _derivedKey);

    }

    public final native byte[] nativeDeriveKeyFromDHSharedKey(String sharedData, byte[] sharedSecret);

    public final native byte[] encryptDataUsingCCM(byte[] nonce, byte[] plainData, String aad);

    public final native byte[] decryptDataUsingCCM(byte[] nonce, byte[] encyrptedData);

    public final native byte[] encryptDataUsingDerivedKey(byte[] data, byte[] derivedKey);

    public final native byte[] decryptDataUsingDerivedKey(byte[] encodedData, byte[] derivedKey);
}
