package stubs.device;

import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * Stand-in for the device's hardware-backed key store ("AndroidKeyStore"): it makes EC key pairs
 * for a KeyGenParameterSpec and keeps their certificate chains, whose first certificate carries
 * the key attestation extension (OID 1.3.6.1.4.1.11129.2.1.17: version, security level, the
 * attestation challenge in the fifth field) and is signed by the device's attestation key, the
 * chain's second, self-signed certificate. A test installs it with install(); the device then has
 * it until another install.
 */
public final class DeviceKeyStore extends Provider {

    public static final String ATTESTATION_EXTENSION = "1.3.6.1.4.1.11129.2.1.17";

    private static final Map<String, Certificate[]> chains = new HashMap<>();
    private static KeyPair attestationKey;
    private static Certificate attestationCertificate;

    public static synchronized void install() throws GeneralSecurityException {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new DeviceKeyStore());
        chains.clear();
        attestationKey = KeyPairGenerator.getInstance("EC").generateKeyPair();
        attestationCertificate = certificate("CN=Device attestation", attestationKey.getPublic(), null);
    }

    private DeviceKeyStore() {
        super("AndroidKeyStore", "1.0", "the device's key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.EC", Generator.class.getName());
    }

    private static Certificate certificate(final String subject, final PublicKey key, final byte[] challenge)
            throws GeneralSecurityException {
        final X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setIssuerDN(new X500Principal("CN=Device attestation"));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setNotBefore(new Date());
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setPublicKey(key);
        generator.setSignatureAlgorithm("SHA256withECDSA");
        if (challenge != null) {
            generator.addExtension(ATTESTATION_EXTENSION, false, new DERSequence(new ASN1Encodable[] {
                    new ASN1Integer(3), new ASN1Enumerated(1), new ASN1Integer(4), new ASN1Enumerated(1),
                    new DEROctetString(challenge), new DEROctetString(new byte[0]), new DERSequence(),
                    new DERSequence()}));
        }
        return generator.generate(attestationKey.getPrivate());
    }

    public static final class Generator extends KeyPairGeneratorSpi {

        private KeyGenParameterSpec spec;

        @Override
        public void initialize(final int keySize, final SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        public void initialize(final AlgorithmParameterSpec params, final SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                final KeyPair pair = KeyPairGenerator.getInstance("EC").generateKeyPair();
                synchronized (DeviceKeyStore.class) {
                    chains.put(spec.getKeystoreAlias(), new Certificate[] {
                            certificate("CN=Android Keystore Key", pair.getPublic(), spec.getAttestationChallenge()),
                            attestationCertificate});
                }
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {

        @Override public void engineLoad(final InputStream stream, final char[] password) {}
        @Override public void engineStore(final OutputStream stream, final char[] password) {}
        @Override public Key engineGetKey(final String alias, final char[] password) { return null; }
        @Override public Date engineGetCreationDate(final String alias) { return null; }
        @Override public boolean engineIsCertificateEntry(final String alias) { return false; }
        @Override public String engineGetCertificateAlias(final Certificate cert) { return null; }

        @Override
        public Certificate[] engineGetCertificateChain(final String alias) {
            synchronized (DeviceKeyStore.class) {
                return chains.get(alias);
            }
        }

        @Override
        public Certificate engineGetCertificate(final String alias) {
            final Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }

        @Override
        public void engineSetKeyEntry(final String alias, final Key key, final char[] password, final Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("keys are made in the key store");
        }

        @Override
        public void engineSetKeyEntry(final String alias, final byte[] key, final Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("keys are made in the key store");
        }

        @Override
        public void engineSetCertificateEntry(final String alias, final Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("keys are made in the key store");
        }

        @Override
        public void engineDeleteEntry(final String alias) {
            synchronized (DeviceKeyStore.class) {
                chains.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (DeviceKeyStore.class) {
                return Collections.enumeration(chains.keySet());
            }
        }

        @Override
        public boolean engineContainsAlias(final String alias) {
            return engineGetCertificateChain(alias) != null;
        }

        @Override
        public int engineSize() {
            synchronized (DeviceKeyStore.class) {
                return chains.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(final String alias) {
            return engineContainsAlias(alias);
        }
    }
}
