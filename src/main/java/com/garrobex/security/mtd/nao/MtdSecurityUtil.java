/*
 * Static wrappers over GTCrypto. createKeyPairAndCerts makes a new 2048-bit pair on every call and
 * returns its private key with a certificate. sign and signWithKeys sign with that private key.
 */
package com.garrobex.security.mtd.nao;

import com.solmetro.gt.ndkproxy.crypto.GTCrypto;

/**
 * The MDM provider's key, certificate and signatures, made by the native crypto. The key that
 * MDMProviderControl keeps as its shared secret is the private key made here; container
 * applications check the signed status with its certificate.
 */
public final class MtdSecurityUtil {

    private MtdSecurityUtil() {
    }

    public static byte[] sign(byte[] message, byte[] privateKey) {
        return GTCrypto.sign(message, privateKey);
    }

    /**
     * @return the private key and its self-signed certificate
     */
    public static byte[][] createKeyPairAndCerts() {
        final byte[][] keyPair = GTCrypto.generateKeyPair(2048);
        // Index 1 of the generated pair goes first, and signWithKeys reads index 0 of this result,
        // so the two must keep this order.
        return new byte[][] {keyPair[1], GTCrypto.generateSelfSignedCertB64(keyPair, 365, 0, "MDM Provider")};
    }

    public static byte[] signWithKeys(byte[][] keysAndCerts, String deviceId) {
        // The device id is encoded with the platform default charset before signing.
        return GTCrypto.sign(deviceId.getBytes(), keysAndCerts[0]);
    }
}
