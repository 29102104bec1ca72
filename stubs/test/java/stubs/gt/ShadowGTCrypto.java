package stubs.gt;

import com.solmetro.gt.ndkproxy.crypto.GTCrypto;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * Stand-in for the native library's general crypto: RSA keys, self-signed certificates in PEM
 * form, SHA-256 RSA signatures and random values, with the JDK (and Bouncy Castle for the
 * certificate).
 */
@Implements(GTCrypto.class)
public class ShadowGTCrypto {

    private static final SecureRandom random = new SecureRandom();

    /** Fills keyPair with the public key (X.509) and the private key (PKCS#8). */
    @Implementation
    protected static void _generateKeyPair(byte[][] keyPair, int lengthInBits) throws GeneralSecurityException {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(lengthInBits);
        final KeyPair pair = generator.generateKeyPair();
        keyPair[0] = pair.getPublic().getEncoded();
        keyPair[1] = pair.getPrivate().getEncoded();
    }

    @Implementation
    protected static byte[] _generateSelfSignedCertB64(byte[][] keyPair, int days, int usage, String name)
            throws GeneralSecurityException {
        final X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        final X500Principal principal = new X500Principal("CN=" + name);
        generator.setSerialNumber(BigInteger.valueOf(random.nextInt() & Integer.MAX_VALUE));
        generator.setIssuerDN(principal);
        generator.setSubjectDN(principal);
        generator.setNotBefore(new Date());
        generator.setNotAfter(new Date(System.currentTimeMillis() + days * 86400000L));
        generator.setPublicKey(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyPair[0])));
        generator.setSignatureAlgorithm("SHA256withRSA");
        final byte[] certificate = generator.generate(
                KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyPair[1]))).getEncoded();
        return ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate)
                + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII);
    }

    @Implementation
    protected static byte[] _sign(byte[] data, byte[] privateKey) throws GeneralSecurityException {
        final Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
        signature.update(data);
        return signature.sign();
    }

    @Implementation
    protected static boolean _verify(byte[] data, byte[] signature, byte[] publicKey) {
        try {
            final Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Implementation
    protected static byte[] _generateNonce() {
        final byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        return nonce;
    }

    /** @return the public key of a PEM (or DER) certificate, or null when it is none */
    @Implementation
    protected static byte[] _extractPublicKey(byte[] pemData) {
        try {
            return CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pemData)).getPublicKey().getEncoded();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Implementation
    protected static byte[] _getRandomStringBase64(int length) {
        final byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return Base64.getEncoder().encode(bytes);
    }
}
