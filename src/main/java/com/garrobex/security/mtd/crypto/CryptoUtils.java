/*
 * Static pass-throughs to GTCrypto that make nonces, take the public key out of a certificate and
 * check a signature with that key. Nothing is kept between calls.
 */
package com.garrobex.security.mtd.crypto;

import com.solmetro.gt.ndkproxy.crypto.GTCrypto;

/**
 * The native crypto that MdmConsumer checks an MDM agent's signed status with.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static byte[] generateNonce() {
        return GTCrypto.generateNonce();
    }

    /**
     * @return the public key of the certificate, or null when it cannot be read
     */
    public static byte[] extractPublicKey(byte[] certificate) {
        return GTCrypto.extractPublicKey(certificate);
    }

    /**
     * Returns the native result unchanged; the arguments are not checked here.
     */
    public static boolean verifySignature(byte[] data, byte[] signature, byte[] publicKey) {
        return GTCrypto.verify(data, signature, publicKey);
    }
}
