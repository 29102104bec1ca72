/*
 * Checks that the engine's hardware attestation challenge is answered once the SDK starts in UI
 * mode with AndroidKeyStore installed, while plugin attestation stays reported as off. The test
 * reads the first answer's certificate chain and parses its first two entries. It checks that the
 * second certificate's key signed the first. It then checks that the challenge text appears inside
 * the first certificate's attestation extension.
 */
package com.garrobex.security.mtd.attestation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.solmetro.gd.utils.GDInit;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import stubs.device.AndroidKeyStore;
import stubs.gd.MtdEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttestationManagerTest {

    @Test
    public void hardwareAttestorAnswersTheEnginesChallengeAndThePluginStaysOff() throws Exception {
        AndroidKeyStore.install();
        GDInit.initialize(RuntimeEnvironment.getApplication(), GDInit.Mode.UI);
        // The plugin flag is read as a Boolean, so a null result would also fail this check.
        assertEquals(Boolean.FALSE, MtdEngine.pluginAttestation());

        MtdEngine.challenge("hwac", "nonce-1");

        // The looper is not idled after challenge, so the answer must already be recorded when
        // that call returns.
        final Bundle answer = MtdEngine.attestationAnswers().get(0);
        final List<?> chain = (List<?>) answer.getSerializable("chain");
        final CertificateFactory factory = CertificateFactory.getInstance("X.509");
        final X509Certificate key = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream((byte[]) chain.get(0)));
        final X509Certificate device = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream((byte[]) chain.get(1)));
        // verify throws if the first certificate was not signed by the second one's key, which
        // fixes the order as leaf first, issuer second.
        key.verify(device.getPublicKey());
        final ASN1Sequence description = ASN1Sequence.getInstance(
                ASN1OctetString.getInstance(key.getExtensionValue(AndroidKeyStore.ATTESTATION_EXTENSION)).getOctets());
        // In Android's key attestation description, element 4 is the attestation challenge, so it
        // must hold the exact bytes of "nonce-1".
        assertArrayEquals("nonce-1".getBytes(), ASN1OctetString.getInstance(description.getObjectAt(4)).getOctets());
    }
}
