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
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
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

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Stand-in for the device's key store (the "AndroidKeyStore" provider, which the JVM lacks): AES
 * keys made by its KeyGenerator from a KeyGenParameterSpec are kept under their alias, in memory.
 * It does not hold a key back until the user authenticates, as the device's hardware does. Its
 * KeyPairGenerator makes EC key pairs and keeps their certificate chains: the first certificate
 * carries the key attestation extension (OID 1.3.6.1.4.1.11129.2.1.17: version, security level,
 * the attestation challenge in the fifth field) and is signed by the device's attestation key,
 * whose self-signed certificate is the second.
 */
public final class AndroidKeyStore extends Provider {

    public static final String ATTESTATION_EXTENSION = "1.3.6.1.4.1.11129.2.1.17";

    /**
     * Keys live only in these in-memory maps, while the device's key store keeps them across
     * process restarts.
     */
    private static final Map<String, Key> keys = new HashMap<>();
    private static final Map<String, Certificate[]> chains = new HashMap<>();
    private static KeyPair attestationKey;
    private static Certificate attestationCertificate;

    /** Makes the key store known to the JVM, as the device's is; a second call changes nothing. */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStore());
        }
    }

    private AndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "the device's key store (stand-in)");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
        put("KeyPairGenerator.EC", PairGenerator.class.getName());
    }

    private static synchronized Certificate certificate(final String subject, final PublicKey key, final byte[] challenge)
            throws GeneralSecurityException {
        if (attestationKey == null) {
            attestationKey = KeyPairGenerator.getInstance("EC").generateKeyPair();
            attestationCertificate = certificate("CN=Device attestation", attestationKey.getPublic(), null);
        }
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

    public static final class PairGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            this.spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                final KeyPair pair = KeyPairGenerator.getInstance("EC").generateKeyPair();
                final Certificate[] chain = {certificate("CN=Android Keystore Key", pair.getPublic(),
                        spec.getAttestationChallenge()), attestationCertificate};
                synchronized (AndroidKeyStore.class) {
                    // Only the chain is kept under the alias, not the pair, so unlike the device's
                    // store, getKey and containsAlias find no entry for that alias.
                    chains.put(spec.getKeystoreAlias(), chain);
                }
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            this.spec = (KeyGenParameterSpec) params;
            this.random = random != null ? random : new SecureRandom();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            final byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            random.nextBytes(bytes);
            final SecretKey key = new SecretKeySpec(bytes, "AES");
            synchronized (AndroidKeyStore.class) {
                keys.put(spec.getKeystoreAlias(), key);
            }
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            synchronized (AndroidKeyStore.class) {
                return keys.get(alias);
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            synchronized (AndroidKeyStore.class) {
                return keys.containsKey(alias);
            }
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (AndroidKeyStore.class) {
                // Only the secret key goes, and a chain from the pair generator stays, whereas the
                // device's store deletes the whole entry.
                keys.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (AndroidKeyStore.class) {
                return Collections.enumeration(new HashMap<>(keys).keySet());
            }
        }

        @Override
        public int engineSize() {
            synchronized (AndroidKeyStore.class) {
                return keys.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // The chain is dropped, where the device's store keeps it with an imported private
            // key.
            synchronized (AndroidKeyStore.class) {
                keys.put(alias, key);
            }
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            synchronized (AndroidKeyStore.class) {
                return chains.get(alias);
            }
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            final Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null here; the device's store gives the entry's creation date.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // The device's store accepts trusted certificate entries; this one throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            // Always null, where the device's store looks the certificate up among its entries.
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
