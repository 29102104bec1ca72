/*
 * Produces hardware attestations for challenges. prepare loads the shared key store once. Each
 * attest call then generates an EC signing key, named after the concrete class, with the challenge
 * bound into its attestation. The resulting chain or error goes to the BundleCallback that the
 * subclass supplies. prepare must run before attest; otherwise every attest reports a
 * KeyStoreException.
 */
package com.garrobex.security.mtd.attestation;

import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.utility.BundleCallback;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.ArrayList;

/**
 * Hardware attestation: for the native side's challenge, a key is made in the device's key store
 * with the challenge in its attestation. The answer is a Bundle with the key's certificate chain
 * ("chain", each certificate DER encoded), or with the failure ("error").
 */
public abstract class BaseAttestor extends AttestationCallback {

    private static final String KEY_STORE = "AndroidKeyStore";

    /**
     * Shared by every attestor. It is null until prepare succeeds, and is set back to null when
     * loading fails.
     */
    private static KeyStore keyStore;

    private final BundleCallback utility;

    protected BaseAttestor() {
        // The subclass's factory runs during construction, before the subclass's own field
        // initialisers have run.
        utility = createHwacUtility();
    }

    /**
     * Opens the device's key store, once for all attestors.
     */
    static void prepare() {
        try {
            keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
        } catch (GeneralSecurityException | IOException e) {
            keyStore = null;
            GDLog.logMessage(13, e.toString());
        }
    }

    protected abstract BundleCallback createHwacUtility();

    @Override
    public void attest(String challenge) {
        final Bundle answer = new Bundle();
        try {
            if (keyStore == null) {
                throw new KeyStoreException(KEY_STORE);
            }
            // The alias is the concrete class name, so each subclass keeps one entry, and every
            // attest call generates that entry anew.
            final String alias = getClass().getName();
            final KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEY_STORE);
            generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setAttestationChallenge(challenge.getBytes())
                    .build());
            generator.generateKeyPair();
            final ArrayList<byte[]> chain = new ArrayList<>();
            // The chain starts with the new key's certificate, and each entry is DER encoded
            // before it goes into the bundle.
            for (Certificate certificate : keyStore.getCertificateChain(alias)) {
                chain.add(certificate.getEncoded());
            }
            answer.putSerializable("chain", chain);
        } catch (GeneralSecurityException e) {
            answer.putString("error", e.toString());
        }
        // Any failure of the GeneralSecurityException kind still reaches the callback, with error
        // set instead of chain.
        utility.onBundle(answer);
    }
}
