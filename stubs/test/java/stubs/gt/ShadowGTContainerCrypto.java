package stubs.gt;

import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native library's container crypto: P-521 Diffie-Hellman, a derived AES key,
 * HMAC signatures and AES-GCM for the "securePackage" data and the inter-device link, done with the JDK.
 */
@Implements(GTContainerCrypto.class)
public class ShadowGTContainerCrypto {

    @RealObject
    private GTContainerCrypto realObject;

    @Implementation
    protected void initWithP521() throws GeneralSecurityException {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp521r1"));
        final KeyPair pair = generator.generateKeyPair();
        ReflectionHelpers.setField(realObject, "_privateKey", pair.getPrivate().getEncoded());
        ReflectionHelpers.setField(realObject, "_publicKey", pair.getPublic().getEncoded());
    }

    @Implementation
    protected void setRemotePublic521(byte[] peerPublicKey, byte[] privateKey) throws GeneralSecurityException {
        final KeyFactory factory = KeyFactory.getInstance("EC");
        final KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(factory.generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
        agreement.doPhase(factory.generatePublic(new X509EncodedKeySpec(peerPublicKey)), true);
        final byte[] shared = agreement.generateSecret();
        ReflectionHelpers.setField(realObject, "_sharedKey", shared);
        ReflectionHelpers.setField(realObject, "_derivedKey", MessageDigest.getInstance("SHA-256").digest(shared));
    }

    @Implementation
    protected byte[] signData(byte[] key, byte[] data) throws GeneralSecurityException {
        final Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    @Implementation
    protected byte[] nativeDeriveKeyFromDHSharedKey(String sharedData, byte[] sharedSecret) throws GeneralSecurityException {
        return signData(sharedSecret, sharedData.getBytes());
    }

    /**
     * The inter-device link's encryption: AES-GCM under the key, with the message counter that
     * InterDeviceConnection passes as the nonce, which goes first in the result.
     */
    @Implementation
    protected byte[] encryptDataUsingCCM(byte[] data, byte[] key, String nonce) throws GeneralSecurityException {
        final byte[] iv = Arrays.copyOf(nonce.getBytes(), 12);
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return ByteBuffer.allocate(iv.length + cipher.getOutputSize(data.length)).put(iv).put(cipher.doFinal(data)).array();
    }

    @Implementation
    protected byte[] decryptDataUsingCCM(byte[] data, byte[] key) {
        return decryptDataUsingDerivedKey(data, key);
    }

    @Implementation
    protected byte[] encryptDataUsingDerivedKey(byte[] data, byte[] derivedKey) throws GeneralSecurityException {
        final byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derivedKey, "AES"), new GCMParameterSpec(128, iv));
        return ByteBuffer.allocate(iv.length + cipher.getOutputSize(data.length)).put(iv).put(cipher.doFinal(data)).array();
    }

    /**
     * @return null when the data was not encrypted with this key
     */
    @Implementation
    protected byte[] decryptDataUsingDerivedKey(byte[] encodedData, byte[] derivedKey) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(derivedKey, "AES"), new GCMParameterSpec(128, encodedData, 0, 12));
            return cipher.doFinal(encodedData, 12, encodedData.length - 12);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }
}
