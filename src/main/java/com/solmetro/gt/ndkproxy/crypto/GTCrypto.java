/*
 * Exposes native key generation, certificate creation, signing, verification and random-value
 * functions behind static methods. Methods that take key or data bytes first reject null or empty
 * arrays with IllegalArgumentException, so the native side never sees them. The random and nonce
 * methods pass straight through with no checks.
 */
package com.solmetro.gt.ndkproxy.crypto;

public class GTCrypto {

    /**
     * Has only static members, so no instances are needed.
     */
    private GTCrypto() {
    }

    /**
     * The native call fills the two slots of the outer array it is given; the caller gets that
     * same array back.
     */
    public static byte[][] generateKeyPair(int lengthInBits) {
        byte[][] keyPair = new byte[2][];
        _generateKeyPair(keyPair, lengthInBits);
        return keyPair;
    }

    public static byte[] generateSelfSignedCertB64(byte[][] aKeyPair, int aNumberOfDaysAvailable,
                                                   int aCertificateUsage, String aPrincipleName) {
        // Slot 0 is checked as the public key and slot 1 as the private key, so the layout filled
        // by generateKeyPair is expected here.
        if (aKeyPair == null || aKeyPair.length != 2) {
            throw new IllegalArgumentException("keyPair must consist of a public and a private key");
        }

        checkNotEmpty(aKeyPair[0], "public key");
        checkNotEmpty(aKeyPair[1], "private key");

        return _generateSelfSignedCertB64(aKeyPair, aNumberOfDaysAvailable, aCertificateUsage, aPrincipleName);
    }

    public static byte[] sign(byte[] data, byte[] privateKey) {
        checkNotEmpty(data, "signing data");
        checkNotEmpty(privateKey, "private key");

        return _sign(data, privateKey);
    }

    public static boolean verify(byte[] data, byte[] signature, byte[] publicKey) {
        checkNotEmpty(data, "verify data");
        checkNotEmpty(signature, "signature");
        checkNotEmpty(publicKey, "public key");

        return _verify(data, signature, publicKey);

    }

    public static byte[] generateNonce() {
        return _generateNonce();
    }

    public static byte[] extractPublicKey(byte[] pemData) {
        checkNotEmpty(pemData, "certificate data");

        return _extractPublicKey(pemData);

    }

    public static int randomNumber32Bits() {
        return _randomNumber32Bits();
    }

    /**
     * aLength is handed to native code unchecked.
     */
    public static byte[] getRandomStringBase64(int aLength) {
        return _getRandomStringBase64(aLength);
    }

    /**
     * Both null and zero-length count as missing; for example, sign(new byte[0], key) throws
     * "signing data missing".
     */
    private static void checkNotEmpty(byte[] number, String errMessage) {
        if (number == null || number.length == 0) {
            throw new IllegalArgumentException(errMessage + " missing");
        }
    }

    // Native functions used underneath
    private static native void _generateKeyPair(byte[][] keyPair, int lengthInBits);

    private static native byte[] _generateSelfSignedCertB64(byte[][] keyPair, int aNumberOfDaysAvailable,
                                                            int aCertificateUsage, String aPrincipleName);

    private static native byte[] _sign(byte[] data, byte[] privateKey);

    private static native boolean _verify(byte[] data, byte[] signature, byte[] publicKey);

    private static native byte[] _generateNonce();

    private static native byte[] _extractPublicKey(byte[] pemData);

    private static native int _randomNumber32Bits();

    private static native byte[] _getRandomStringBase64(int aLength);

}
